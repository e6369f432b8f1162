/*
 * Holds a downloaded app's URL, file path, MIME type, name and status, and moves them to and from
 * JSON. toJsonString and toJsonObject both go through writeTo, while fromJson builds a new
 * instance from a string. Every JSON key is rebuilt by decode from a slice of the short table each
 * time it is used, and the writer and the reader take their keys from different slices.
 */
package com.ss.android.socialbase.appdownloader;

import android.text.TextUtils;

import org.json.JSONObject;

public class AppInfo {
    /**
     * Each key is a run of entries in this table, read by decode with its own start, end and key;
     * the runs used by fromJson and writeTo lie back to back from entry 0 to entry 118, so
     * changing one run's length shifts every later start and end.
     */
    private static short[] encoded = {1078, 1079, 1060, 1083, 1073, 1079, 1037, 1058, 1086, 1075, 1084, 1057, 1818, 1805,
            1801, 1796, 1847, 1804, 1805, 1822, 1793, 1803, 1805, 1847, 1816, 1796, 1801, 1798, 9991, 10000, 10000,
            9997, 10000, 10045, 9999, 10001, 9989, 478, 471, 480, 463, 467, 478, 465, 480, 459, 454, 463, 474, 3467,
            3484, 3484, 3457, 3484, 3505, 3469, 3457, 3466, 3467, 2202, 2195, 2212, 2187, 2199, 2202, 2197, 2212, 2191,
            2178, 2187, 2206, 7804, 7787, 7787, 7798, 7787, 7750, 7802, 7798, 7805, 7804, 3956, 3939, 3939, 3966, 3939,
            3918, 3964, 3938, 3958, 9888, 9911, 9907, 9918, 9869, 9910, 9911, 9892, 9915, 9905, 9911, 9869, 9890, 9918,
            9907, 9916, 3604, 3605, 3590, 3609, 3603, 3605, 3631, 3584, 3612, 3601, 3614, 3587};

    public String url;
    public String filePath;
    public String mimeType;
    public String name;
    /**
     * -1 is also the value fromJson leaves when the status key is missing, empty or not a number.
     */
    public int status = -1;

    public void writeTo(JSONObject jsonObject) {
        // A null target is ignored rather than raising, so toJsonObject still returns an object.
        if(jsonObject == null) return;
        // A failure in any put silently skips the remaining puts, leaving only the keys written
        // before it.
        try {
            jsonObject.put(decode(59, 71, 2299), name);
            // Status is stored as text, so 3 becomes "3", and fromJson turns it back with
            // Integer.parseInt.
            jsonObject.put(decode(71, 81, 7705), String.valueOf(status));
            jsonObject.put(decode(81, 90, 3857), mimeType);
            jsonObject.put(decode(90, 106, 9938), filePath);
            jsonObject.put(decode(106, 118, 3696), url);
        } catch (Throwable e) {

        }
    }

    public String toJsonString() {
        JSONObject jsonObject = toJsonObject();
        return jsonObject.toString();
    }

    public JSONObject toJsonObject()  {
        JSONObject jsonObject = new JSONObject();
        writeTo(jsonObject);
        return jsonObject;
    }

    public static AppInfo fromJson(String jsonString) {
        // Null or empty input gives null, but any other input gives an instance, even when it is
        // not valid JSON.
        if(TextUtils.isEmpty(jsonString)) return null;
        AppInfo appInfo = new AppInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString with a null fallback leaves the field null when its key is absent.
            appInfo.url = jsonObject.optString(decode(0, 12, 1106), null);
            appInfo.filePath = jsonObject.optString(decode(12, 28, 1896), null);
            appInfo.mimeType = jsonObject.optString(decode(28, 37, 10082), null);
            appInfo.name = jsonObject.optString(decode(37, 49, 447), null);
            // This read has no fallback, so a missing key yields an empty string, which the branch
            // below maps to -1.
            String statusStr = jsonObject.optString(decode(49, 59, 3566));
            if(TextUtils.isEmpty(statusStr)) {
                appInfo.status = -1;
            }
            else {
                // A non-numeric status throws here; the catch then returns the instance with the
                // fields read so far and status still at its default -1.
                appInfo.status = Integer.parseInt(statusStr);
            }
            return appInfo;
        } catch (Throwable e) {
            // Errors are only printed, so callers cannot tell a partial parse from a full one.
            e.printStackTrace();
        }
        return appInfo;
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String decode(int start, int end, int key) {
        // The result has end minus start characters, so decode(0, 12, k) reads entries 0 to 11.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // Each table entry is XORed with the key and cast to char to give one character.
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
