package com.ss.android.socialbase.downloader.logger;

import android.util.Log;

/**
 * The download engine's log. Messages go to android.util.Log when their level (Log.VERBOSE to
 * Log.ERROR) is at or above the level set with setLogLevel; warnings and errors by default.
 */
public class DownloadLogger {
    private static final String TAG = "Downloader";
    /**
     * Volatile, so a level set on one thread takes effect at once for logging on every other
     * thread. Warnings and errors pass by default.
     */
    private static volatile int logLevel = Log.WARN;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static boolean isDebugEnabled() {
        // Android's levels rise from VERBOSE to ERROR, so debug output is on only when the
        // threshold is DEBUG or VERBOSE.
        return logLevel <= Log.DEBUG;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    /** Notes a download id, e.g. when a caller asks the engine to report on that task. */
    public static void logTask(int downloadId) {
        debug(TAG, "task " + downloadId);
    }

    private static void print(int level, String tag, String msg, Throwable t) {
        // A dropped message is never formatted, so it costs no stack-trace text.
        if (level < logLevel) {
            return;
        }
        String text = msg == null ? "" : msg;
        if (t != null) {
            text += '\n' + Log.getStackTraceString(t);
        }
        // A null tag falls back to the class tag.
        Log.println(level, tag == null ? TAG : tag, text);
    }
}
