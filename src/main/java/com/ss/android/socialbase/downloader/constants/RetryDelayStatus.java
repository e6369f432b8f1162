package com.ss.android.socialbase.downloader.constants;

/**
 * A delayed retry: none pending, its prepare to be notified, notified.
 */
public enum RetryDelayStatus {
    /**
     * NONE means no delayed retry is pending for the download.
     */
    DELAY_RETRY_NONE, DELAY_RETRY_NOTIFY_PREPARE, DELAY_RETRY_NOTIFIED
}
