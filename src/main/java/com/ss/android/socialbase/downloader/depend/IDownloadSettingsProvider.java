package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/** Supplies the engine's global settings JSON. */
public interface IDownloadSettingsProvider {
    /**
     * When no provider answers, DownloadConstants.defaultSettings applies.
     */
    JSONObject getSettings();
}
