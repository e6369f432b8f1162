package com.ss.android.download.api.config;

import org.json.JSONObject;

/**
 * The host's sink for the library's error reports (type 1 error, 2 exception, 3 warning).
 */
public interface EventCallback {
    /**
     * Check type against 1 to 3; eventTag names the report.
     */
    void onEvent(String eventTag, int type, JSONObject extra);
}
