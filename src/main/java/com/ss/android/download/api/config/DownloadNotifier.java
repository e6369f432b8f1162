package com.ss.android.download.api.config;

/**
 * The host's download notifier: told when an ad download fails for lack of storage.
 */
public interface DownloadNotifier {
    /**
     * adId is the ad whose download failed for lack of storage.
     */
    void onInsufficientSpace(long adId);

    /** True when the host shows its own message, so the library shows no toast of its own. */
    boolean handlesToast();
}
