/*
 * Handles the check reply: hides loading with argument 0, logs the reply, parses it into
 * CheckResponse and picks one of four outcomes from the payload's state and action type together
 * with AppConfig flags. A non-zero state opens the identify dialog, with the listener for type 1
 * or without it for type 2. A zero state with type 1 posts a delayed handler message, but only
 * while the user is not verified and no callback has been sent. Any other reply is only logged.
 */
package li.xue.verify;

import android.content.Context;

import com.identify.api.IdentifyListener;

import org.json.JSONObject;

/**
 * 验证流程
 */
final class VerifyResultCallback implements ResultCallback<JSONObject> {
    private static short[] ENCODED = {2340, 2341, 2329, 2350, 2360, 2363, 2340, 2341, 2360, 2350, 2417, 2411, 518,
            513, 532, 513, 512, 518, 2682, 2668, 2683, 2601, 2668, 2683, 2683, 2662, 2683, 2611, 9382, 9405, 9380, 9380,
            2459, 2437, 2449, 8676, 8683, 8688, 8689, 8694, 8610, 8689, 8682, 8685, 8693, 8700, 4090, 4092, 4080, 4088,
            4019, 4019};
    /**
     * Passed to both dialog calls.
     */
    final Context context;
    /**
     * Only the type 1 dialog branch receives it.
     */
    final IdentifyListener listener;

    @Override
    public void onResult(JSONObject response) {
        // Runs before parsing, so the indicator clears even when the reply is null or has no data.
        IdentifyManager.hideLoading(0);
        Logger.logDebug(decode(0, 12, 2379) + response);
        if (null != response) {
            CheckResponse identifyResponse = GsonHelper.fromJson(response.toString(), CheckResponse.class);
            // Without data, the method logs one field of a nested object from the raw JSON, or a
            // fixed text if that object is absent, and returns.
            if (null == identifyResponse.data) {
                JSONObject jsonObj = response.optJSONObject(decode(12, 18, 629));
                Logger.logDebug(decode(18, 28, 2569)
                        + (null == jsonObj ? decode(28, 32, 9416) : jsonObj.optString(decode(32, 35, 2550))));
                return;
            }
            // Both non-zero-state cases are tested before the zero-state case; for example, state
            // 3 with type 2 takes the second branch, and state 0 with type 1 can only reach the
            // third.
            if (0 != identifyResponse.data.state && 1 == identifyResponse.data.action.type) {
                IdentifyDialogs.startIdentify(context, listener, identifyResponse.data.action.message, identifyResponse.data.action.extra);
            } else if (0 != identifyResponse.data.state && 2 == identifyResponse.data.action.type) {
                IdentifyDialogs.startIdentifyWithoutListener(context, identifyResponse.data.action.message, identifyResponse.data.action.detail, identifyResponse.data.action.extra);
            } else if (!AppConfig.verified && 0 == identifyResponse.data.state && 1 == identifyResponse.data.action.type && !AppConfig.callbackSent) {
                Logger.logDebug(decode(35, 46, 8578));
                // Posts MSG_SHOW_DIALOG to IdentifyManager's handler with a 100 ms delay instead
                // of acting here.
                IdentifyManager.handler.sendEmptyMessageDelayed(IdentifyManager.MSG_SHOW_DIALOG, 100L);
            } else {
                Logger.logDebug(decode(46, 52, 3997));
            }
        }
    }

    VerifyResultCallback(Context context, IdentifyListener listener) {
        this.context = context;
        this.listener = listener;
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
