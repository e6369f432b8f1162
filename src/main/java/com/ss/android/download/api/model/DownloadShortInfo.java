package com.ss.android.download.api.model;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The figures a download button shows: which download, its status and its bytes.
 */
public class DownloadShortInfo {
    public long id;
    public int status;
    public long totalBytes;
    public long currentBytes;

    /**
     * Overwrites all four figures from the engine's record; info must not be null.
     */
    public void updateFromNewDownloadInfo(DownloadInfo info) {
        id = info.getId();
        status = info.getStatus();
        totalBytes = info.getTotalBytes();
        currentBytes = info.getCurBytes();
    }
}
