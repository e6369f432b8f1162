package com.ss.android.socialbase.appdownloader.interfaces;

/**
 * Handed to AppCallback.beforeInstall: continues the install.
 */
public interface InstallCallback {
    /**
     * Calling it lets the install go on; not calling it stops it.
     */
    void onContinue();
}
