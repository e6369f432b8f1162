package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** The task's notification event listener: told of notification and install events by type. */
public interface DownloadNotificationEventListener {
    /**
     * type picks the event; value and extra carry details that depend on the type.
     */
    void onNotificationEvent(int type, DownloadInfo info, String value, String extra);

    boolean interceptInstall(boolean background);

    String getEnableFlag();
}
