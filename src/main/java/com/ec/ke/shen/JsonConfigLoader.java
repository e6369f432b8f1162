package com.ec.ke.shen;

import org.json.JSONObject;

/**
 * The channel's custom parameters. No source for them is part of this app, so they are empty.
 */
public class JsonConfigLoader {
    public static JSONObject fetchJsonConfig() {
        // Returns a new empty object on each call, so a caller can add to it without affecting
        // others.
        return new JSONObject();
    }
}
