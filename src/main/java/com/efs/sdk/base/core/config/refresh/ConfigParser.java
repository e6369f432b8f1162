/*
 * Turns a configuration JSON string into a flat map of string keys and values and hands it, with
 * the top-level priority, to a ConfigParams object. parseConfig copies the nested extra object of
 * the data object key by key, then walks the data object's array of type entries and passes each
 * qualifying entry's item array to parseItems, which turns each item into one map entry. Field
 * names and log text are built at run time by decode from slices of the class's short table. Any
 * failure is logged and reported as false; a failure before the final update leaves the target
 * params untouched.
 */
package com.efs.sdk.base.core.config.refresh;

import android.support.annotation.NonNull;

import com.efs.sdk.base.core.util.Log;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configuration parser.
 */
public final class ConfigParser {

    /**
     * Table read by decode; every call takes a half-open slice [start, end) of it, so each slice
     * must stay within its length.
     */
    private static short[] encodedChars = new short[]{7085, 7085, 7085, 7085, 7163, 7065, 7065, 7163, 7088, 7088, 7156, 7068, 7068, 7150, 7097, 7097, 7150, 7079, 7079, 2516, 2507, 2511, 3268, 3282, 3267, 4687, 4695, 8849, 8858, 8843, 6230, 9728, 4580, 4583, 4594, 4527, 4578, 4590, 4591, 4583, 4584, 4582, 3128, 3133, 3113, 3116, 3129, 3112, 3086, 3106, 3107, 3115, 3108, 3114, 3086, 3106, 3107, 3113, 3181, 3112, 3135, 3135, 3106, 3135, 8962, 8974, 8975, 8967, 8968, 8966, 6750, 6731, 6744, 6735, 1128, 1124, 1126, 1126, 1124, 1125, 9447, 9444, 9457, 9388, 9441, 9453, 9452, 9444, 9451, 9445, 2228, 2213, 2230, 2231, 2209, 2183, 2219, 2218, 2210, 2221, 2211, 2276, 2209, 2230, 2230, 2219, 2230, 2280, 2276, 2208, 2213, 2224, 2213, 2276, 2221, 2231, 2276, 2551, 2534, 2534, 2505, 2549, 2553, 2552, 2544, 2559, 2545, 2533, 6815, 6803, 6802, 6808, 6805, 6792, 6805, 6803, 6802, 6799, 5025, 5027, 5044, 5033, 5039, 5038, 5043};

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(decode(0, 19, 7124), Locale.CHINA);

    /**
     * Builds a string of length end - start by XORing each table entry in the slice with key and
     * casting it to char; end below start or past the table's end throws.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    private ConfigParser() {
    }


    /**
     * Flattens each object of the array into rawParams: one field's value is stored, as a string,
     * under the name field, and two optional fields are appended to that key, each after its own
     * separator. A later item that produces the same key overwrites an earlier one. Any exception
     * stops the loop and is logged; entries already added stay in the map.
     */
    private static void parseItems(Map<String, String> rawParams, JSONArray switchFieldArray) {
        try {
            String prefix;
            String name;
            Object value;
            JSONObject currentObject;
            String valueDateStr;
            String validTimeStr;
            for (int jsonObjectIndex = 0; jsonObjectIndex < switchFieldArray.length(); jsonObjectIndex++) {
                currentObject = (JSONObject) switchFieldArray.get(jsonObjectIndex);
                // An item with fewer than two fields cannot carry both a name and a value, so it
                // is skipped.
                if (currentObject != null && currentObject.length() >= 2) {
                    name = currentObject.optString(decode(19, 22, 2491));
                    value = currentObject.opt(decode(22, 25, 3255));
                    if (name == null || value == null) {
                        continue;
                    }
                    prefix = "";
                    // A null fallback makes an absent field read as null, so only fields that are
                    // present extend the key.
                    valueDateStr = currentObject.optString(decode(25, 27, 4643), null);
                    validTimeStr = currentObject.optString(decode(27, 30, 8959), null);
                    if (valueDateStr != null) {
                        prefix = prefix + decode(30, 31, 6153) + valueDateStr;
                    }
                    if (validTimeStr != null) {
                        prefix = prefix + decode(31, 32, 9823) + validTimeStr;
                    }

                    // Example: name n, value 5 and only the first optional field d give the key n,
                    // then the first separator, then d, mapped to "5"; String.valueOf turns
                    // numbers and booleans into their text.
                    rawParams.put(name + prefix, String.valueOf(value));
                }
            }
        } catch (Throwable throwable) {

            Log.e(decode(32, 42, 4481), decode(42, 64, 3149), throwable);
        }
    }


    /**
     * getInt throws when the priority is missing or not numeric, so such a document returns false.
     * A document without a data object, or with an empty one, still succeeds and sets only the
     * priority.
     */
    public static boolean parseConfig(@NonNull String configJson, @NonNull ConfigParams params) {
        try {
            Map<String, String> tempParams = new HashMap<>();
            JSONObject configJsonObject = new JSONObject(configJson);
            JSONObject dataObject = configJsonObject.optJSONObject(decode(64, 70, 9057));
            int priority = configJsonObject.getInt(decode(70, 74, 6717));
            if (dataObject != null && dataObject.length() > 0) {

                JSONObject extraObject = dataObject.optJSONObject(decode(74, 80, 1035));
                if (extraObject != null && extraObject.length() > 0) {

                    Iterator<String> keysIter = extraObject.keys();
                    while (keysIter.hasNext()) {
                        String keyName = keysIter.next();
                        // optString renders non-string values as their text, so every extra value
                        // ends up stored as a string.
                        String value = extraObject.optString(keyName, "");
                        tempParams.put(keyName, value);
                    }
                }
                JSONArray types = dataObject.optJSONArray(decode(117, 128, 2454));
                if (types != null && types.length() > 0) {

                    for (int i = 0; i < types.length(); i++) {
                        // An element that is not a JSON object throws ClassCastException, which
                        // fails the whole parse.
                        JSONObject obj = (JSONObject) types.get(i);
                        // Only entries with exactly two fields are considered.
                        if (obj == null || obj.length() != 2) {
                            continue;
                        }
                        JSONArray switchFieldList = obj.optJSONArray(decode(128, 138, 6908));
                        JSONArray switchFieldArray = obj.optJSONArray(decode(138, 145, 5056));
                        // The first array only has to exist; only the second, which must also be
                        // non-empty, is parsed.
                        if (switchFieldArray == null
                                || switchFieldList == null
                                || switchFieldArray.length() <= 0) {
                            continue;
                        }
                        // All entries write into the same temporary map, so items can overwrite
                        // extra values or items of earlier entries with the same key.
                        parseItems(tempParams, switchFieldArray);
                    }
                }


            }
            // Reached only when every step above succeeded, so params never receives a half-parsed
            // map.
            params.update(tempParams);
            params.priority = priority;
        } catch (Throwable e) {
            Log.e(decode(80, 90, 9346), decode(90, 117, 2244) + configJson, e);
            return false;
        }
        return true;
    }
}
