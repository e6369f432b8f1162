package com.ss.android.socialbase.downloader.downloader;

/** The delay in ms before the given retry (1-based) of a download with this many retries in all. */
public interface RetryDelayCalculator {
    /**
     * retryTime runs from 1 up to totalRetryCount.
     */
    long calculateRetryDelay(int retryTime, int totalRetryCount);
}
