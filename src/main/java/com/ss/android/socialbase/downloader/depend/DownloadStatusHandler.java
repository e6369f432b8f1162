package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/** The task's monitor depend: gets the monitor's log of each reported status, under its scene. */
public interface DownloadStatusHandler {
    /**
     * The scene under which every log passed to onMonitorLog is filed.
     */
    String getMonitorScene();

    void onMonitorLog(JSONObject log);
}
