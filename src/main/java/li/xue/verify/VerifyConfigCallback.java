/*
 * Handles the configuration reply: logs it, marks the configuration as loaded and copies the
 * parsed VerifyConfig fields into the static AppConfig state. When verification is enabled it
 * hands over to IdentifyManager.start with the stored app context and listener; every other
 * outcome hides the loading indicator with argument 0. ServerResultCallback and
 * VerifyResultCallback later read AppConfig.verified, which is set here.
 */
package li.xue.verify;

import org.json.JSONObject;

final class VerifyConfigCallback implements ResultCallback<JSONObject> {
    private static short[] ENCODED = {7510, 7511, 7531, 7516, 7498, 7497, 7510, 7511, 7498, 7516, 7427, 7449};

    @Override
    public void onResult(JSONObject Response) {
        Logger.logDebug(decode(0, 12, 7481) + Response);
        // Set before the null checks, so a null reply or one without data still counts as loaded.
        AppConfig.configLoaded = true;
        if (null != Response) {
            VerifyResponse verifyResponse = GsonHelper.fromJson(Response.toString(), VerifyResponse.class);
            if (null != verifyResponse && null != verifyResponse.data) {
                Logger.logDebug(verifyResponse.toString());
                // Each field is overwritten from the reply, so AppConfig.verified can go from true
                // back to false here, unlike in ServerResultCallback.
                AppConfig.enableVerify = verifyResponse.data.enableVerify;
                AppConfig.verified = verifyResponse.data.verify;
                AppConfig.delaySeconds = verifyResponse.data.refreshInterval;
                AppConfig.serverTime = verifyResponse.data.serverTime;
                AppConfig.age = verifyResponse.data.age;
                // With verification enabled, loading stays visible for the next step, the check
                // request, to hide.
                if (!AppConfig.enableVerify) {
                    IdentifyManager.hideLoading(0);
                } else {
                    // Uses the context and listener held in IdentifyManager's static fields, so
                    // they must be set before this reply arrives.
                    IdentifyManager.start(IdentifyManager.appContext, IdentifyManager.listener);
                }
            } else {
                // A reply without data is handled like disabled verification: loading is hidden
                // and nothing further starts.
                IdentifyManager.hideLoading(0);
            }
        } else {
            IdentifyManager.hideLoading(0);
        }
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
