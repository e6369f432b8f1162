package com.ss.android.download.api;

import com.ss.android.download.api.config.DownloadActionListener;
import com.ss.android.download.api.config.DownloadConfig;
import com.ss.android.download.api.config.DownloadConfigCallback;
import com.ss.android.download.api.config.DownloadInterceptor;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.config.ExtraJsonProvider;
import com.ss.android.download.api.config.NetworkConfig;
import com.ss.android.download.api.model.AdModelProvider;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

/**
 * The host's one-time setup of the ad download library: each setter hands in one host part and
 * returns the builder; init() comes last. The five parts init() checks are the network, the event
 * sink (setConfigProvider), the extra JSON (setExtraConfig), the common switches and the request
 * encoder (setRequestQueue).
 */
public interface DownloadConfigBuilder {
    DownloadConfigBuilder setNetworkConfig(NetworkConfig networkConfig);

    /**
     * This takes the event sink (DownloadConfig), one of the five parts init() checks.
     */
    DownloadConfigBuilder setConfigProvider(DownloadConfig downloadConfig);

    DownloadConfigBuilder setGlobalDownloadListener(DownloadActionListener listener);

    /**
     * This takes the request encoder, not a queue; init() checks it too.
     */
    DownloadConfigBuilder setRequestQueue(DownloadInterceptor interceptor);

    DownloadConfigBuilder setCommonConfig(DownloadConfigCallback configCallback);

    DownloadConfigBuilder setSettingsProvider(DownloadSettings downloadSettings);

    DownloadConfigBuilder setModelProvider(AdModelProvider modelProvider);

    DownloadConfigBuilder setDownloaderBuilder(DownloaderBuilder downloaderBuilder);

    DownloadConfigBuilder setFileProviderAuthority(String authority);

    DownloadConfigBuilder setExtraConfig(ExtraJsonProvider extraConfig);

    /**
     * Call this last, after the setters. It checks that the five parts named in the class comment
     * were set.
     */
    void init();
}
