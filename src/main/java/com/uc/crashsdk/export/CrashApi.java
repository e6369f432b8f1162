package com.uc.crashsdk.export;

import android.content.Context;

import com.uc.crashsdk.AppConfig;
import com.uc.crashsdk.CrashConfigManager;
import com.uc.crashsdk.CrashFileManager;
import com.uc.crashsdk.CrashStateManager;
import com.uc.crashsdk.transport.ConfigSync;
import com.uc.crashsdk.transport.CrashStatsManager;
import com.uc.crashsdk.transport.IoUtils;

/** The crash SDK's entry: the host app's start calls init once, from its Application. */
public class CrashApi {
    /**
     * Refuses equal tag and crash log folder names (IllegalArgumentException). Keeps the
     * application context and the settings, tracks the activities (with
     * info.mAutoDetectLifeCycle) and marks this run started, then schedules the remote switch
     * request (90 s), the startup stats (70 s) and the startup counters (3 s).
     */
    public static void init(Context context, CustomInfo info, VersionInfo version) {
        // Checked first, so bad folder names fail before anything is kept.
        CrashConfigManager.checkFolderNames(info);
        // Keeping the application context keeps no activity alive.
        Context application = context.getApplicationContext();
        // Comes before collectAppInfo, which reads the context from IoUtils.
        IoUtils.init(application);
        // The settings go in before the collect calls, which read the channel from them.
        CrashConfigManager.setConfig(info, version);
        AppConfig.collectAppInfo();
        AppConfig.collectProcessInfo();
        CrashStateManager.registerLifecycle(application);
        CrashStateManager.onAppStarted();
        ConfigSync.schedule();
        CrashStatsManager.scheduleStartup();
        CrashFileManager.scheduleInit();
    }

    /**
     * Hands the stats counters to the ICrashClient's onAddCrashStats, tagged with their process,
     * and zeroes them: this process's counter file, or else each crash file in the tag folder.
     * Returns how many files had counts to send.
     */
    public static int reportCrashStats(boolean currentProcessOnly) {
        return CrashFileManager.reportStatsFiles(currentProcessOnly);
    }

    /** Deletes the stats counters unsent (the same selection); returns how many files went. */
    public static int resetCrashStats(boolean currentProcessOnly) {
        return CrashFileManager.deleteStatsFiles(currentProcessOnly);
    }
}
