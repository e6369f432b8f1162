package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** Told when a download kept for Wi-Fi changes state (the facade holds one for the host). */
public interface ReserveWifiStatusListener {
    void onStatusChanged(DownloadInfo info, int status, int reason);
}
