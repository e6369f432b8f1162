package com.efs.sdk.base.core.util;

/**
 * The reporter's log, written to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    /**
     * There is no level filter here: every call reaches android.util.Log, whatever the build.
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        android.util.Log.w(tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        // The empty message still logs the throwable's stack trace under the tag.
        android.util.Log.e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
