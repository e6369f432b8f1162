/*
 * Passes the ad model, its download record looked up by URL, the source and the callback to
 * WifiPauseManager, and returns its verdict. A null model gives false.
 */
package com.ss.android.downloadlib.addownload.strategy;

import android.content.Context;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadExecutorFactory;
import com.ss.android.downloadlib.addownload.WifiPauseManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class DefaultHandler implements DownloadStrategy {

    @Override
    public boolean handle(DownloadAdInfo model, int source, StrategyCallback callback) {
        if (model == null) {
            return false;
        }

        DownloadInfo info = DownloadExecutorFactory.getInstance((Context) null).getDownloadInfo(model.getDownloadUrl());
        // The record may be null when no download exists for the URL, and it is passed on without
        // a check.
        boolean cached = WifiPauseManager.handleWifiPause(model, info, source, callback);

        return cached;
    }
}
