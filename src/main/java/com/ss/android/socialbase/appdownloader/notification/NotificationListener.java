/*
 * Decides which download lifecycle events reach the base notification logic and supplies the
 * notification task that logic uses. Start, prepare, progress and pause events pass through unless
 * the download is flagged to auto-install without a notification. Success and failure also require
 * a non-null application context and canShowNotification. After a success, auto-install is handed
 * to AutoInstallHandler whether or not a notification was shown. The notify task is either given
 * to the first constructor or built on demand from the id, title, message, channel name and tag
 * held from the second.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.NotificationDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;
import com.ss.android.socialbase.appdownloader.environment.AutoInstallHandler;

public class NotificationListener extends NotificationDownloadListener {

    /**
     * Comes from the passed context's application context, or from DownloadConfig when that
     * context is null; when it is null, onSuccessed and onFailed do nothing at all.
     */
    private Context appContext;
    /**
     * Set only by the single-argument constructor; the other constructor leaves it null, so
     * createNotification builds a DownloadNotification from the remaining fields.
     */
    private DownloadNotifyTask notificationHandler;
    private int notificationId;
    private String title;
    private String message;
    private String channelName;
    private String tag;

    public NotificationListener(DownloadNotifyTask notifyTask) {
        appContext = DownloadConfig.getAppContext();
        notificationHandler = notifyTask;
    }

    /**
     * The caller's context is not kept, only its application context.
     */
    public NotificationListener(Context context, int notificationId, String title, String message, String channelName, String tag) {
        if (context != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = DownloadConfig.getAppContext();
        }
        this.notificationId = notificationId;
        this.title = title;
        this.message = message;
        this.channelName = channelName;
        this.tag = tag;
    }

    @Override
    public DownloadNotifyTask createNotification() {
        // Without a preset handler a new notification is built on every call
        return notificationHandler == null && appContext != null
                ? new DownloadNotification(appContext, notificationId, title, message, channelName, tag)
                : notificationHandler;
    }


    @Override
    public void onProgress(DownloadInfo downloadInfo) {
        // A null downloadInfo is ignored rather than passed to the base class.
        if (downloadInfo != null && !downloadInfo.isAutoInstallWithoutNotification()) {
            super.onProgress(downloadInfo);
        }
    }

    @Override
    public void onStart(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !downloadInfo.isAutoInstallWithoutNotification()) {
            super.onStart(downloadInfo);
        }
    }

    @Override
    public void onPause(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !downloadInfo.isAutoInstallWithoutNotification()) {
            super.onPause(downloadInfo);
        }
    }

    @Override
    public void onPrepare(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !downloadInfo.isAutoInstallWithoutNotification()) {
            super.onPrepare(downloadInfo);
        }
    }

    @Override
    public void onSuccessed(DownloadInfo downloadInfo) {
        if (downloadInfo != null && appContext != null) {
            // Example: with auto-install-without-notification set and isAutoInstall true, no
            // success notification is shown; with the flag set but isAutoInstall false, the
            // notification still appears.
            if (downloadInfo.canShowNotification() && !(downloadInfo.isAutoInstallWithoutNotification() && downloadInfo.isAutoInstall())) {
                super.onSuccessed(downloadInfo);
            }

            // Runs even when the notification above was suppressed, as long as downloadInfo and
            // appContext are non-null.
            if (downloadInfo.isAutoInstall()) {
                AutoInstallHandler.handleAutoInstall(downloadInfo);
            }
        }
    }

    @Override
    public void onFailed(DownloadInfo downloadInfo, BaseException baseException) {
        if (downloadInfo != null && appContext != null) {
            // Unlike success, a failure notification is suppressed whenever the
            // auto-install-without-notification flag is set, whatever isAutoInstall returns.
            if (downloadInfo.canShowNotification() && !(downloadInfo.isAutoInstallWithoutNotification())) {
                super.onFailed(downloadInfo, baseException);
            }
        }
    }
}
