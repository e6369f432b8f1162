package com.ss.android.socialbase.downloader.depend;

/** Told when the engine starts and stops running downloads. */
public interface DownloadGlobalCallback {
    /**
     * BaseDownloader's cache sync listener: onStart when loading begins, onStop once it is loaded.
     */
    void onStart();

    void onStop();
}
