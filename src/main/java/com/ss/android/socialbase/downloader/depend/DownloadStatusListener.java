package com.ss.android.socialbase.downloader.depend;

/** Told when the download service is connected. */
public interface DownloadStatusListener {
    /**
     * Work that needs the download service can start from here.
     */
    void onServiceConnected();
}
