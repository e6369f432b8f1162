package com.ss.android.socialbase.downloader.exception;

/**
 * An error that no retry can mend (the download task's canRetry refuses it).
 */
public class ErrorCodeException extends BaseException {

    /**
     * Carries the caller's code unchanged; only its type makes canRetry refuse it.
     */
    public ErrorCodeException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
