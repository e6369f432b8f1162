package com.ec.ke.shen;

import android.text.TextUtils;

import com.ec.union.ecu.spg.model.DetailedPayInfo;
import com.ec.union.ecu.spg.tool.NetTool;

import org.json.JSONObject;

/**
 * Like JsonObjectCallback, but the data object is wrapped in a DetailedPayInfo for a
 * DetailedPayCallback.
 */
class PayInfoCallback implements NetTool.PostCallback {
    private static short[] encoded = new short[]{(short)8332, (short)8331, (short)8350, (short)8331, (short)8330, (short)8332,
            (short)12156, (short)12144, (short)12155, (short)12154, (short)13653, (short)13643, (short)13663, (short)12324,
            (short)14518, (short)14515, (short)14502, (short)14515, (short)27089, (short)26710, (short)29558, (short)23800, (short)29357,
            (short)18157, (short)3221, (short)15604, (short)15608, (short)15603, (short)15602, (short)15530, (short)15964,
            (short)15952, (short)15901, (short)15875, (short)15895, (short)15949, (short)-17219, (short)23304, (short)25100,
            (short)25483, (short)30891, (short)22309, (short)28283, (short)-17809, (short)1864, (short)14121, (short)14117,
            (short)14126, (short)14127, (short)14199, (short)15955, (short)15967, (short)15890, (short)15884, (short)15896,
            (short)15938, (short)-30105, (short)25620, (short)22210, (short)22341, (short)19557, (short)25579,
            (short)23221, (short)-29023, (short)13190, (short)-24121, (short)29094, (short)30518, (short)30385,
            (short)28049, (short)16927, (short)31553, (short)-20651, (short)4722};
    final DetailedPayCallback listener;

    PayInfoCallback(DetailedPayCallback c) {
        listener = c;
    }

    @Override
    public void callback(String message) {
        // A null or empty message is reported as a failure without parsing.
        if(!TextUtils.isEmpty(message)) {
            try {
                JSONObject obj = new JSONObject(message);
                JSONObject header = obj.optJSONObject(decodeString(0, 6, 8447));
                String code = header.optString(decodeString(6, 10, 12063),
                        "");
                String msg = header.optString(decodeString(10, 13, 13624),
                        "");
                // Only one exact code counts as success. Otherwise the failure message carries
                // code and msg.
                if(!TextUtils.isEmpty(code) && code.equals(decodeString(13, 14, 12308))) {
                    JSONObject data = obj.optJSONObject(decodeString(14, 18, 14546));
                    // Unlike JsonObjectCallback, an empty data object is accepted here. Only a
                    // missing one fails.
                    if(data != null) {
                        // An exception from the DetailedPayInfo constructor or from onSuccess is
                        // caught below and reported through onFailure.
                        DetailedPayInfo info = new DetailedPayInfo(data);
                        if(listener != null)
                            listener.onSuccess(info);
                    } else {
                        if(listener != null)
                            listener.onFailure(decodeString(18, 30, 15511) + code
                            + decodeString(30, 36, 15984) + msg);
                    }
                } else {
                    if(listener != null)
                        listener.onFailure(decodeString(36, 50, 14154) + code
                            + decodeString(50, 56, 15999) + msg);
                }
            } catch(Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onFailure(decodeString(56, 65, 900) + e.getMessage());
            }
        } else {
            if(listener != null)
                listener.onFailure(decodeString(65, 74, 8816));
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
