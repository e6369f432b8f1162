package com.ss.android.download.api.error;

/**
 * Reports an exception the library caught, with a message telling where.
 */
public interface ErrorReporter {
    /**
     * message names the place where the exception was caught, to tell reports apart.
     */
    void reportException(Throwable e, String message);
}
