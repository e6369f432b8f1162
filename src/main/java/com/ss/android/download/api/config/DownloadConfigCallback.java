package com.ss.android.download.api.config;

/**
 * The host's switches for opening through the delegate activity, blocking installs and silent
 * install.
 */
public interface DownloadConfigCallback {
    /**
     * The three answers are separate switches; each controls only its own flow.
     */
    boolean isEnabled();

    boolean isBlocked();

    boolean isSilentInstallAllowed();
}
