package com.ec.union.testad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAd;
import com.ec.union.ad.sdk.platform.IECAdListener;

import org.json.JSONObject;

/**
 * The tests' platform ad; its ad id says what it does: "fails" fails to load, "shows" loads,
 * shows and is closed ("shows twice": shows a second time before it is closed), "silent" never
 * answers.
 */
public class Interstitial implements IECAd {
    @Override
    public void show(Activity activity, ViewGroup parent, String placementId, JSONObject extrasObj, IECAdListener l) {
        // Any id other than "fails" or one starting with "shows" (e.g. "silent") calls no listener
        // method, so the caller never hears back.
        if ("fails".equals(placementId)) {
            l.onAdFailed(new ECAdError(110, "no fill"));
        } else if (placementId.startsWith("shows")) {
            // All events arrive synchronously inside show, in the order ready, show, (show again),
            // dismissed.
            l.onAdReady();
            l.onAdShow();
            if ("shows twice".equals(placementId)) {
                l.onAdShow();
            }
            l.onAdDismissed();
        }
    }

    @Override
    public void load(Activity activity, ViewGroup parent, String placementId, JSONObject extrasObj, IECAdListener l) {
    }

    /**
     * Never ready and load does nothing, so an ad only ever acts through show.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setVisibility(boolean visible) {
    }

    @Override
    public void entryAdScenario(String adScenario) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
