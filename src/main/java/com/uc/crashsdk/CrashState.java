package com.uc.crashsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.uc.crashsdk.transport.ConfigSync;
import com.uc.crashsdk.transport.HandlerDispatcher;
import com.uc.crashsdk.transport.IoUtils;
import com.uc.crashsdk.transport.TaskRunnable;

import java.io.File;
import java.util.UUID;

/**
 * The crash SDK's run state as the other classes ask for it: this process, this run's session,
 * the install's key, the tags that name stats and logs, the remote switch's answer, and the
 * events that CrashStateManager and CrashConfigManager raise. Its own work runs as task 401 (the
 * stats check) and, under the key file's lock, task 451 (the install's key).
 */
public class CrashState {
    private static final Object keyLock = new Object();
    /**
     * Made once when the class loads, so every caller in this run shares one id and the next run
     * gets another.
     */
    private static final String sessionId = UUID.randomUUID().toString();
    private static String processName;
    private static String sessionKey;
    private static String buildTag;
    /** The remote switch's command lines (ConfigSync), kept as sent. */
    static volatile String command;
    static volatile String commandAlt;

    public static void dispatchEvent(int code, Object[] args) {
        switch (code) {
            case 401:
                CrashFileManager.checkAndReport(false);
                return;
            default:
                assert false;
        }
    }

    public static boolean dispatchEventResult(int code, Object[] args) {
        switch (code) {
            case 451:
                File file = new File((String) args[0]);
                // An empty or whitespace-only text counts as no key.
                String key = IoUtils.readFileText(file).trim();
                if (key.isEmpty()) {
                    key = UUID.randomUUID().toString();
                    // When the write fails nothing is kept and false returns, so the next
                    // getSessionKey tries again.
                    if (!IoUtils.writeString(file, key)) {
                        return false;
                    }
                }
                // An existing key always wins over a new one, so every process that reads the file
                // uses the same key.
                sessionKey = key;
                return true;
            default:
                assert false;
                return false;
        }
    }

    /** The name of this process, from the activity manager's list (null if it is not there). */
    public static String getProcessName() {
        // Looked up once; a miss leaves null and the next call looks again.
        if (processName == null) {
            ActivityManager manager = (ActivityManager) IoUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    processName = info.processName;
                }
            }
        }
        return processName;
    }

    /** A new id for each run of the process. */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * The install's key: made once and kept in the tag files folder, read or made under that
     * file's lock so that the app's processes share it.
     */
    public static String getSessionKey() {
        // Stays null when the key could not be read or written; a later call tries again.
        if (sessionKey == null) {
            // The name is appended directly, so the tag files path must end with a separator.
            String path = CrashConfigManager.getTagFilesPath() + "install_key";
            CrashStateManager.withFileLock(keyLock, path, new TaskRunnable(451, new Object[]{path}));
        }
        return sessionKey;
    }

    /** The stats in the cache files are kept per process. */
    public static String getStatsTag() {
        return getProcessName();
    }

    public static String getBuildTag() {
        // Made once and kept until onLogConfigChanged clears it. Example: version 1.2, sub version
        // beta and build 42 give 1.2_beta_42.
        if (buildTag == null) {
            buildTag = CrashConfigManager.getVersion() + "_" + CrashConfigManager.getSubVersion() + "_"
                    + CrashConfigManager.getBuildId();
        }
        return buildTag;
    }

    public static String getLogNameTag() {
        // Example: process com.app and build tag 1.2_beta_42 give com.app_1.2_beta_42.
        return getProcessName() + "_" + getBuildTag();
    }

    public static String getDeviceTag() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getDeviceInfo() {
        return Build.HARDWARE;
    }

    public static String getDeviceDetail() {
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /** Always 0, as nothing sets a debug level: levels 1 to 3 would harden the config. */
    public static long getDebugLevel() {
        return 0L;
    }

    /** No process is blocked: no setting names one. */
    public static boolean isBlocked() {
        return false;
    }

    /** The remote switch (ConfigSync) turns the SDK off. */
    public static boolean isDisabled() {
        return !ConfigSync.isEnabled();
    }

    /** Native crash capture is not in this build. */
    public static boolean isNativeSwitchOn() {
        return false;
    }

    /** The version or the log names changed: the build tag is made again. */
    public static void onLogConfigChanged() {
        buildTag = null;
    }

    /** The region's switch server is asked again. */
    public static void onRegionChanged() {
        ConfigSync.schedule();
    }

    public static void onStatReportEnabled() {
        // This event, the first foreground and a restart all queue the same stats check, task 401.
        HandlerDispatcher.post(1, new TaskRunnable(401));
    }

    public static void onFirstForeground() {
        HandlerDispatcher.post(1, new TaskRunnable(401));
    }

    /** Back after a long time in the background: the stats are checked and sent again. */
    public static void handleRestart() {
        HandlerDispatcher.post(1, new TaskRunnable(401));
    }

    public static void notifyForeground(boolean foreground) {
        updateBatteryMonitor(foreground);
    }

    /** While the battery is watched, its level is read each time the app comes to the foreground. */
    public static void updateBatteryMonitor(boolean foreground) {
        // Going to the background leaves the last level in place.
        if (foreground && CrashConfigManager.isMonitorBattery()) {
            // A null receiver only reads the sticky battery intent and registers nothing; a
            // missing intent or extra gives -1, which leaves the level out.
            Intent battery = IoUtils.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            AppConfig.batteryLevel = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            AppConfig.collectRuntimeInfo();
        }
    }

    public static void processCommand(String value) {
        command = value;
    }

    public static void processCommandAlt(String value) {
        commandAlt = value;
    }
}
