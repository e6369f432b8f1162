/*
 * Holds one download's notification state (id, title, byte counts, status, retry count) for
 * subclasses, which build their notification inside onError. Progress and status updates change
 * the fields and then call onError. postNotification passes the built notification, together with
 * the current status, to DownloadNotificationManager.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public abstract class DownloadNotifyTask {

    private int id;
    private String title;
    private boolean visible;
    private long downloadedBytes;
    private long totalBytes;
    private long startTimeMillis;
    private int status = 0;
    private int retryCount;
    protected Notification notification;


    public DownloadNotifyTask(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * A null info leaves the id and title as they were.
     */
    public void bindInfo(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            id = downloadInfo.getId();
            title = downloadInfo.getTitle();
        }
    }

    public void postNotification(Notification notification) {
        // Nothing is sent while the id is 0 or the notification is null.
        if (id != 0 && notification != null) {
            DownloadNotificationManager.getInstance().sendNotification(id, status, notification);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getStatus() {
        return status;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void updateStatus(int status, BaseException baseException, boolean isSilent) {
        updateStatus(status, baseException, isSilent, false);
    }

    public synchronized void incrementRetryCount() {
        ++retryCount;
    }

    public abstract void onError(BaseException baseException, boolean isSilent);

    /**
     * Always sets status 4 and always calls onError, unlike updateStatus.
     * DownloadNotificationService handles status 4 as a progress update.
     */
    public void updateProgress(long downloadedBytes, long totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        status = 4;
        onError(null, false);
    }

    /**
     * The start time is set lazily, on the first call.
     */
    public long getStartTime() {
        if (startTimeMillis == 0) {
            startTimeMillis = System.currentTimeMillis();
        }
        return startTimeMillis;
    }

    /**
     * Calls onError only when the status changes, unless forceUpdate is set.
     */
    public void updateStatus(int status, BaseException baseException, boolean isSilent, boolean forceUpdate) {
        if (forceUpdate || this.status != status) {
            this.status = status;
            onError(baseException, isSilent);
        }
    }

}
