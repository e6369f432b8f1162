package com.ss.android.downloadlib.addownload.strategy;

import com.ss.android.downloadad.api.model.DownloadAdInfo;

/**
 * One check that StrategyDispatcher runs before a paused or running download is driven on. A
 * handler that returns true has taken the download over and calls the callback itself (or not at
 * all); false lets the next handler run.
 */
public interface DownloadStrategy {
    /**
     * Returning true without ever calling the callback leaves the download where it is.
     */
    boolean handle(DownloadAdInfo model, int source, StrategyCallback callback);
}
