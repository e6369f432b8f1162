package com.uc.crashsdk;

import android.content.Context;
import android.os.Build;

import com.uc.crashsdk.transport.HandlerDispatcher;
import com.uc.crashsdk.transport.IoUtils;
import com.uc.crashsdk.transport.TaskRunnable;

/**
 * The app's and this process's facts that the crash SDK reports, collected from the context that
 * IoUtils.init keeps and summed up in infoSummary (which goes to the native side). extraInfo is
 * the host's extra text (CrashConfigManager.buildVersionInfo). The SDK's own version and build
 * are left empty, as nothing gives them.
 */
public class AppConfig {
    public static String packageName = "";
    public static String processName = "";
    public static String channel = "";
    public static String productId = "";
    public static String sdkVersion = "";
    public static String extraInfo = "";
    public static String infoSummary = "";
    static int batteryLevel = -1;
    private static String appVersion = "";
    private static String deviceInfo = "";
    private static String runtimeInfo = "";
    private static boolean starting = true;
    private static int updates = 0;

    /** The package, its version and the host's channel (empty when it gave none). */
    public static void collectAppInfo() {
        Context context = IoUtils.getContext();
        packageName = context.getPackageName();
        productId = packageName;
        // A blank channel is kept as empty, so the summary never shows it.
        channel = IoUtils.isBlank(CrashConfigManager.getChannel()) ? "" : CrashConfigManager.getChannel();
        try {
            // A failing lookup is only logged and leaves the previous version, empty at first.
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            IoUtils.logError(e);
        }
        summarize();
    }

    public static void collectProcessInfo() {
        processName = CrashState.getProcessName();
        summarize();
    }

    public static void collectDeviceInfo() {
        deviceInfo = CrashState.getDeviceTag() + " " + CrashState.getDeviceInfo() + " " + CrashState.getDeviceDetail()
                + " Android " + Build.VERSION.RELEASE;
        summarize();
    }

    /** The activity in front and, while the battery is watched, its level. */
    public static void collectRuntimeInfo() {
        // A negative level, when the battery is not watched or could not be read, leaves the
        // battery out.
        runtimeInfo = CrashContext.foregroundActivityName + (batteryLevel < 0 ? "" : " battery " + batteryLevel);
        summarize();
    }

    private static void summarize() {
        // Rebuilt after every collect call, so it always holds the latest parts; parts not yet
        // collected stay empty. Four lines: package and version, process, device, runtime.
        infoSummary = packageName + " " + appVersion + "\n" + processName + "\n" + deviceInfo + "\n" + runtimeInfo;
    }

    /**
     * Task 201 collects the runtime info again and posts itself for the next interval (seconds,
     * CustomInfo.mInfoUpdateInterval); every mInfoSaveFrequency-th time task 202 hands the summary
     * to the native side.
     */
    public static void dispatch(int code) {
        switch (code) {
            case 201:
                collectRuntimeInfo();
                int frequency = CrashConfigManager.getInfoSaveFrequency();
                // Example: with a frequency of 3 the summary goes to the native side on the 3rd,
                // 6th, 9th update; 0 or less never sends it.
                if (frequency > 0 && ++updates % frequency == 0) {
                    HandlerDispatcher.post(1, new TaskRunnable(202));
                }
                // Posted again with the full delay, so the updates repeat until the interval
                // becomes 0 or less.
                startInfoUpdate(false);
                return;
            case 202:
                // Without the native bridge the summary stays on the Java side.
                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(113, infoSummary);
                }
                return;
            default:
                // Other codes are not routed here; with assertions off they are ignored.
                assert false;
        }
    }

    public static void startInfoUpdate(boolean now) {
        int interval = CrashConfigManager.getInfoUpdateInterval();
        if (interval > 0) {
            // Example: an interval of 30 gives 30,000 ms; the long multiply keeps large intervals
            // from overflowing int.
            HandlerDispatcher.postDelayed(1, new TaskRunnable(201), now ? 0L : interval * 1000L);
        }
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /** The key that names the app at the crash service: the host's app id. */
    public static String getAppKey() {
        return CrashConfigManager.getAppId();
    }

    public static String getSdkBuild() {
        return "";
    }

    /** True from the start until the app first comes to the foreground. */
    public static boolean getStartupInfo() {
        return starting;
    }

    public static void setEnabled(boolean starting) {
        AppConfig.starting = starting;
    }

    // Last 4-byte part of the upload encryption keys (placeholder value, as the other parts).
    public static byte[] getKeySeed() {
        return new byte[]{0, 0, 0, 0};
    }
}
