package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** Told when the install of a finished download has been started (the package name when known). */
public interface DownloadHandler {
    /**
     * packageName is given only when it is known.
     */
    void onInstallStarted(DownloadInfo info, String packageName);
}
