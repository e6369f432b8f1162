package com.ss.android.socialbase.downloader.depend;

/** Asked before a download starts; true stops it there (status handler's onIntercepted). */
public interface IDownloadInterceptor {
    /**
     * False lets the download start normally.
     */
    boolean intercepte();
}
