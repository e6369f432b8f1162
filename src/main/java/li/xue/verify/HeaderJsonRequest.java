/*
 * JSON request that adds two fixed headers to every call; IdentifyManager.sendRequest uses it to
 * post the identity request. The header names and values are decoded again on each getExtraHeaders
 * call.
 */
package li.xue.verify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class HeaderJsonRequest extends com.identify.bb.http.toolbox.JsonRequest {
    private static short[] encoded = {8687, 8691, 8702, 8683, 8697, 8688, 8685, 8690, 8000, 8015, 8005, 8019, 8014, 8008,
            8005, 7292, 7277, 7284, 7243, 7288, 7279, 7552};

    @Override
    public Map<String, String> getExtraHeaders() {
        Map<String, String> hashMap = new HashMap<>();
        // Slices 0–8 and 8–15 give the first name and value, and 15–21 and 21–22 the second; every
        // slice must stay inside the 22-entry table.
        hashMap.put(decode(0, 8, 8607), decode(8, 15, 7969));
        hashMap.put(decode(15, 21, 7197), decode(21, 22, 7602));
        return hashMap;
    }

    HeaderJsonRequest(int method, String url, JSONObject jsonRequest, ResultCallback callback, ErrorCallback errorCallback) {
        super(method, url, jsonRequest, callback, errorCallback);
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
