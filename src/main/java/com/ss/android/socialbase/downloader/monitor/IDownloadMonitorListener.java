package com.ss.android.socialbase.downloader.monitor;

import org.json.JSONObject;

/** The builder's monitor sink: takes the engine's monitor events (the SDK monitor's event shape). */
public interface IDownloadMonitorListener {
    /**
     * Arguments follow the monitor's split into service, category, metric and extra.
     */
    void monitorEvent(String service, JSONObject category, JSONObject metric, JSONObject extra);
}
