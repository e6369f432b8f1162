package com.ss.android.download.api.config;

import android.content.Context;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

/**
 * The host's global listener for download actions: a start requested from a button, and the
 * open/install actions reported with a tag and a label.
 */
public interface DownloadActionListener {
    /**
     * A start requested from a button comes here.
     */
    void onAction(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig);

    /**
     * Reports an open or install action; tag and label name the event.
     */
    void onAction(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig,
            String tag, String label);
}
