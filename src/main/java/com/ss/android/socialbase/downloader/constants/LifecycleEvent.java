package com.ss.android.socialbase.downloader.constants;

/**
 * The engine's start-up as DownloadConfig.dispatchLifecycleEvent passes it to the global
 * callbacks: the download cache starts loading (START) and has loaded (STOP).
 */
public enum LifecycleEvent {
    /**
     * For one load of the download cache, START comes before STOP.
     */
    START, STOP
}
