/*
 * Stand-in for the umeng analytics SDK's log helper (com.umeng.umsdk:common, not served here).
 * It writes to the Android log while UMConfigure.setLogEnabled(true) is in force.
 */
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public class ULog {
    public static boolean enabled;

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
