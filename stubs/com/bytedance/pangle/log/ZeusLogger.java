/*
 * Stand-in for the plug-in framework's logger (the framework core is outside this project);
 * writes to android.util.Log. Debug output is off.
 */
package com.bytedance.pangle.log;

import android.util.Log;

public class ZeusLogger {
    public static boolean isDebug() {
        return false;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
