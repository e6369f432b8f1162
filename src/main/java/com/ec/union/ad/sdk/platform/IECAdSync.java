package com.ec.union.ad.sdk.platform;

import android.app.Activity;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.Map;

/**
 * Implemented by platform ads that can load and show in one call.
 */
public interface IECAdSync {
    /**
     * Replaces a load followed by a show; l receives the events of both.
     */
    void loadAndShow(Activity activity, ViewGroup parent, String placementId, JSONObject extrasObj,
                     IECAdListener l, Map<String, String> loadParams);
}
