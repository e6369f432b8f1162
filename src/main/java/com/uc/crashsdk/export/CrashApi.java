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
     * Keeps the application context and the settings, tracks the activities (with
     * info.mAutoDetectLifeCycle) and marks this run started, then schedules the remote switch
     * request (90 s), the startup stats (70 s) and the startup counters (3 s).
     */
    public static void init(Context context, CustomInfo info, VersionInfo version) {
        Context application = context.getApplicationContext();
        IoUtils.init(application);
        CrashConfigManager.setConfig(info, version);
        AppConfig.collectAppInfo();
        AppConfig.collectProcessInfo();
        CrashStateManager.registerLifecycle(application);
        CrashStateManager.onAppStarted();
        ConfigSync.schedule();
        CrashStatsManager.scheduleStartup();
        CrashFileManager.scheduleInit();
    }
}
