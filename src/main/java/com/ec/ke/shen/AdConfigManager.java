/*
 * Holds one shared ad configuration and a few stored values. init reads two asset texts. It parses
 * the first as JSON into a config id and a CodeInfo bean, and passes the second through
 * Ut.decry_RC4_string before mapping it to an AdConfigResult strategy. The three getters return
 * null until the matching parse succeeds. The save and get methods hand a counter, a timestamp and
 * a string to Ut under pairs of names that decodeString rebuilds from one shared short array.
 */
package com.ec.ke.shen;

import android.content.Context;

import com.ec.union.ad.sdk.Ut;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

    /**
     * The methods read this array in back-to-back slices covering indexes 0 to 104, each slice
     * with its own key, so editing one entry changes exactly one name and inserting or removing
     * entries shifts every later slice.
     */
    private static short[] encodedChars = {9419, 9422, 9449, 9419, 9417, 9410, 9423, 3164, 3167, 3155, 3193, 3158, 7002, 7007, 7032, 7002, 7000, 6995, 7006, 4687, 4684, 4688, 4701, 4687, 4692, 4712, 4693,
            4689, 4697, 4691, 4681, 4680, 4721, 4687, 1271, 1266, 1237, 1271, 1269, 1278, 1267, 2147, 2144, 2156, 2118, 2153, 2140, 2158, 2169, 2154, 2139, 2146, 9875, 9878, 9905, 9875, 9873, 9882,
            9879, 7976, 7979, 7975, 7949, 7970, 5618, 5623, 5584, 5618, 5616, 5627, 5622, 2332, 2335, 2323, 2361, 2326, 2339, 2321, 2310, 2325, 2340, 2333, 5348, 5345, 5318, 5348, 5350, 5357, 5344,
            6145, 6146, 6174, 6163, 6145, 6170, 6182, 6171, 6175, 6167, 6173, 6151, 6150, 6207, 6145};

    /**
     * Zero and negative counts return before anything is written, so saveCounter(ctx, 0) leaves
     * the stored count as it was while saveCounter(ctx, 3) passes 3 on; saveTimestamp has no such
     * guard.
     */
    public void saveCounter(Context context, int i) {
        if (i <= 0) {
            return;
        }
        Ut.setIntParam(context, decodeString(12, 19, 6971), decodeString(19, 34, 4668), i, 1);
    }

    public void saveTimestamp(Context context, long j) {
        Ut.setLongParam(context, decodeString(34, 41, 1174), decodeString(41, 52, 2063), j, 1);
    }

    private String configId;
    private CodeInfo settings;
    private AdConfigResult strategy;

    /**
     * Created lazily by getInstance; nothing else in the class assigns it.
     */
    private static AdConfigManager instance;

    public String getConfigId() {
        return configId;
    }

    /**
     * The database is created before any parsing. Failures in parseConfig or loadStrategy are
     * caught and printed, so a bad asset leaves its fields as they were (null on the first call)
     * instead of aborting init.
     */
    public void init(Context context) {
        EntryStore.createDatabase(context);
        String str = Ut.getStringFromAssets(context, Constants.keyF);
        String adConfig = Ut.decry_RC4_string(Ut.getStringFromAssets(context, Constants.keyG));
        parseConfig(str);
        loadStrategy(adConfig);
    }

    /**
     * Falls back to an empty string when nothing is stored under this name pair.
     */
    public String getStoredConfig(Context context) {
        return Ut.getStringParam(context, decodeString(0, 7, 9386), decodeString(7, 12, 3120), "", 1);
    }

    /**
     * Falls back to 0 when nothing is stored.
     */
    public int getStoredCount(Context context) {
        return Ut.getIntParam(context, decodeString(82, 89, 5253), decodeString(89, 104, 6258), 0, 1);
    }

    private void loadStrategy(String str) {
        if (Ut.isStringEmpty(str)) {
            return;
        }
        try {
            setStrategy(Ut.toBean(str, AdConfigResult.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The config id comes from optString, so a missing key gives an empty string rather than an
     * error. Both setters run only after the JSONObject is built and toBean returns, so a
     * JSONException leaves both fields unchanged.
     */
    private void parseConfig(String str) {
        if (Ut.isStringEmpty(str)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            String configId = jsonObject.optString(Constants.keyD);
            CodeInfo settings = Ut.toBean(str, CodeInfo.class);
            setConfigId(configId);
            setSettings(settings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setConfigId(String configId) {
        this.configId = configId;
    }

    private void setSettings(CodeInfo settings) {
        this.settings = settings;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    public CodeInfo getSettings() {
        return settings;
    }

    public AdConfigResult getStrategy() {
        return strategy;
    }

    private void setStrategy(AdConfigResult strategy) {
        this.strategy = strategy;
    }

    /**
     * Falls back to 0L when nothing is stored.
     */
    public long getTimestamp(Context context) {
        return Ut.getLongParam(context, decodeString(64, 71, 5523), decodeString(71, 82, 2416), 0L, 1);
    }

    public void saveString(Context context, String s) {
        Ut.setStringParam(context, decodeString(52, 59, 9970), decodeString(59, 64, 8004), s, 1);
    }

    // XOR-decodes the slice [i, i1) of encodedChars with the given key
    private static String decodeString(int i, int i1, int key) {
        // The result has i1 - i characters: (0, 7) yields 7. Bounds with i1 < i throw
        // NegativeArraySizeException, and bounds past the array end throw
        // ArrayIndexOutOfBoundsException.
        char[] ret = new char[i1 - i];
        for (int j = 0; j < i1 - i; j++) {
            ret[j] = (char) (AdConfigManager.encodedChars[i + j] ^ key);
        }
        return new String(ret);
    }
}
