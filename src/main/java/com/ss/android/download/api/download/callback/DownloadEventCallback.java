package com.ss.android.download.api.download.callback;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * A global listener of every download the library runs (called on the main thread).
 */
public interface DownloadEventCallback {
    /**
     * All calls come on the main thread, so keep the work short or hand it off.
     */
    void onStart(DownloadInfo info, String packageName);

    void onProgress(DownloadInfo info, String packageName);

    void onError(DownloadInfo info, BaseException e, String packageName);

    void onChange(DownloadInfo info);

    void onAdEvent(DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig);
}
