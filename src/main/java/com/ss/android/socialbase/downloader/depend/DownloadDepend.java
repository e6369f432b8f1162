package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** The task's own depend: told of each status the monitor reports. */
public interface DownloadDepend {
    /**
     * status is one of the DownloadStatus codes the monitor reports.
     */
    void onMonitorStatus(DownloadInfo info, BaseException e, int status);
}
