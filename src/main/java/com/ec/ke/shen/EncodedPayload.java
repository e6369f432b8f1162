package com.ec.ke.shen;

import com.google.gson.JsonObject;

/**
 * One plug-in of the settings file: its Entry class name (part1) and its init params (data).
 */
public class EncodedPayload {
    private String part1;
    /**
     * Null when the settings entry has no data. decodeData then gives "{}", so parsers always
     * receive an object.
     */
    private JsonObject data;

    public String getPart1() {
        return part1;
    }

    /**
     * The init params as JSON text ("{}" when the entry has none).
     */
    public String decodeData() {
        return data == null ? "{}" : data.toString();
    }
}
