package com.ec.union.testad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ec.union.ad.sdk.platform.BaseEntry;
import com.ec.union.ad.sdk.platform.InitListener;

import org.json.JSONObject;

/**
 * The tests' plug-in entry "testad": its init succeeds, and it writes the activity hooks and the
 * low-memory hook it gets into hooks. Its ads are Interstitial and Splash beside it.
 */
public class Entry extends BaseEntry {
    /**
     * Static and never cleared here, so it holds the hooks of every instance so far,
     * FailingEntry's included.
     */
    public static final StringBuilder hooks = new StringBuilder();

    public Entry() {
        // Every hook record starts with sdkNm, so FailingEntry's records read "testfail:".
        sdkNm = "testad";
        sdkVer = "1";
    }

    @Override
    public void attachBaseContext(Context context, JSONObject jsonObject, InitListener initListener) {
        super.attachBaseContext(context, jsonObject, initListener);
        // Success is reported synchronously, within attachBaseContext, after the base class has
        // had the context.
        initListener.onSuccess();
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Each record ends in a space, e.g. "testad:create testad:resume ".
        hooks.append(sdkNm).append(":create ");
    }

    @Override
    public void onResume(Activity activity) {
        hooks.append(sdkNm).append(":resume ");
    }

    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onApplicationTerminate(Context applicationContext) {
    }

    @Override
    public void onApplicationLowMemory(Context applicationContext) {
        hooks.append(sdkNm).append(":lowmemory ");
    }

    @Override
    public void onApplicationConfigurationChanged(Context applicationContext, Configuration newConfig) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
