package com.uc.crashsdk.export;

import java.io.File;

/** The host app's callbacks, set with ReportConfig.setCrashClient. */
public interface ICrashClient {
    void onCrashRestarting(boolean restarting);

    void onAddCrashStats(String processTag, int key, int count);

    String onGetCallbackInfo(String category, boolean isJavaCrash);

    void onLogGenerated(File logFile, String logType);

    void onClientProcessLogGenerated(String processName, File logFile, String logType);

    File onBeforeUploadLog(File logFile);
}
