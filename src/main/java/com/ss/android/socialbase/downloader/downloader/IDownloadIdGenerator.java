package com.ss.android.socialbase.downloader.downloader;

/** The download id of a url saved to a path: the same pair always gets the same id. */
public interface IDownloadIdGenerator {
    /**
     * Keyed like getDownloadId and findDownloadInfo: a url together with its save path.
     */
    int generate(String url, String savePath);
}
