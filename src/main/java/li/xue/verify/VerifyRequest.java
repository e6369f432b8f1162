package li.xue.verify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request for the verify endpoint. Its only change to the base request is the fixed header pair
 * returned by getExtraHeaders().
 */
final class VerifyRequest extends com.identify.bb.http.toolbox.JsonRequest {
    private static short[] ENCODED = {1527, 1515, 1510, 1523, 1505, 1512, 1525, 1514, 2579, 2588, 2582, 2560, 2589,
            2587, 2582, 701, 684, 693, 650, 697, 686, 9527};

    VerifyRequest(int method, String url, JSONObject jsonRequest, ResultCallback callback, ErrorCallback errorCallback) {
        super(method, url, jsonRequest, callback, errorCallback);
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put(decode(0, 8, 1415), decode(8, 15, 2674));
        headers.put(decode(15, 21, 732), decode(21, 22, 9477));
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
