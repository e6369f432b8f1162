package com.ss.android.download.api.config;

import android.content.Context;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

/**
 * The host's callback for downloads that the library starts itself (from an install guide or a
 * market fallback); position tells where it was started.
 */
public interface DownloadCallback {
    /**
     * The host did not request these starts, so it may not have seen this download before.
     */
    void onDownload(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig,
            String packageName, int position);
}
