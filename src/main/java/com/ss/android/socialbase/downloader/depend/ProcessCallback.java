package com.ss.android.socialbase.downloader.depend;

/** Told in the main process that the independent process changed a download's state. */
public interface ProcessCallback {
    /**
     * status is the download's new DownloadStatus code in the independent process.
     */
    void onProcessStatusChanged(int downloadId, int status);
}
