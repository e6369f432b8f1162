package com.ec.union.ad.sdk.common;

import android.util.Log;

import com.ec.union.ecu.spg.tool.LogTool;

/**
 * The ad SDK's log: it prints when debug mode was set, or when LogTool's debug switch is on.
 */
public class LogUtil {
    /**
     * Either this flag or LogTool's switch turns output on, so clearing this alone does not
     * silence the log.
     */
    private static boolean debugMode;

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    /**
     * Null messages are dropped here, before they reach android.util.Log.
     */
    private static boolean enabled(String msg) {
        return msg != null && (debugMode || LogTool.isDebug());
    }

    public static void logD(String msg) {
        if (enabled(msg)) {
            Log.d(LogTool.logTag, msg);
        }
    }

    public static void logI(String msg) {
        if (enabled(msg)) {
            Log.i(LogTool.logTag, msg);
        }
    }

    public static void logE(String msg) {
        if (enabled(msg)) {
            Log.e(LogTool.logTag, msg);
        }
    }
}
