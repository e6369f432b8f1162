package com.ss.android.socialbase.downloader.constants;

/**
 * Where a download stands with an async handler: none, waiting for it, restarted by it, and
 * notified after the restart ended.
 */
public enum AsyncHandleStatus {
    /**
     * NONE means no async handler is involved in the download.
     */
    ASYNC_HANDLE_NONE, ASYNC_HANDLE_WAITING, ASYNC_HANDLE_RESTART, ASYNC_HANDLE_NOTIFY
}
