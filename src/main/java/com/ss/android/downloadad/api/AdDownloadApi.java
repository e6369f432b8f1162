package com.ss.android.downloadad.api;

/**
 * The ad layer's tracker, as the host gets it from the library's facade (getAdApi()).
 */
public interface AdDownloadApi {
    /** Checks the kept ad records (installs, expiry) now; mode tells who asks. */
    void scheduleModelCheck(int mode);
}
