package com.ss.android.socialbase.appdownloader.environment;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether the app runs as a debuggable build (errors are then rethrown, not only reported).
 */
public class DeviceSafetyChecker {
    /**
     * Null until a non-null context is seen, then kept for the life of the process.
     */
    private static Boolean debuggable;

    /** Reads the flag once, off the caller's path (the configurator runs it on its pool). */
    public static void evaluate(Context context) {
        isDebuggable(context);
    }

    public static boolean isDebuggable(Context context) {
        // A null context before the first read gives false without caching, so a later call can
        // still read the flag.
        if (debuggable == null && context != null) {
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable != null && debuggable;
    }
}
