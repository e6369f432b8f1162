package com.ec.ke.shen;

import android.content.Context;

/**
 * Ut.httpGet/httpPost's client when newEnv is false. It sends the same requests as the newEnv
 * client, through AdLoader, since nothing marks the two environments' requests as different.
 */
public class AdConfigLoader {
    public static OperationResult loadAdConfigDefault(Context context, String url) {
        return AdLoader.requestAd(context, url);
    }

    public static OperationResult loadAdConfigForSlotDefault(Context context, String url, String params) {
        // A null params still gives a POST, with an empty body, in AdLoader.
        return AdLoader.requestAdWithSecondaryDefaults(context, url, params);
    }
}
