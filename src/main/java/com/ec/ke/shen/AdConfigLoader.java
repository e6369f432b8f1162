package com.ec.ke.shen;

import android.content.Context;

/**
 * Ut.httpGet/httpPost's client when newEnv is false. Nothing in the first commit tells the two
 * environments' requests apart, so both go through AdLoader.
 */
public class AdConfigLoader {
    public static OperationResult loadAdConfigDefault(Context context, String url) {
        return AdLoader.requestAd(context, url);
    }

    public static OperationResult loadAdConfigForSlotDefault(Context context, String url, String params) {
        return AdLoader.requestAdWithSecondaryDefaults(context, url, params);
    }
}
