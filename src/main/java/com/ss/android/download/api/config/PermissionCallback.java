package com.ss.android.download.api.config;

/**
 * Result of a runtime permission request.
 */
public interface PermissionCallback {
    void onGranted();

    /**
     * permission names the one that was refused.
     */
    void onDenied(String permission);
}
