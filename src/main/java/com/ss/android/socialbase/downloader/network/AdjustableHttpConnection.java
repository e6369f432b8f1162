package com.ss.android.socialbase.downloader.network;

/** A connection a custom http service hands out that takes the runner's adjustments while it reads. */
public interface AdjustableHttpConnection {
    /**
     * Called while the body is being read, not only before the request.
     */
    void adjust(long value);
}
