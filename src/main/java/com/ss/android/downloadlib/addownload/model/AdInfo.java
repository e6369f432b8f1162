/*
 * Stores the app details recorded for one download and converts them to and from JSON. fromJson
 * reads each field under a key from decode, and toJson writes under keys decoded from separate
 * ENCODED ranges and XOR keys. The two directions therefore agree only where each pair of keys
 * decodes to the same text. A null input gives null, and any exception while reading discards the
 * whole record.
 */
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.downloadlib.jump.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    private static short[] ENCODED = {268, 293, 270, 278, 271, 269, 270, 256, 261, 296, 261, 7243, 7271, 7234, 7279, 7234,
            2102, 2078, 2083, 2095, 2061, 2106, 2103, 2094, 2110, 6313, 6292, 6309, 6311, 6319, 6309, 6307, 6305, 6282,
            6309, 6313, 6305, 2061, 2081, 2064, 2064, 2094, 2049, 2061, 2053, 3034, 3067, 3032, 3024, 3058, 3023, 3011,
            3013, 3030, 4543, 4500, 4539, 4542, 4535, 4508, 4531, 4543, 4535, 9897, 9872, 9901, 9897, 9889, 9879, 9904,
            9893, 9897, 9908, 6257, 6232, 6259, 6251, 6258, 6256, 6259, 6269, 6264, 6229, 6264, 2560, 2604, 2569, 2596,
            2569, 1722, 1682, 1711, 1699, 1665, 1718, 1723, 1698, 1714, 2366, 2307, 2354, 2352, 2360, 2354, 2356, 2358,
            2333, 2354, 2366, 2358, 9587, 9567, 9582, 9582, 9552, 9599, 9587, 9595, 5207, 5238, 5205, 5213, 5247, 5186,
            5198, 5192, 5211, 3152, 3195, 3156, 3153, 3160, 3187, 3164, 3152, 3160, 1068, 1045, 1064, 1068, 1060, 1042,
            1077, 1056, 1068, 1073};

    /**
     * Volatile, unlike the other fields. The seven-argument constructor leaves it at 0.
     */
    public volatile long extra;
    public long downloadId;
    public long versionCode;
    public long timestamp;
    public String appName;
    public String versionName;
    public String packageName;
    public String logExtra;

    /**
     * A missing string key becomes an empty string through optString, and the numeric fields are
     * read through AppUtils.getJsonLong.
     */
    public static AdInfo fromJson(JSONObject json) {
        AdInfo adInfo = null;
        if (json != null) {
            AdInfo model = new AdInfo();
            try {
                model.downloadId = AppUtils.getJsonLong(json, decode(0, 11, 353));
                model.versionCode = AppUtils.getJsonLong(json, decode(11, 16, 7206));
                model.timestamp = AppUtils.getJsonLong(json, decode(16, 25, 2139));
                model.appName = json.optString(decode(25, 37, 6340));
                model.versionName = json.optString(decode(37, 45, 2144));
                model.packageName = json.optString(decode(45, 54, 2999));
                model.logExtra = json.optString(decode(54, 63, 4562));
                model.extra = AppUtils.getJsonLong(json, decode(63, 73, 9924));
                adInfo = model;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * A failed put is printed, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(decode(73, 84, 6172), downloadId);
            json.put(decode(84, 89, 2669), versionCode);
            json.put(decode(89, 98, 1751), timestamp);
            json.put(decode(98, 110, 2387), appName);
            json.put(decode(110, 118, 9502), versionName);
            json.put(decode(118, 127, 5178), packageName);
            json.put(decode(127, 136, 3133), logExtra);
            json.put(decode(136, 146, 1089), extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public AdInfo(long downloadId, long versionCode, long timestamp, String appName, String versionName, String packageName, String logExtra) {
        this.downloadId = downloadId;
        this.versionCode = versionCode;
        this.timestamp = timestamp;
        this.appName = appName;
        this.versionName = versionName;
        this.packageName = packageName;
        this.logExtra = logExtra;
    }

    public AdInfo() {
    }

    /**
     * Builds a string from ENCODED between the two indices, XOR-ing each value with the key.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (ENCODED[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
