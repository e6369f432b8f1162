package com.ss.android.download.api.config;

/**
 * Lets the host intercept a download's package event.
 */
public interface DownloadEventListener {
    /**
     * Return true to keep the library from handling the event itself.
     */
    boolean shouldIntercept(boolean scene);
}
