package com.ss.android.download.api.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * String and JSON helpers behind the library's AppUtils.
 */
public class CommonUtils {
    /** The first part that is not empty (a value, then its fallbacks), else "". */
    public static String combine(String... parts) {
        if (parts != null) {
            for (String part : parts) {
                // Null and "" both count as empty, so combine(null, "", "b") gives "b".
                if (!TextUtils.isEmpty(part)) {
                    return part;
                }
            }
        }
        return "";
    }

    /** A copy of json (an empty object for null). */
    public static JSONObject copy(JSONObject json) {
        JSONObject copy = new JSONObject();
        // A shallow copy: nested objects and arrays stay shared with json.
        merge(json, copy);
        return copy;
    }

    /** Puts every key of from into to (replacing the same keys) and returns to. */
    public static JSONObject merge(JSONObject from, JSONObject to) {
        if (from != null && to != null) {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // opt hands over the stored value itself, so nested values end up shared. A
                    // key that fails to put is logged and skipped, and the rest still merge.
                    to.put(key, from.opt(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return to;
    }

    /** A new object with the keys of every json in order, a later one winning on the same key. */
    public static JSONObject mergeAll(JSONObject... jsons) {
        JSONObject result = new JSONObject();
        if (jsons != null) {
            for (JSONObject json : jsons) {
                merge(json, result);
            }
        }
        return result;
    }

    public static long optLong(JSONObject json, String key) {
        // A missing key, or a value that is no number, also gives 0.
        return json == null || key == null ? 0 : json.optLong(key);
    }
}
