package com.ss.android.socialbase.downloader.exception;

/**
 * What a worker does after its error was handled: retry, return without a retry, or stop the
 * download.
 */
public enum RetryAction {
    RETRY, RETURN, STOP
}
