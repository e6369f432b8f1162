package com.efs.sdk.base.core.stat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stat of the reporter's own: its group, its name, the version it was made under and its
 * values.
 */
public final class StatEvent {

    final JSONObject values = new JSONObject();

    public StatEvent(String group, String name, String version) {
        put("group", group);
        put("name", name);
        put("version", version);
    }

    public void put(String key, int value) {
        put(key, (Object) value);
    }

    private void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
