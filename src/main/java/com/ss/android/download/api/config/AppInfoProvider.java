package com.ss.android.download.api.config;

/**
 * The host's clean-space service: frees storage for a download and starts it afterwards.
 */
public interface AppInfoProvider {
    void prepare(long adId);

    boolean startDownload(int id, String url, boolean afterClean, long scheduleTime);

    /**
     * bytesNeeded is the storage, in bytes, still to free for download id at url.
     */
    boolean requestCleanSpace(int id, String url, boolean afterDownload, long bytesNeeded);

    boolean isRunning();

    void pause();

    /** Delay in ms before a download starts after a clean. */
    long getInterval();

    void clearCache();

    void cleanCache();
}
