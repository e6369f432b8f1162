package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

/** The host's handler of downloads kept for Wi-Fi: which mime types it takes and what to do with them. */
public interface WifiReserveHandler {
    /**
     * Downloads of other mime types are not handed to this handler.
     */
    List<String> getAllowedMimeTypes();

    void handleReserveWifiInfos(List<DownloadInfo> infos, int scene);
}
