package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** The notification click callback: true takes over a click, delete or install of the download. */
public interface DownloadFileInfo {
    /**
     * Each returns true when it handled the action itself; false keeps the default.
     */
    boolean interceptClick(DownloadInfo info);

    boolean interceptDelete(DownloadInfo info);

    boolean interceptInstall(DownloadInfo info);
}
