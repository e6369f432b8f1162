/*
 * Handles the JSON reply to the server request: logs it, parses it into ServerResponse with
 * GsonHelper, sets the shared AppConfig.verified flag on success and passes the ServerData
 * payload, or null, to the IdentifyCallback given at construction. Both the null and non-null
 * branches call that callback.
 */
package li.xue.verify;

import org.json.JSONObject;

/**
 * 服务器流程
 */
final class ServerResultCallback implements ResultCallback<JSONObject> {
    private static short[] ENCODED = {7745, 7744, 7804, 7755, 7773, 7774, 7745, 7744, 7773, 7755, 7700, 7694, 3298,
            3317, 3300, 3242, 3248};
    /**
     * Receiver of the parsed payload, set once in the constructor.
     */
    final IdentifyCallback callback;

    @Override
    public void onResult(JSONObject Response) {
        Logger.logDebug(decode(0, 12, 7726) + Response);
        if (null != Response) {
            ServerResponse serverResponse = GsonHelper.fromJson(Response.toString(), ServerResponse.class);
            // All three checks must pass: data present, ret 0 and age at least 0; ret 0 with age
            // -1 leaves the flag untouched, and this method never sets it back to false.
            if (null != serverResponse.data && 0 == serverResponse.data.ret && serverResponse.data.age >= 0) {
                AppConfig.verified = true;
            }
            // The conditional boxes ret, so a missing payload logs as null.
            Logger.logDebug(decode(12, 17, 3216) + (null == serverResponse.data ? null : serverResponse.data.ret));
            // The payload is passed on whether or not it met the success check.
            callback.onResult(serverResponse.data);
        } else {
            callback.onResult(null);
        }
    }

    ServerResultCallback(IdentifyCallback callback) {
        this.callback = callback;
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
