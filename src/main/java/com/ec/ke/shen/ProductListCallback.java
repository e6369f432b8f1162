package com.ec.ke.shen;

import android.text.TextUtils;

import com.ec.union.ecu.spg.model.EPProductInfo;
import com.ec.union.ecu.spg.tool.NetTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a data array of product objects into EPProductInfo, keeping array order, for a
 * ProductListListener.
 */
class ProductListCallback implements NetTool.PostCallback {
    private static short[] encoded = new short[]{(short)14978, (short)14981, (short)14992, (short)14981, (short)14980, (short)14978, (short)13187, (short)13199, (short)13188, (short)13189, (short)1774, (short)1776, (short)1764, (short)14732, (short)8883, (short)8886, (short)8867, (short)8886, (short)31783, (short)32160, (short)26240, (short)18702, (short)31606, (short)-24311, (short)26459, (short)21275, (short)6499, (short)10498, (short)10510, (short)10501, (short)10500, (short)10588, (short)1770, (short)1766, (short)1707, (short)1717, (short)1697, (short)1787, (short)-21002, (short)19011, (short)29511, (short)29376, (short)27104, (short)18030, (short)29718, (short)-20887, (short)32560, (short)-21724, (short)5635, (short)9826, (short)9838, (short)9829, (short)9828, (short)9788, (short)13433, (short)13429, (short)13368, (short)13350, (short)13362, (short)13416, (short)-17598, (short)21809, (short)26599, (short)26208, (short)32064, (short)21198, (short)24758, (short)-17719, (short)27536, (short)-16508, (short)675, (short)-24007, (short)29272, (short)29896, (short)30031, (short)28271, (short)16865, (short)29593, (short)-22042, (short)30911, (short)-21333, (short)4492};
    final ProductListListener listener;

    ProductListCallback(ProductListListener c) {
        listener = c;
    }

    @Override
    public void callback(String message) {
        // A null or empty message fails without parsing.
        if(!TextUtils.isEmpty(message)) {
            try {
                JSONObject obj = new JSONObject(message);
                JSONObject header = obj.optJSONObject(decodeString(0, 6, 15089));
                String code = header.optString(decodeString(6, 10, 13280),
                        "");
                String msg = header.optString(decodeString(10, 13, 1667),
                        "");
                // Only one exact code counts as success. Any other code fails, with code and msg
                // in the message.
                if(!TextUtils.isEmpty(code) && code.equals(decodeString(13, 14, 14780))) {
                    JSONArray data = obj.optJSONArray(decodeString(14, 18, 8919));
                    // A missing or empty array is a failure even when the code matches.
                    if(data != null && data.length() > 0) {
                        List<EPProductInfo> products = new ArrayList<>();
                        for(int i = 0; i < data.length(); i++) {
                            // An element that is not a JSON object throws on the cast. The catch
                            // then reports it as a failure, and no partial list is delivered.
                            JSONObject productJson = (JSONObject)data.get(i);
                            EPProductInfo product = new EPProductInfo(productJson);
                            products.add(product);
                        }
                        if(listener != null)
                            listener.onSuccess(products);
                    } else {
                        if(listener != null)
                            listener.onFailure(decodeString(18, 32, 10593) + code
                            + decodeString(32, 38, 1734) + msg);
                    }
                } else {
                    if(listener != null)
                        listener.onFailure(decodeString(38, 54, 9729) + code
                            + decodeString(54, 60, 13397) + msg);
                }
            } catch(Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onFailure(decodeString(60, 71, 12961) + e.getMessage());
            }
        } else {
            if(listener != null)
                listener.onFailure(decodeString(71, 82, 8590));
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
