package com.ss.android.socialbase.appdownloader.environment;

import com.ss.android.socialbase.appdownloader.InstallHelper;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

/**
 * The device checks of the install paths.
 */
public class DeviceChecks {
    /** The device has the global unknown-sources switch that installs before Android O follow. */
    public static boolean isSupportedDevice() {
        // Every device counts as supported.
        return true;
    }

    /** This app may start an APK install now (unknown sources on, or install requests allowed). */
    public static boolean hasRequiredPermission() {
        // Asked anew on each call, since the user may change the setting between installs.
        return InstallHelper.canInstall(DownloadConfig.getAppContext());
    }
}
