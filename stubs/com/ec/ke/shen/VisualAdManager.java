// Stand-in for the ad SDK's visibility tracker behind Ut.initVisual/startVisual/stopVisual (an ad
// service, not rebuilt): it tracks nothing and only logs the calls.
package com.ec.ke.shen;

import android.content.Context;

import com.ec.union.ad.sdk.common.LogUtil;
import com.ec.union.ad.sdk.platform.IECVisualListener;

import org.json.JSONObject;

public class VisualAdManager {
    /**
     * Listener never called, unlike the real tracker.
     */
    public static void request(Context context, String key, JSONObject params, String adType, IECVisualListener listener) {
        LogUtil.logD("visual request " + key + " " + adType);
    }

    public static void show(String key) {
        LogUtil.logD("visual show " + key);
    }

    public static void dismiss(String key) {
        LogUtil.logD("visual dismiss " + key);
    }
}
