package com.bytedance.pangle.report;

import org.json.JSONObject;

/**
 * Receives every event that EventCenter fans out.
 */
public interface EventListener {
    /**
     * Each call carries one event: tag names it, and the three objects hold its value, extras and
     * tags.
     */
    void onEvent(String tag, JSONObject value, JSONObject extra, JSONObject tags);
}
