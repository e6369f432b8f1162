package com.ss.android.socialbase.downloader.exception;

/**
 * The local data no longer fits the server's file, so the download starts over; not an error (it
 * is no BaseException), it costs one retry.
 */
public class RestartException extends Exception {
    /**
     * The same text as the message; as this is no BaseException, it carries no error code.
     */
    private final String reason;

    public RestartException(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
