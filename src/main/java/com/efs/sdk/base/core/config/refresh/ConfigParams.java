/*
 * Holds the remote-config values this SDK works from: a switch state, a server host, a request
 * interval, per-key weights and the raw key/value map. create() builds an instance whose default
 * host depends on whether the global environment is international. update() then overwrites those
 * fields from a freshly fetched parameter map. Nothing here is synchronized, and update() swaps
 * the weights and rawParams references wholesale rather than editing them in place.
 */
package com.efs.sdk.base.core.config.refresh;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.efs.sdk.base.core.controller.ControllerCenter;

import java.util.HashMap;
import java.util.Map;

public final class ConfigParams {
    private static short[] encodedChars = {164, 184, 184, 188, 191, 246, 227, 227, 2388, 2371, 2371, 2397, 2398, 2390, 2335, 2372,
            2396, 2388, 2399, 2390, 2335, 2386, 2398, 2396, 7824, 7815, 7815, 7833, 7834, 7826, 7834, 7814, 7899, 7808,
            7832, 7824, 7835, 7826, 7899, 7830, 7834, 7832, 6066, 6053, 6053, 6075, 6072, 6064, 6137, 6050, 6074, 6066,
            6073, 6064, 6137, 6068, 6072, 6074, 5312, 5318, 5331, 5314, 5368, 5328, 5318, 5342, 6768, 6774, 6755, 6770,
            6728, 6752, 6774, 6766, 5609, 5615, 5626, 5611, 5585, 5625, 5615, 5623, 5585, 5606, 5626, 5626, 5630, 5629,
            7824, 7830, 7811, 7826, 7848, 7808, 7830, 7822, 7848, 7839, 7811, 7811, 7815, 7812, 5244, 5216, 5216, 5220,
            5223, 5166, 5179, 5179, 8478, 8475, 8463, 8458, 8479, 8462, 8482, 8453, 8479, 8462, 8477, 8458, 8455, 2017,
            2020, 2032, 2037, 2016, 2033, 2013, 2042, 2016, 2033, 2018, 2037, 2040, 3038, 3035, 3022, 3035, 3045, 3017,
            3035, 3031, 3018, 3030, 3027, 3028, 3037, 3045, 3016, 3035, 3022, 3039, 3045, 6969, 6966, 6963, 6970, 6912,
            6956, 6974, 6962, 6959, 6963, 6966, 6961, 6968, 6912, 6957, 6974, 6955, 6970, 6912, 6579, 6575, 6575, 6571,
            6625, 6644, 6644};
    /**
     * Rebuilds a string from encodedChars by XOR-ing each entry in the half-open range start to
     * end with key and keeping the low 16 bits as a char, so the result has end minus start
     * characters.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
    public int priority = -1;
    String switchState = decode(0,8,204);
    String host = decode(8,24,2353);
    long interval = 480;                                // 请求间隔时间
    private Boolean cachedFlag = null;
    public Map<String, Double> weights = new HashMap<>();
    public Map<String, String> rawParams = new HashMap<>();

    void update(@NonNull Map<String, String> params){
        // The host changes only when the key is present and its value is non-empty, otherwise the
        // default picked in create() or the last update survives.
        if (params.containsKey(decode(58,66,5287))) {
            String h = params.get(decode(66,74,6679));
            if (!TextUtils.isEmpty(h)) {
                host = h;
            }
        }
        if (params.containsKey(decode(74,88,5518))) {
            String s = params.get(decode(88,102,7927));
            if (!TextUtils.isEmpty(s)) {
                // Boolean.parseBoolean is true only for "true" in any case, so any other non-empty
                // text, such as "yes" or "1", selects the second decoded value.
                switchState = Boolean.parseBoolean(s) ? decode(102,110,5140) : decode(174,181,6619);
            }
        }
        // A value that is not a valid long, such as "8m", throws NumberFormatException, which is
        // caught and printed, leaving interval at its previous value.
        try {
            if (params.containsKey(decode(110,123,8555))) {
                String i = params.get(decode(123,136,1940));
                if (!TextUtils.isEmpty(i)) {
                    interval = Long.parseLong(i);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Weights are rebuilt from scratch on each update, so a key absent from this map drops out
        // of weights instead of lingering from an earlier update.
        Map<String, Double> newW = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith(decode(136,155,3002)) || entry.getKey().startsWith(decode(155,174,7007))) {
                // replace removes every occurrence of either prefix, not just the leading one, so
                // a prefix repeated inside the key is stripped too.
                String p = entry.getKey().replace(decode(136,155,3002), "").replace(decode(155,174,7007), "");
                String wS = entry.getValue();
                double wD;
                try {
                    wD = Double.parseDouble(wS);
                } catch (Throwable throwable) {
                    // Any unparsable value falls back to a weight of 100, including a null value,
                    // for which parseDouble throws.
                    wD = 100;
                }
                newW.put(p, wD);
            }
        }
        weights = newW;
        // Keeps a reference to the caller's map, so later changes the caller makes to that map
        // show through rawParams.
        rawParams = params;
    }

    private ConfigParams() {
    }

    /**
     * Only the host is set here; switchState and interval keep their field initializers until
     * update() runs.
     */
    static ConfigParams create(){
        ConfigParams p = new ConfigParams();
        if (ControllerCenter.getGlobalEnvStruct().isIntl()){
            p.host = decode(24,42,7925);
        }else {
            p.host = decode(42,58,6103);
        }
        return p;
    }
}
