/*
 * Stand-in for the umeng analytics SDK's set-up entry (com.umeng.umsdk:common, not served here).
 * preInit keeps appkey and channel, init also makes this install's device id; nothing is sent.
 * The device has no OAID service, so getOaid answers null.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.commonsdk.statistics.common.ULog;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final String KEY_APPKEY = "appkey";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_UMID = "umid";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
    }

    public static void setLogEnabled(boolean enabled) {
        ULog.enabled = enabled;
    }

    public static void preInit(Context context, String appkey, String channel) {
        prefs(context).edit().putString(KEY_APPKEY, appkey).putString(KEY_CHANNEL, channel).commit();
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        preInit(context, appkey, channel);
        if (!prefs(context).contains(KEY_UMID)) {
            prefs(context).edit().putString(KEY_UMID, UUID.randomUUID().toString()).commit();
        }
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        listener.onGetOaid(null);
    }
}
