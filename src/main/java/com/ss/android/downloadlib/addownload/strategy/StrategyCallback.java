package com.ss.android.downloadlib.addownload.strategy;

import com.ss.android.downloadad.api.model.DownloadAdInfo;

/**
 * Lets the download go on once the strategies are done with it.
 */
public interface StrategyCallback {
    /**
     * Hands back the model the download goes on with.
     */
    void proceed(DownloadAdInfo model);
}
