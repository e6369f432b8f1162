package com.ss.android.socialbase.appdownloader.interfaces;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Hears a download's errors and install results (a null exception with code 11: the APK parsed).
 */
public interface NotificationHandler {
    /**
     * exception is null when the change is not an error; code then says which result it is.
     */
    void onDownloadStatusChanged(DownloadInfo downloadInfo, BaseException exception, int code);
}
