package com.ss.android.socialbase.appdownloader.interfaces;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

/**
 * Hears the downloads that the network or Wi-Fi listener resumes.
 */
public interface DownloadEventListener {
    /** A download was resumed (or not) after a network change or a reserved Wi-Fi. */
    void onDownloadRetry(DownloadInfo downloadInfo, boolean resumed);

    /** The unfinished downloads found when the network changed. */
    void onDownloadInfosLoaded(List<DownloadInfo> downloadInfos);
}
