package com.ss.android.download.api.handler;

/**
 * The host's handler of exceptions the library caught, with a message telling where.
 */
public interface ExceptionHandler {
    /**
     * message names the place where the exception was caught, to tell reports apart.
     */
    void handleException(Throwable e, String message);
}
