package com.ss.android.socialbase.downloader.exception;

/**
 * A response refused by its HTTP status code, which it keeps.
 */
public class HttpStatusException extends BaseException {
    /**
     * The HTTP status, kept apart from the engine's own 10xx error code.
     */
    private final int statusCode;

    public HttpStatusException(int errorCode, int statusCode, String errorMessage) {
        super(errorCode, errorMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
