package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** Runs on a finished download (status 11) before it counts as succeeded, when it can handle it. */
public interface DownloadCompleteHandler {
    /**
     * Checked first; handle runs only on the downloads this returns true for.
     */
    boolean canHandle(DownloadInfo info);

    void handle(DownloadInfo info) throws BaseException;
}
