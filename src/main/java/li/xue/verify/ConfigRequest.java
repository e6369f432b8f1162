/*
 * JSON request type that passes every constructor argument straight to the base JsonRequest and
 * adds two fixed header pairs to each request through getExtraHeaders.
 */
package li.xue.verify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class ConfigRequest extends com.identify.bb.http.toolbox.JsonRequest {
    /**
     * Four decode ranges: 0–8 and 8–15 for the first header name and value, 15–21 and 21–22 for
     * the second, the last being a single character.
     */
    private static short[] ENCODED = {781, 785, 796, 777, 795, 786, 783, 784, 6914, 6925, 6919, 6929, 6924, 6922,
            6919, 1661, 1644, 1653, 1610, 1657, 1646, 9613};

    ConfigRequest(int method, String url, JSONObject jsonRequest, ResultCallback callback, ErrorCallback errorCallback) {
        super(method, url, jsonRequest, callback, errorCallback);
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put(decode(0, 8, 893), decode(8, 15, 7011));
        headers.put(decode(15, 21, 1564), decode(21, 22, 9663));
        return headers;
    }

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int offset = 0; offset < end - start; offset++) {
            chars[offset] = (char) (ENCODED[start + offset] ^ key);
        }
        return new String(chars);
    }
}
