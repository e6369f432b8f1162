package com.ss.android.socialbase.downloader.monitor;

import org.json.JSONObject;

/** Takes a download's monitor events by id (the registry keeps a no-op one when none is set). */
public interface IDownloadMonitorCallback {
    /**
     * Both methods take the download id first, so one callback serves every download.
     */
    void onMonitorEvent(int downloadId, String event, JSONObject data);

    void onMonitorStatus(int downloadId, String event, JSONObject data);
}
