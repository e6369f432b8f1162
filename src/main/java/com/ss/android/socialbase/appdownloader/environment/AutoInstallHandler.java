package com.ss.android.socialbase.appdownloader.environment;

import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Installs a finished download that asked for auto-install, as a background install.
 */
public class AutoInstallHandler {
    public static void handleAutoInstall(DownloadInfo downloadInfo) {
        // The info must not be null, as getId is called directly. The final true selects the
        // background install.
        DownloadUtils.installWithCallback(DownloadConfig.getAppContext(), downloadInfo.getId(), true);
    }
}
