package com.ec.union.ad.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * A plug-in's entry class: it is attached with its init parameters and then receives the
 * application and activity lifecycle.
 */
public interface IECEntry {
    /**
     * The plug-in SDK's name, as the plug-in reports it.
     */
    String getSdkNm();

    String getSdkVer();

    /**
     * Runtime permissions the SDK needs; may be an empty array.
     */
    String[] getSdkPermission();

    /**
     * Gets the plug-in's init JSON; initListener then reports whether the SDK started.
     */
    void attachBaseContext(Context context, JSONObject jsonObject, InitListener initListener);

    void setGameInfo(JSONObject jsonObject);

    void onApplicationCreate();

    void onApplicationTerminate(Context applicationContext);

    void onApplicationLowMemory(Context applicationContext);

    void onApplicationConfigurationChanged(Context applicationContext, Configuration newConfig);

    /**
     * Comes before the per-activity lifecycle calls below.
     */
    void onActivityCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
