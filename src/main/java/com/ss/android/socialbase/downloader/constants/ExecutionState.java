package com.ss.android.socialbase.downloader.constants;

/**
 * The state of a running download task: why its run loop stops or goes on.
 */
public enum ExecutionState {
    /**
     * Each value names why the run loop stops or goes on.
     */
    NONE, FILE_EXISTS, FILE_CONFLICT, PAUSE, CANCEL, END_NOW, ERROR, RESET_RETRY, WAITING_ASYNC_HANDLER
}
