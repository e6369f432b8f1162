package com.ec.ke.shen;

import android.text.TextUtils;

import com.ec.union.ecu.spg.tool.NetTool;

import org.json.JSONObject;

/**
 * Expects a JSON object with a header object (carrying code and msg) and a data object. It reports
 * the data object to a JsonCallback.
 */
class JsonObjectCallback implements NetTool.PostCallback {
    private static short[] encoded = new short[]{(short)13207, (short)13200, (short)13189, (short)13200, (short)13201, (short)13207, (short)14402, (short)14414, (short)14405, (short)14404, (short)12461, (short)12467, (short)12455, (short)971, (short)12047, (short)12042, (short)12063, (short)12042, (short)17053, (short)26892, (short)30098, (short)17184, (short)26730, (short)23594, (short)5714, (short)9779, (short)9791, (short)9780, (short)9781, (short)9837, (short)11140, (short)11144, (short)11205, (short)11227, (short)11215, (short)11157, (short)1001, (short)997, (short)1006, (short)1007, (short)951, (short)9939, (short)9951, (short)9874, (short)9868, (short)9880, (short)9922, (short)-28865, (short)24908, (short)25105, (short)18816, (short)21790, (short)25516, (short)24557, (short)-29703, (short)14046, (short)-32287, (short)20864, (short)26267, (short)19722, (short)20884, (short)26406, (short)23399, (short)-28813};
    final JsonCallback listener;

    JsonObjectCallback(JsonCallback c) {
        listener = c;
    }

    @Override
    public void callback(String message) {
        // A null or empty message goes straight to onFailure.
        if(!TextUtils.isEmpty(message)) {
            try {
                // A parse error lands in the catch below, and so does an exception thrown by
                // onSuccess. In that case the listener can get onFailure after onSuccess.
                JSONObject obj = new JSONObject(message);
                JSONObject header = obj.optJSONObject(decodeString(0, 6, 13284));
                String code = header.optString(decodeString(6, 10, 14369),
                        "");
                String msg = header.optString(decodeString(10, 13, 12480),
                        "");
                // Only one exact code counts as success. Any other code, including an empty one,
                // fails with the code and msg.
                if(!TextUtils.isEmpty(code) && code.equals(decodeString(13, 14, 1019))) {
                    JSONObject data = obj.optJSONObject(decodeString(14, 18, 12139));
                    // A data object that is present but empty is treated as a failure even when
                    // the code matches.
                    if(data != null && data.length() > 0) {
                        if(listener != null)
                            listener.onSuccess(data);
                    } else {
                        if(listener != null)
                            listener.onFailure(decodeString(18, 30, 9808) + code
                                + decodeString(30, 36, 11176) + msg);
                    }
                } else {
                    if(listener != null)
                        listener.onFailure(decodeString(36, 41, 906) + code
                            + decodeString(41, 47, 9983) + msg);
                }
            } catch(Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onFailure(decodeString(47, 56, 1756) + e.getMessage());
            }
        } else {
            if(listener != null)
                listener.onFailure(decodeString(56, 64, 598));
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
