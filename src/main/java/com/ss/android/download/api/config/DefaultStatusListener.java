package com.ss.android.download.api.config;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;

/**
 * A status listener that ignores every change; the launcher binds it when the caller gave none.
 */
public class DefaultStatusListener implements DownloadStatusChangeListener {
    /**
     * Every method is empty, so a button never changes state through this listener. It only keeps
     * the bound listener non-null.
     */
    @Override
    public void onIdle() {
    }

    @Override
    public void onDownloadStart(DownloadModel model, DownloadController controller) {
    }

    @Override
    public void onDownloadActive(DownloadShortInfo shortInfo, int percent) {
    }

    @Override
    public void onDownloadPaused(DownloadShortInfo shortInfo, int percent) {
    }

    @Override
    public void onDownloadFailed(DownloadShortInfo shortInfo) {
    }

    @Override
    public void onDownloadFinished(DownloadShortInfo shortInfo) {
    }

    @Override
    public void onInstalled(DownloadShortInfo shortInfo) {
    }
}
