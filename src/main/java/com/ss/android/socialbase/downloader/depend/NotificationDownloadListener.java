/*
 * Mirrors download lifecycle callbacks into notification tasks held by DownloadNotificationManager
 * and looked up by download id. Each callback runs the parent handler first, then passes a status
 * code along with the byte counts to the task. onFailed uses -1, onPause -2, onPrepare 1, onStart
 * 2, onSuccessed -3 and onWaitingInstall 11. Progress events take a separate path that acts only
 * while the info's status is 4. onPrepare is where a task from the subclass's createNotification
 * gets added to the manager.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;

public abstract class NotificationDownloadListener extends AbsDownloadListener implements WaitingInstallListener {

    /**
     * Status 4 is skipped here; for -3 the downloaded count is set to the total, so with 500 total
     * and 480 current the task receives 500 of 500.
     */
    private void updateNotification(int status, DownloadInfo info, BaseException error, boolean flag) {
        if (info != null && info.canShowNotification()) {
            // status 4 (downloading) is handled by updateProgressNotification
            if (status != 4) {
                DownloadNotifyTask existing = DownloadNotificationManager.getInstance().getNotification(info.getId());
                DownloadNotifyTask notification = existing;
                if (existing == null) {
                    notification = this.createNotification();
                }

                notification.setTotalBytes(info.getTotalBytes());
                if (status == -3) {
                    notification.setDownloadedBytes(info.getTotalBytes());
                } else {
                    notification.setDownloadedBytes(info.getCurBytes());
                }

                notification.updateStatus(status, error, flag);
            }
        }

    }

    @Override
    public void onFailed(DownloadInfo info, BaseException error) {
        super.onFailed(info, error);
        this.updateNotification(-1, info, error, false);
    }

    @Override
    public void onPause(DownloadInfo info) {
        super.onPause(info);
        this.updateNotification(-2, info, null, false);
    }

    @Override
    public void onPrepare(DownloadInfo info) {
        super.onPrepare(info);
        // ensureNotification runs before the status update, so by the time updateNotification
        // looks the task up it is registered with the manager or rebound to this info.
        this.ensureNotification(info);
        this.updateNotification(1, info, null, true);
    }

    @Override
    public void onProgress(DownloadInfo info) {
        super.onProgress(info);
        this.updateProgressNotification(info);
    }

    @Override
    public void onStart(DownloadInfo info) {
        super.onStart(info);
        this.updateNotification(2, info, null, false);
    }

    @Override
    public void onSuccessed(DownloadInfo info) {
        super.onSuccessed(info);
        this.updateNotification(-3, info, null, false);
    }

    @Override
    public void onWaitingInstall(DownloadInfo info) {
        // Status 11 is sent only when the info is not set to auto-install without a notification.
        if (info != null && !info.isAutoInstallWithoutNotification()) {
            this.updateNotification(11, info, null, true);
        }

    }

    /**
     * Called whenever no task exists for the download id; subclasses supply the concrete task.
     */
    protected abstract DownloadNotifyTask createNotification();

    private void ensureNotification(DownloadInfo info) {
        if (info != null && info.canShowNotification()) {
            DownloadNotifyTask notification = DownloadNotificationManager.getInstance().getNotification(info.getId());
            if (notification == null) {
                notification = this.createNotification();
                DownloadNotificationManager.getInstance().addNotification(notification);
            } else {
                notification.bindInfo(info);
            }
        }

    }

    private void updateProgressNotification(DownloadInfo info) {
        // Acts only while the info's status is 4, which is the status updateNotification skips.
        if (info != null && info.canShowNotification() && info.getStatus() == 4) {
            DownloadNotifyTask existing = DownloadNotificationManager.getInstance().getNotification(info.getId());
            DownloadNotifyTask notification = existing;
            if (existing == null) {
                notification = this.createNotification();
            }

            notification.updateProgress(info.getCurBytes(), info.getTotalBytes());
        }

    }
}
