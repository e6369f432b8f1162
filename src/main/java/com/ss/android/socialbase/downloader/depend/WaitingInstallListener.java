package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** A listener told when a finished download waits for its install (status 11). */
public interface WaitingInstallListener {
    /**
     * Status 11: the file is finished, but the download has not yet succeeded.
     */
    void onWaitingInstall(DownloadInfo info);
}
