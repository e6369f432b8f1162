package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * One callback per status a download reports (DownloadListenerUtils picks it): 1 prepare,
 * 2 start, 6 first start, 4 progress, -2 pause, 5 retry, 7 retry delay, -3 succeeded, -6 first
 * success, -1 failed, -4 cancelled, 11 extra status (complete handlers). Listeners are kept per
 * DownloadEventType, keyed by their hashCode.
 */
public interface IDownloadListener {
    void onPrepare(DownloadInfo info);

    void onStart(DownloadInfo info);

    /**
     * Status 6: a start reported apart from status 2.
     */
    void onFirstStart(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onPause(DownloadInfo info);

    void onRetry(DownloadInfo info, BaseException e);

    void onRetryDelay(DownloadInfo info, BaseException e);

    void onSuccessed(DownloadInfo info);

    /**
     * Status -6: a success reported apart from -3.
     */
    void onFirstSuccess(DownloadInfo info);

    void onFailed(DownloadInfo info, BaseException e);

    void onCanceled(DownloadInfo info);

    /**
     * Status 11: complete handlers run before the download counts as succeeded.
     */
    void onExtraStatus(DownloadInfo info);
}
