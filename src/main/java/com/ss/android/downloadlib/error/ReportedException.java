package com.ss.android.downloadlib.error;

/**
 * What AdErrorLogger throws on a debuggable device in place of reporting; SafeRunner lets it
 * through without reporting it again.
 */
public class ReportedException extends RuntimeException {
    /**
     * Keeps the original error as the cause, so its trace stays visible.
     */
    public ReportedException(Throwable cause) {
        super(cause);
    }
}
