package com.ss.android.socialbase.downloader.constants;

/**
 * The retry after a download ended with invalid bytes: none, reset for a new try, to be notified,
 * notified.
 */
public enum ByteInvalidRetryStatus {
    /**
     * NONE is the state of a download that ended without invalid bytes.
     */
    BYTE_INVALID_NONE, BYTE_INVALID_RESET, BYTE_INVALID_NOTIFY_RETRY, BYTE_INVALID_NOTIFIED_RETRY
}
