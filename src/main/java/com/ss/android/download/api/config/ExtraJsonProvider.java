package com.ss.android.download.api.config;

import org.json.JSONObject;

/**
 * The host's extra settings JSON (switches the library reads by key).
 */
public interface ExtraJsonProvider {
    /**
     * The library looks switches up by name, so keep the keys stable.
     */
    JSONObject getJson();
}
