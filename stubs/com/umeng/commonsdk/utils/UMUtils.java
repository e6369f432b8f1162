/*
 * Stand-in for the umeng analytics SDK's app facts (com.umeng.umsdk:common, not served here).
 * Appkey, channel and device id are the ones UMConfigure keeps; none is there before init.
 */
package com.umeng.commonsdk.utils;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class UMUtils {
    public static String getUMId(Context context) {
        return UMConfigure.prefs(context).getString(UMConfigure.KEY_UMID, null);
    }

    public static String getAppkey(Context context) {
        return UMConfigure.prefs(context).getString(UMConfigure.KEY_APPKEY, null);
    }

    public static String getChannel(Context context) {
        return UMConfigure.prefs(context).getString(UMConfigure.KEY_CHANNEL, null);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
