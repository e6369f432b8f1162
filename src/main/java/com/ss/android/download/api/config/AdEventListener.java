package com.ss.android.download.api.config;

import org.json.JSONObject;

/**
 * Host log sink for the library's debug events (type 1..3: info, warning, error).
 */
public interface AdEventListener {
    /**
     * Only types 1 to 3 are defined; map other values with care.
     */
    void onEvent(int type, String event, String tag, JSONObject extra);
}
