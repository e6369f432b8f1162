package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ec.ke.shen.AdConfigManager;
import com.ec.ke.shen.CodeInfo;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ec.union.ecu.spg.tool.EPTool;
import com.ec.union.ecu.spg.tool.PermissionTool;

import org.json.JSONObject;

/**
 * The ad side of ECUnionSDK's hooks: at attach it reads the settings and attaches the plug-in
 * entries they name; the other hooks go to the entries through ECAdEntryMgr.
 */
public class ECAdEntry {
    /**
     * The permission request in progress; the activity's permission and activity results go to it.
     */
    private static PermissionTool permissionTool;

    /**
     * Order matters: Ut gets the context first, then the settings load, then entries attach with
     * their payloads.
     */
    public static void attachBaseContext(Application application) {
        Ut.setContext(application);
        AdConfigManager.getInstance().init(application);
        CodeInfo settings = AdConfigManager.getInstance().getSettings();
        // With no settings, null payloads are passed on.
        ECAdEntryMgr.initEntries(application, settings == null ? null : settings.getPayloads());
    }

    public static void onApplicationCreate(Application application) {
        ECAdEntryMgr.dispatchApplicationCreate();
    }

    public static void onApplicationTerminate(Context context) {
        ECAdEntryMgr.dispatchApplicationTerminate(context);
    }

    public static void onApplicationConfigurationChanged(Context context, Configuration newConfig) {
        ECAdEntryMgr.dispatchApplicationConfigurationChanged(context, newConfig);
    }

    public static void onApplicationLowMemory(Context context) {
        ECAdEntryMgr.dispatchApplicationLowMemory(context);
    }

    public static void onActivityCreate(Activity activity) {
        ECAdEntryMgr.dispatchActivityCreate(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The pending permission request sees the result before the entries do; both always get
        // it.
        if (permissionTool != null) {
            permissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Entries receive every permission result, whether or not a request from here is pending.
        ECAdEntryMgr.dispatchRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to the pending request first, then to the entries, as with
        // permissions.
        if (permissionTool != null) {
            permissionTool.onActivityResult(requestCode, resultCode, data);
        }
        ECAdEntryMgr.dispatchActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ECAdEntryMgr.dispatchConfigurationChanged(activity, newConfig);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        ECAdEntryMgr.dispatchNewIntent(activity, intent);
    }

    public static void onStart(Activity activity) {
        ECAdEntryMgr.dispatchStart(activity);
    }

    public static void onResume(Activity activity) {
        ECAdEntryMgr.dispatchResume(activity);
    }

    public static void onPause(Activity activity) {
        ECAdEntryMgr.dispatchPause(activity);
    }

    public static void onStop(Activity activity) {
        ECAdEntryMgr.dispatchStop(activity);
    }

    public static void onRestart(Activity activity) {
        ECAdEntryMgr.dispatchRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        ECAdEntryMgr.dispatchDestroy(activity);
    }

    public static void setGameInfo(JSONObject gameInfo) {
        ECAdEntryMgr.dispatchGameInfo(gameInfo);
    }

    /**
     * The channel named in the manifest's meta-data ("" when none).
     */
    public static String getChannelId() {
        // Reads Ut's context, so attachBaseContext must have run first.
        return EPTool.getChannelId(Ut.getContext());
    }

    /**
     * Asks for the permissions the attached entries declare; the listener hears whether all are
     * granted.
     */
    public static void requestPermission(Activity activity, PermissionTool.OnApplyPermissionListener listener) {
        // Each call replaces the previous tool, so only the latest request hears later results.
        // The permissions come from the attached entries, so entries must be attached first.
        permissionTool = new PermissionTool(activity, ECAdEntryMgr.getPermissions());
        permissionTool.setOnApplyPermissionListener(listener);
        // Results come back through onRequestPermissionsResult and onActivityResult above, which
        // the host activity must forward.
        permissionTool.applyPermissions();
    }
}
