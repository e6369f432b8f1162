package com.ss.android.download.api.config;

import com.ss.android.download.api.model.AdEvent;

/**
 * The host's event sink: every ad download event ends here (V3 events in onV3Event).
 */
public interface DownloadConfig {
    void onEvent(AdEvent event);

    /**
     * An event comes here when its V3 flag is set, otherwise to onEvent.
     */
    void onV3Event(AdEvent event);
}
