package com.ec.union.ad.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * One platform ad of one type; created by name and driven by the ad controller.
 */
public interface IECAd {
    /**
     * As Banner shows, show may load by itself before it displays.
     */
    void show(Activity activity, ViewGroup parent, String placementId, JSONObject extrasObj, IECAdListener l);

    void load(Activity activity, ViewGroup parent, String placementId, JSONObject extrasObj, IECAdListener l);

    /**
     * True when a loaded ad can be shown now.
     */
    boolean isReady();

    /**
     * Hides or restores the ad's view; the ad is kept.
     */
    void setVisibility(boolean visible);

    void entryAdScenario(String adScenario);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    /**
     * Releases the platform ad; the other lifecycle calls may do nothing, as in Banner.
     */
    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
