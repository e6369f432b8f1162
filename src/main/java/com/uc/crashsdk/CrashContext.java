package com.uc.crashsdk;

import com.uc.crashsdk.transport.CrashStatsManager;

/**
 * What the crash SDK knows of the app's screens: the activity in front, which
 * ActivityStateTracker keeps (empty while none is).
 */
final class CrashContext {
    /**
     * Volatile, so a new activity name is seen at once by whichever thread collects the runtime
     * info.
     */
    static volatile String foregroundActivityName = "";

    /** The runtime info carries the activity in front, so it is collected again. */
    static void onActivityChanged() {
        AppConfig.collectRuntimeInfo();
    }

    /** The app's last activity is gone: the stats are sent while the process still runs. */
    static void onNoActivities() {
        CrashStatsManager.scheduleFlush();
    }
}
