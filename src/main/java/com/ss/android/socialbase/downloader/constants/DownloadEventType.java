package com.ss.android.socialbase.downloader.constants;

/**
 * The kind of a download listener: MAIN listeners are called on the main thread, SUB listeners on
 * the thread that reports the status, NOTIFICATION listeners drive the notification. The ordinal
 * crosses the process boundary, so the order is fixed.
 */
public enum DownloadEventType {
    /**
     * Add new kinds only at the end; reordering changes what the other process reads.
     */
    MAIN, SUB, NOTIFICATION
}
