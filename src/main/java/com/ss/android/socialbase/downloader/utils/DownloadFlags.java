package com.ss.android.socialbase.downloader.utils;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

/**
 * The engine's experiment switches: each bit of the builder's download exp switch turns one
 * behaviour on.
 */
public class DownloadFlags {

    /**
     * True when any bit of flag is set in the switch; flag 0 is never enabled.
     */
    public static boolean isEnabled(int flag) {
        return (DownloadConfig.getDownloadExpSwitch() & flag) != 0;
    }
}
