package com.ss.android.download.api.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.ss.android.download.api.config.DownloadSettings;

/**
 * The settings used while the host sets none: a permission counts when this app holds it, and
 * installed versions are not compared.
 */
public class DefaultDownloadSettings implements DownloadSettings {
    @Override
    public boolean hasPermission(Context context, String permission) {
        // Checking with this process's pid and uid asks whether this app holds the permission. A
        // null context or permission gives false.
        return context != null && permission != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isVersionCheckEnabled() {
        return false;
    }
}
