package com.ss.android.socialbase.downloader.downloader;

/** The host's device facts that the monitor's logs carry. */
public interface DeviceInfoDepend {
    /**
     * The host supplies these values, and they are sent with the monitor's logs.
     */
    String getDeviceId();

    String getItemId();

    int getVersionCode();
}
