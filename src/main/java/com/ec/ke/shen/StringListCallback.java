package com.ec.ke.shen;

import android.text.TextUtils;

import com.ec.union.ecu.spg.tool.NetTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gathers the non-empty strings from a data array and passes them to a LoadCallback.
 */
class StringListCallback implements NetTool.PostCallback {
    private static short[] encoded = new short[]{(short)15371, (short)15372, (short)15385, (short)15372, (short)15373, (short)15371, (short)11460, (short)11464, (short)11459, (short)11458, (short)13299, (short)13293, (short)13305, (short)13222, (short)10717, (short)10712, (short)10701, (short)10712, (short)20466, (short)17575, (short)25817, (short)-16730, (short)30964, (short)19636, (short)1740, (short)13997, (short)13985, (short)13994, (short)13995, (short)14067, (short)9420, (short)9408, (short)9357, (short)9363, (short)9351, (short)9437, (short)14743, (short)14747, (short)14736, (short)14737, (short)14793, (short)1148, (short)1136, (short)1085, (short)1059, (short)1079, (short)1133, (short)-18661, (short)22888, (short)28585, (short)23962, (short)18169, (short)28953, (short)24215, (short)26569, (short)-19491, (short)3834, (short)-22737, (short)30542, (short)30153, (short)18426, (short)23705, (short)27513, (short)17655, (short)32169, (short)-22083};
    final LoadCallback listener;

    StringListCallback(LoadCallback c) {
        listener = c;
    }

    @Override
    public void callback(String message) {
        // A null or empty message fails without parsing.
        if(!TextUtils.isEmpty(message)) {
            try {
                JSONObject obj = new JSONObject(message);
                JSONObject header = obj.optJSONObject(decodeString(0, 6, 15480));
                String code = header.optString(decodeString(6, 10, 11431),
                        "");
                String msg = header.optString(decodeString(10, 13, 13214),
                        "");
                // Only one exact code counts as success. Any other code fails, with code and msg
                // in the message.
                if(!TextUtils.isEmpty(code) && code.equals(decodeString(13, 14, 13206))) {
                    JSONArray data = obj.optJSONArray(decodeString(14, 18, 10681));
                    // The list is filled before the success check, so a missing array simply
                    // leaves it empty.
                    ArrayList<String> imColonies = new ArrayList<>();
                    if(data != null) {
                        for(int i = 0; i < data.length(); i++) {
                            String colony = data.optString(i);
                            // Empty entries are dropped rather than passed to the listener.
                            if(!TextUtils.isEmpty(colony)) {
                                imColonies.add(colony);
                            }
                        }
                    }
                    // If no non-empty string remains, the result is a failure even though the code
                    // matched.
                    if(imColonies.size() > 0) {
                        if(listener != null)
                            listener.onSuccess(imColonies);
                    } else {
                        if(listener != null)
                            listener.onFailure(decodeString(18, 30, 14030) + code
                            + decodeString(30, 36, 9440) + msg);
                    }
                } else {
                    if(listener != null)
                        listener.onFailure(decodeString(36, 41, 14836) + code
                            + decodeString(41, 47, 1104) + msg);
                }
            } catch(Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onFailure(decodeString(47, 57, 16120) + e.getMessage());
            }
        } else {
            if(listener != null)
                listener.onFailure(decodeString(57, 66, 9368));
        }
    }

    /**
     * Returns characters i to j-1 of encoded, each XORed with mask.
     */
    private static String decodeString(int i, int j, int mask) {
        char[] chars = new char[j - i];
        for(int x = 0; x < j - i; x++) {
            chars[x] = (char)(encoded[i + x] ^ mask);
        }
        return new String(chars);
    }
}
