package com.ss.android.download.api.config;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

/**
 * Host hook that takes over one download start from a button (the launcher uses it once, then
 * falls back to the global DownloadActionListener).
 */
public interface ActionHandler {
    /**
     * This is used for one start only; later starts go to DownloadActionListener.onAction.
     */
    void performDownload(DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller);
}
