package com.ss.android.socialbase.appdownloader.interfaces;

import android.content.Context;

/**
 * The dialog factory handed to AppDownloadManager.initDownloader.
 */
public interface AppInfoCallback {
    /** False makes the download receiver ignore the notification-click broadcast. */
    boolean isEnabled();

    /**
     * Returns the builder the download layer fills in for this context.
     */
    DialogBuilder createDialog(Context context);
}
