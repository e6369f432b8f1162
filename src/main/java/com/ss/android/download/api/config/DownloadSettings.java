package com.ss.android.download.api.config;

import android.content.Context;

/**
 * The host's permission and version-check settings.
 */
public interface DownloadSettings {
    /**
     * permission is an Android permission name. Return true only when the app holds it.
     */
    boolean hasPermission(Context context, String permission);

    boolean isVersionCheckEnabled();
}
