/*
 * Gets a downloaded APK installed by walking a configured list of install entries and trying, per
 * entry type, to launch an activity built by intent providers, or by first sending the user to the
 * unknown-sources or install-permission screen. Opening that screen registers a PendingInstall
 * with the foreground monitor. Going to the background then starts an InstallTimer, whose handler
 * polls an InstallCheck on the IO executor and, on success, deadline or return to the foreground,
 * resumes the saved intent or installs the finished download. Results go to an optional static
 * listener as AppInfo objects and to the monitor callback as events. The pending install,
 * listener, timer state and task id are static, so one prompt is tracked at a time.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.environment.DeviceChecks;
import com.ss.android.socialbase.appdownloader.environment.PackageHelper;
import com.ss.android.socialbase.appdownloader.environment.PackageNameResolver;
import com.ss.android.socialbase.appdownloader.intents.AbstractIntentProvider;
import com.ss.android.socialbase.appdownloader.intents.IntentFactory;
import com.ss.android.socialbase.appdownloader.intents.PackageUriIntentProvider;
import com.ss.android.socialbase.appdownloader.intents.PlainActionIntentProvider;
import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallHelper {
    /**
     * The one prompt currently being tracked. schedulePendingInstall replaces it and
     * PendingInstall.onForeground clears it.
     */
    private static PendingInstall pendingInstall;
    private static final String TAG = InstallHelper.class.getSimpleName();
    /**
     * Optional receiver of each per-entry result from handleInstallItem, set through setListener.
     */
    private static InstallListener listener;
    /**
     * Source table for decode. Each string is a start/end slice of this array XORed with a
     * per-call key, so every index pair passed to decode depends on this exact array.
     */
    private static short[] encoded = {2727, 2732, 2740, 2733, 2735, 2732, 2722, 2727, 2716, 2727, 2730, 2737, 9185, 9196,
            9207, 9178, 9195, 9188, 9192, 9184, 2225, 2227, 2210, 2185, 2226, 2233, 2209, 2232, 2234, 2233, 2231, 2226,
            2185, 2239, 2232, 2224, 2233, 2185, 2228, 2223, 2185, 2234, 2239, 2213, 2210, 1780, 1789, 1738, 1765, 1785,
            1780, 1787, 1766, 9354, 9351, 9358, 9371, 945, 941, 928, 943, 926, 928, 3667, 3663, 3650, 3661, 3708, 3649,
            3052, 3056, 3069, 3058, 3011, 3065, 1853, 1825, 1836, 1827, 1810, 1835, 3056, 3052, 3041, 3054, 3039, 3044,
            9302, 9290, 9287, 9288, 9337, 9294, 2745, 2725, 2728, 2727, 2710, 2734, 3739, 3734, 3743, 3722, 9332, 9320,
            9317, 9322, 9307, 9318, 3253, 3235, 3237, 3234, 3257, 3259, 6250, 6268, 6266, 6269, 6246, 6244, 7252, 7253,
            7238, 7257, 7251, 7253, 7279, 7232, 7260, 7249, 7262, 7235, 8120, 1666, 1679, 1670, 1683, 8584, 8579, 7561,
            7570, 7573, 7565, 7589, 7567, 7572, 7569, 7572, 7573, 7565, 7572, 7589, 7561, 7573, 7567, 7560, 7577, 7583,
            7589, 7573, 7572, 7589, 7561, 7566, 7579, 7560, 7566, 7567, 7562, 4181, 4165, 4163, 4168, 4163, 78, 92, 64,
            77, 76, 118, 72, 92, 93, 65, 118, 77, 64, 72, 69, 70, 78, 118, 74, 70, 71, 79, 64, 91, 68, 2240, 2271, 2247,
            2266, 2293, 2243, 2244, 2270, 2255, 2264, 2268, 2251, 2246, 8200, 8203, 8228, 8218, 8211, 8228, 8216, 8212,
            8213, 8221, 8210, 8220, 8728, 8725, 8711, 8704, 8747, 8734, 8705, 8729, 8708, 8747, 8705, 8730, 8735, 8730,
            8731, 8707, 8730, 8747, 8711, 8731, 8705, 8710, 8727, 8721, 8747, 8704, 8733, 8729, 8721, 4655, 4642, 4656,
            4663, 4636, 4649, 4662, 4654, 4659, 4636, 4662, 4653, 4648, 4653, 4652, 4660, 4653, 4636, 4656, 4652, 4662,
            4657, 4640, 4646, 4636, 4663, 4650, 4654, 4646, 6862, 6869, 6866, 6858, 6882, 6856, 6867, 6870, 6867, 6866,
            6858, 6867, 6882, 6862, 6866, 6856, 6863, 6878, 6872, 6882, 6873, 6868, 6876, 6865, 6866, 6874, 8503, 8496,
            8490, 8507, 8496, 8490, 6850, 6862, 6863, 6855, 6856, 6854, 4134, 4139, 8030, 8024, 8019, 8057, 8002, 8005,
            8029, 8063, 8004, 8001, 8004, 8005, 8029, 8004, 8057, 8005, 8031, 8024, 8009, 8015, 8046, 8003, 8011, 8006,
            8005, 8013, 2173, 2170, 2159, 2172, 2170, 2129, 2145, 2144, 2146, 2167, 2129, 2152, 2145, 2172, 2129, 2159,
            2144, 2154, 2172, 2145, 2151, 2154, 1186, 1189, 1200, 1187, 1189, 1166, 1214, 1215, 1213, 1192, 1166, 1207,
            1214, 1187, 1166, 1200, 1215, 1205, 1187, 1214, 1208, 1205, 4474, 4471, 4478, 4459, 9201, 9208, 9167, 9201,
            9188, 9188, 9205, 9213, 9184, 9188, 6709, 6706, 6696, 6713, 6706, 6696, 8224, 8252, 8241, 8254, 8207, 8241,
            3456, 3484, 3473, 3486, 3503, 3477, 2524, 2496, 2509, 2498, 2547, 2506, 5605, 5625, 5620, 5627, 5578, 5623,
            2259, 2255, 2242, 2253, 2300, 2247, 8391, 8411, 8406, 8409, 8424, 8400, 7163, 7143, 7146, 7141, 7124, 7139,
            4554, 4566, 4571, 4564, 4581, 4569, 7087, 7091, 7102, 7089, 7040, 7097, 3048, 3047, 3042, 3051, 3025, 3053,
            3041, 3040, 3066, 3051, 3040, 3066, 3025, 3067, 3068, 3047, 7391, 7363, 7374, 7361, 7408, 7371, 9191, 9197,
            7526, 2151, 2156, 2147, 2144, 2158, 2151, 2141, 2148, 2157, 2160, 2141, 2147, 2158, 2158, 1814, 1805, 1802,
            1810, 1850, 1808, 1803, 1806, 1803, 1802, 1810, 1803, 1850, 1814, 1802, 1808, 1815, 1798, 1792, 1850, 1802,
            1803, 1850, 1814, 1809, 1796, 1815, 1809, 1808, 1813, 3672, 3665, 3686, 3657, 3669, 3672, 3671, 3658, 4051,
            4050, 4033, 4062, 4052, 4050, 4072, 4039, 4059, 4054, 4057, 4036, 6363, 4300, 4255, 4248, 4237, 4254, 4248,
            4269, 4239, 4248, 4229, 4250, 4229, 4248, 4245, 4300, 4234, 4237, 4229, 4224, 4233, 4232, 4300, 4310, 4300,
            3538, 3538, 2678, 2613, 2596, 2611, 2615, 2594, 2611, 2578, 2611, 2597, 2613, 2576, 2623, 2618, 2611, 2678,
            2608, 2615, 2623, 2618, 2611, 2610, 2679, 2678, 3403, 3353, 3342, 3352, 3332, 3335, 3357, 3342, 3370, 3336,
            3359, 3330, 3357, 3330, 3359, 3346, 3403, 3341, 3338, 3330, 3335, 3342, 3343, 3402, 3403, 9205, 9208, 9201,
            9188, 3644, 3624, 3619, 3912, 3867, 3868, 3849, 3866, 3868, 3881, 3851, 3868, 3841, 3870, 3841, 3868, 3857,
            3912, 3854, 3849, 3841, 3844, 3853, 3852, 3912, 3922, 3912, 2470, 2477, 2485, 2476, 2478, 2477, 2467, 2470,
            2461, 2470, 2475, 2480, 224, 231, 250, 214, 237, 236, 250, 234, 4824, 4821, 4828, 4809, 5942, 5922, 5929,
            1450, 1470, 1461, 5633, 5658, 5661, 5637, 5677, 5639, 5660, 5657, 5660, 5661, 5637, 5660, 5677, 5633, 5661,
            5639, 5632, 5649, 5655, 5677, 5661, 5660, 5677, 5633, 5638, 5651, 5632, 5638, 5639, 5634, 7389, 7373, 7371,
            7360, 7371, 7940, 7958, 7946, 7943, 7942, 7996, 7938, 7958, 7959, 7947, 7996, 7943, 7946, 7938, 7951, 7948,
            7940, 7996, 7936, 7938, 7949, 7936, 7942, 7951, 7271, 7287, 7281, 7290, 7281, 7293, 7274, 7292, 7290, 7267,
            7291, 7248, 7276, 7264, 7275, 7274, 4078, 4092, 4064, 4077, 4076, 4054, 4072, 4092, 4093, 4065, 4054, 4091,
            4076, 4090, 4092, 4069, 4093, 4370, 4356, 4354, 4357, 4382, 4380, 3440, 3430, 3424, 3431, 3452, 3454, 9848,
            9827, 9828, 9852, 9812, 9854, 9829, 9824, 9829, 9828, 9852, 9829, 9812, 9848, 9828, 9854, 9849, 9832, 9838,
            9812, 9828, 9829, 9812, 9848, 9855, 9834, 9849, 9855, 9854, 9851, 2816, 2832, 2838, 2845, 2838, 5919, 5901,
            5905, 5916, 5917, 5927, 5913, 5901, 5900, 5904, 5927, 5911, 5896, 5917, 5910, 5927, 5899, 5917, 5900, 5900,
            5905, 5910, 5919, 5612, 5623, 5616, 5608, 5568, 5610, 5617, 5620, 5617, 5616, 5608, 5617, 5568, 5612, 5616,
            5610, 5613, 5628, 5626, 5568, 5616, 5617, 5568, 5612, 5611, 5630, 5613, 5611, 5610, 5615, 5225, 5241, 5247,
            5236, 5247, 8624, 8610, 8638, 8627, 8626, 8584, 8630, 8610, 8611, 8639, 8584, 8627, 8638, 8630, 8635, 8632,
            8624, 8584, 8612, 8639, 8632, 8608, 7979, 7980, 7985, 7990, 7971, 7982, 7982, 7965, 7980, 7981, 7980, 7965,
            7983, 7971, 7984, 7977, 7975, 7990, 7965, 7971, 7986, 7986, 7985};

    /**
     * 触发安装提示
     *
     * @return 返回值只表示是否调用了方法，并不代表引导安装成功
     */
    public static boolean tryInstallWithPrompt(Context context, @Nullable Intent intent, int downloadId,
                                               JSONObject config) {
        // The result only says whether the settings screen was launched. The install itself
        // resumes later through the scheduled PendingInstall.
        boolean flag = false;
        try {
            // Below API 26 on a supported device, the global unknown-sources setting is checked.
            // On API 26+ with an app targeting 26+, the per-app install permission is checked. Any
            // other combination leaves flag false.
            if (DeviceChecks.isSupportedDevice() && Build.VERSION.SDK_INT < 26 && !isUnknownSourcesEnabled(context)) {
                final PlainActionIntentProvider inst = new PlainActionIntentProvider(context);
                if (inst.canResolveIntent()) {
                    // The pending install is registered before the screen opens, so the move to
                    // the background caused by that screen reaches its listener.
                    schedulePendingInstall(context, intent, downloadId, config, new InstallCheck() {
                        @Override
                        public boolean check(@NonNull Context context) {
                            // Polled later by TimeoutTask. Returning true ends the wait early.
                            return isUnknownSourcesEnabled(context);
                        }
                    });
                    // startActivity runs startActivitySafely in its exception-swallowing mode, so
                    // a failed launch yields false rather than an exception.
                    flag = startActivity(context, inst.buildIntent());
                }
            } else if (Build.VERSION.SDK_INT >= 26 && context.getApplicationInfo().targetSdkVersion >= 26
                    && !canRequestInstalls(context)) {
                final PackageUriIntentProvider inst = new PackageUriIntentProvider(context);
                if (inst.canResolveIntent()) {
                    schedulePendingInstall(context, intent, downloadId, config, new InstallCheck() {
                        @Override
                        public boolean check(@NonNull Context context) {
                            // Same polling contract as above, using the API 26 per-app permission
                            // instead of the global setting.
                            return canRequestInstalls(context);
                        }
                    });
                    flag = startActivity(context, inst.buildIntent());
                }
            }
        } catch (Throwable ignored) {
        }
        return flag;
    }

    /**
     * 延迟检查并处理安装弹窗
     */
    public static boolean tryDelayedPrompt(Context context, @Nullable Intent intent, JSONObject config, int downloadId,
                                           @Nullable AppInfo result) {
        // Without a context or config nothing can be scheduled, so the caller gets false.
        if (context == null || config == null) {
            return false;
        }
        // The delay is in minutes. Zero, negative or missing disables the delayed prompt, and the
        // method returns false.
        long delayMinutes = config.optLong(decode(200, 213, 2218), 0);
        if (delayMinutes > 0) {
            SharedPreferences prefs = context.getSharedPreferences(decode(213, 225, 8315), Context.MODE_PRIVATE);
            // Time of the last prompt, 0 if none was stored. With 0 the elapsed value is huge, so
            // the first prompt always passes the delay test.
            long last = prefs.getLong(decode(225, 254, 8820), 0);
            // Integer division by 60000 ms. Example: last = now − 150000 gives 2 minutes, so with
            // a delay of 3 the prompt is skipped.
            long elapsedMinutes = (System.currentTimeMillis() - last) / (60 * 1000);

            if (elapsedMinutes >= delayMinutes) {
                // Prompting only happens while installs are still blocked. The timestamp is
                // written before anything is shown, so a failed launch still starts a new delay
                // window.
                if (!canInstall(context)) {
                    prefs.edit().putLong(decode(254, 283, 4675), System.currentTimeMillis()).apply();
                    // A value of 1 routes through JumpUnknownSourceActivity, passing the original
                    // intent, the config as a JSON string and the download id as extras. Any other
                    // value opens the settings screen directly.
                    if (config.optInt(decode(283, 309, 6845), 0) == 1) {
                        Intent intent1 = new Intent(context, JumpUnknownSourceActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra(decode(309, 315, 8542), intent);
                        intent1.putExtra(decode(315, 321, 6817), config.toString());
                        intent1.putExtra(decode(321, 323, 4175), downloadId);
                        try {
                            // With its last argument false, startActivitySafely lets launch
                            // exceptions reach the catch below. The event is reported only when it
                            // returns true.
                            if (startActivitySafely(context, intent1, false)) {
                                reportPendingSetting(downloadId, config);
                            }
                            return true;
                        } catch (final Throwable e) {
                            // On a launch failure, status 1 and the error text (in mimeType) are
                            // written into the caller's AppInfo, and the method falls through to
                            // return false.
                            if (result != null) {
                                result.status = 1;
                                result.mimeType = decode(323, 349, 7978) + describeError(e);
                            }
                        }
                    } else {
                        // True is returned here even when no settings screen could be launched.
                        // Only the event report depends on the launch result.
                        if (tryInstallWithPrompt(context, intent, downloadId, config)) {
                            reportUnknownSourceStatus(downloadId, config);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 处理安装
     *
     * @return 是否已经满足安装的条件
     */
    public static boolean handleInstallList(Context context, DownloadInfo info, Intent intent,
                                            boolean inlineSideEffect) {
        // Per-download settings hold the ordered array of install entries.
        DownloadSettings settings = DownloadSettings.getById(info.getId());
        // Entries are tried in array order. Non-object or invalid entries are skipped.
        JSONArray appList = settings.getJsonArray(decode(536, 544, 3641));
        if (null != appList) {
            int appListSize = appList.length();
            for (int m = 0; m < appListSize; m++) {
                JSONObject hint = appList.optJSONObject(m);
                //noinspection SimplifiableIfStatement
                if (PackageHelper.isValidEntry(hint)) {
                    // Stops at the first entry that reports an install start, so later entries are
                    // never run.
                    if (handleInstallItem(context, info, intent, hint, inlineSideEffect)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles one entry. It maps the entry's type string to a strategy, fills an AppInfo whose
     * status 0 means started, caches that AppInfo on success, and notifies the listener whether
     * the strategy succeeded or not.
     */
    private static boolean handleInstallItem(Context context, DownloadInfo info, Intent intent, JSONObject item,
                                             boolean inlineSideEffect) {
        if (item == null || info == null) {
            return false;
        }
        AppInfo appInfo = new AppInfo();
        String t = item.optString(decode(393, 397, 4366));
        // An entry with an empty type returns before the listener is notified.
        if (TextUtils.isEmpty(t)) {
            return false;
        }
        boolean startInstall = false;
        DownloadSettings config = DownloadSettings.forDownload(info);
        appInfo.name = t;
        // map the entry type onto one of the install strategies below
        int type = -1;
        if (t.equals(decode(413, 419, 8272))) {
            type = 0;
        } else if (t.equals(decode(419, 425, 3568))) {
            type = 1;
        } else if (t.equals(decode(425, 431, 2476))) {
            type = 2;
        } else if (t.equals(decode(431, 437, 5525))) {
            type = 3;
        } else if (t.equals(decode(437, 443, 2211))) {
            type = 4;
        } else if (t.equals(decode(443, 449, 8375))) {
            type = 5;
        } else if (t.equals(decode(449, 455, 7051))) {
            type = 6;
        } else if (t.equals(decode(455, 461, 4538))) {
            type = 7;
        }
        switch (type) {
            case 0:
            case 1:
                // Types 0 and 1 need a redirected save path. Without one they record the
                // anti-hijack code and stop. With one they fall into the same checks as type 2.
                if (!info.isSavePathRedirected()) {
                    appInfo.status = info.getAntiHijackErrorCode(-1);
                    break;
                }
                // fall through when the save path was redirected
            case 2: {
                // checkByType confirms that at least one candidate can start. A non-zero status
                // replaces appInfo entirely, including its name.
                AppInfo checked = checkByType(item, config);
                if (checked.status != 0) {
                    appInfo = checked;
                    break;
                }
                // When the type matches a further decoded name, a stored DB JSON value is also
                // required. If it is missing, the status becomes anti-hijack code 10.
                if (t.equals(decode(461, 467, 7135)) && TextUtils.isEmpty(
                        info.getDBJsonString(decode(467, 483, 2958)))) {
                    appInfo.status = info.getAntiHijackErrorCode(10);
                    break;
                }
                // Candidates are launched in order until one starts. Per-candidate failures
                // accumulate as digits in appInfo.status.
                startInstall = installWithCandidates(context, info, item, appInfo);
                break;
            }
            case 5: {
                // Entries of this type are checked against the single action target instead of a
                // candidate list.
                AppInfo checked = checkByDownloader(item, config);
                if (checked.status != 0) {
                    appInfo = checked;
                    break;
                }
                // installViaAction returns true in every case, so an entry that passes the check
                // ends the loop in handleInstallList.
                startInstall = installViaAction(context, info, item, appInfo, config);
                break;
            }
            case 4:
                // The entry's own type name is replaced with a fixed decoded label for reporting.
                appInfo.name = decode(483, 489, 7343);
                // The original intent is launched only when the required permission is present. A
                // launch exception gives status 4, and a missing permission gives status 2.
                if (DeviceChecks.hasRequiredPermission()) {
                    try {
                        DownloadUtils.startIntentActivity(context, intent);
                        appInfo.status = 0;
                        startInstall = true;
                    } catch (final Throwable e) {
                        appInfo.status = 4;
                        appInfo.mimeType = e.toString();
                    }
                } else {
                    appInfo.status = 2;
                }
                break;
            case 3: {
                // Type 3 checks its candidates first, then requires a redirected save path, then
                // launches a single provider intent through installFromApk.
                AppInfo checked = checkByType(item, config);
                if (checked.status != 0) {
                    appInfo = checked;
                    break;
                }
                if (!info.isSavePathRedirected()) {
                    appInfo.status = info.getAntiHijackErrorCode(-1);
                    break;
                }
                startInstall = installFromApk(context, info, item, appInfo);
                break;
            }
            case 7: {
                // On pre-26 devices that fail the device check, this type does nothing and leaves
                // status untouched.
                if (Build.VERSION.SDK_INT < 26 && !DeviceChecks.isSupportedDevice()) {
                    break;
                }
                boolean notDefaultInstaller = item.optInt(decode(492, 506, 2050), 0) == 1;
                // Runs only when the entry sets its flag to 1 or the caller allows inline side
                // effects.
                if (!notDefaultInstaller && !inlineSideEffect) {
                    break;
                }
                // A second entry flag set to 1 turns this type off.
                if (item.optInt(decode(506, 536, 1893)) == 1) {
                    break;
                }
                // tryDelayedPrompt writes a failure status into appInfo only when its jump
                // activity throws.
                startInstall = tryDelayedPrompt(context, intent, item, info.getId(), appInfo);
                break;
            }
            case 6: {
                String name = config.getStringOrEmpty(decode(489, 491, 9093));
                String arg = config.getStringOrEmpty(decode(491, 492, 7445));
                // The target package name is resolved from two settings strings. Either may be
                // empty, because getStringOrEmpty is used.
                String anotherPackage = PackageNameResolver.resolve(name, arg);
                // Status 0 lets the toggle go ahead. Any other status from checkLocalInstall
                // replaces appInfo.
                AppInfo checked = checkLocalInstall(item, anotherPackage, context, config);
                if (checked.status != 0) {
                    appInfo = checked;
                    break;
                }
                String packageName = context.getPackageName();

                // setPackageEnabled is called with the resolved package before the launch, and
                // with this app's own package in the finally block, so the second call runs even
                // when the launch throws.
                final boolean pass = PackageHelper.setPackageEnabled(DownloadSettings.getGlobalSettings(), context,
                        anotherPackage);
                if (pass) {
                    try {
                        DownloadUtils.startIntentActivity(context, intent);
                        appInfo.status = 0;
                        startInstall = true;
                    } catch (final Throwable e) {
                        appInfo.status = 1;
                        appInfo.mimeType = e.toString();
                    } finally {
                        PackageHelper.setPackageEnabled(DownloadSettings.getGlobalSettings(), context, packageName);
                    }
                } else {
                    // Status 11 marks a failed first setPackageEnabled call. In that case nothing
                    // is launched.
                    appInfo.status = 11;
                }
                break;
            }
            default:
                break;
        }
        // Only a started install stores the AppInfo JSON in the download's temp cache.
        if (startInstall) {
            info.getTempCacheData().put(decode(397, 407, 9104), appInfo.toJsonString());
        }

        // The intent is cached next to the result so the listener can read it. This happens for
        // every handled entry, failures included.
        if (null != listener) {
            info.getTempCacheData().put(decode(407, 413, 6748), intent);
            listener.onInstallResult(info, appInfo);
        }
        return startInstall;
    }

    /**
     * A null context, any exception, and any case outside both branches (for example API 26+ with
     * an app targeting below 26) count as allowed.
     */
    public static boolean canInstall(Context context) {
        if (context == null) {
            return true;
        }
        try {
            if (DeviceChecks.isSupportedDevice() && Build.VERSION.SDK_INT < 26) {
                return isUnknownSourcesEnabled(context);
            } else if (Build.VERSION.SDK_INT >= 26 && context.getApplicationInfo().targetSdkVersion >= 26) {
                return canRequestInstalls(context);
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    public static boolean isEnabled() {
        // InstallTimer.state starts at 0, becomes 1 when polling starts, and becomes 2 when the
        // wait ends. So this is true only while a check loop is running.
        return InstallTimer.state == 1;
    }

    /**
     * Returns 0 when one of the configured entries can be used, otherwise an error code.
     */
    public static int getInstallErrorCode(@NonNull DownloadSettings settings) {
        // Returns 5 when the file config object or its decoded field is missing or empty.
        JSONObject fileConfig = settings.getJsonObject(decode(0, 12, 2755));
        if (fileConfig == null || TextUtils.isEmpty(fileConfig.optString(decode(12, 20, 9093)))) {
            return 5;
        }
        // A false global boolean flag gives 4 before any entry is looked at.
        if (!DownloadSettings.getEmpty().getBoolean(decode(20, 45, 2262))) {
            return 4;
        }
        JSONArray appList = settings.getJsonArray(decode(45, 53, 1685));
        // Holds the status of the last entry actually checked, or −1 when none was. Any entry that
        // passes returns 0 immediately.
        int result = -1;
        if (appList != null) {
            int appListSize = appList.length();
            for (int m = 0; m < appListSize; m++) {
                JSONObject item = appList.optJSONObject(m);
                if (PackageHelper.isValidEntry(item)) {
                    String t = item.optString(decode(53, 57, 9470));
                    // Four type names are validated through checkByType. Two names, compared
                    // case-insensitively, count as usable without a check. One more is validated
                    // through checkByDownloader.
                    if (decode(57, 63, 961).equals(t) || decode(63, 69, 3619).equals(t)
                            || decode(69, 75, 2972).equals(t) || decode(75, 81, 1869).equals(t)) {
                        AppInfo appInfo = checkByType(item, settings);
                        result = appInfo.status;
                        if (appInfo.status == 0) {
                            return 0;
                        }
                    } else if (decode(81, 87, 2944).equalsIgnoreCase(t) || decode(87, 93, 9254).equalsIgnoreCase(t)) {
                        return 0;
                    } else if (decode(93, 99, 2761).equalsIgnoreCase(t)) {
                        AppInfo appInfo = checkByDownloader(item, settings);
                        result = appInfo.status;
                        if (appInfo.status == 0) {
                            return 0;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Messages longer than 800 characters are cut to their first 500. Example: a 1000-character
     * message returns 500 characters, and a 700-character one is returned unchanged.
     */
    public static String describeError(final Throwable e) {
        String message = e.toString();
        if (message.length() > 800) {
            message = message.substring(0, 500);
        }
        return message;
    }

    /**
     * Condition polled by TimeoutTask to decide whether the wait can end early.
     */
    interface InstallCheck {
        boolean check(@NonNull Context context);
    }

    public static void reportInstallSetting(int id, JSONObject config) {
        // A config flag of 1 is reported as value 1. Anything else, missing included, is reported
        // as 2.
        int type = config.optInt(decode(693, 723, 5746)) == 1 ? 1 : 0;
        JSONObject json = new JSONObject();
        try {
            json.put(decode(723, 728, 7342), type == 0 ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadConfig.getMonitorCallback().onMonitorEvent(id, decode(728, 752, 8035), json);
    }

    /**
     * Same mapping as reportInstallSetting, but with a different config key and event name. It is
     * sent after a direct settings prompt from tryDelayedPrompt.
     */
    public static void reportUnknownSourceStatus(int id, JSONObject config) {
        int type = config.optInt(decode(797, 827, 9739)) == 1 ? 1 : 0;
        JSONObject json = new JSONObject();
        try {
            json.put(decode(827, 832, 2931), type == 0 ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadConfig.getMonitorCallback().onMonitorEvent(id, decode(832, 855, 6008), json);
    }

    /**
     * Same mapping again, sent after JumpUnknownSourceActivity has been launched from
     * tryDelayedPrompt.
     */
    private static void reportPendingSetting(int id, JSONObject config) {
        int type = config.optInt(decode(855, 885, 5535)) == 1 ? 1 : 0;
        JSONObject json = new JSONObject();
        try {
            json.put(decode(885, 890, 5146), type == 0 ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadConfig.getMonitorCallback().onMonitorEvent(id, decode(890, 912, 8663), json);
    }

    /**
     * Same mapping, using yet another config key and event name.
     */
    public static void reportDefaultSetting(int id, JSONObject config) {
        int type = config.optInt(decode(140, 170, 7674)) == 1 ? 1 : 0;
        JSONObject json = new JSONObject();
        try {
            json.put(decode(170, 175, 4134), type == 0 ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadConfig.getMonitorCallback().onMonitorEvent(id, decode(175, 200, 41), json);
    }

    /**
     * Both flags are encoded as 1 for true and 2 for false. InstallTimer sends this once the wait
     * ends.
     */
    private static void reportResult(int id, boolean success, boolean isAuthorized) {
        JSONObject json = new JSONObject();
        try {
            json.put(decode(752, 757, 7188), success ? 1 : 2);
            json.put(decode(757, 768, 7183), isAuthorized ? 1 : 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadConfig.getMonitorCallback().onMonitorEvent(id, decode(768, 785, 3977), json);
    }

    /**
     * Creates an empty file named by a configured prefix under the given path. Without a prefix it
     * returns true without touching the disk. An IOException returns false, which callers record
     * as status 6.
     */
    private static boolean prepareMarkerFile(File dir, DownloadInfo info, @NonNull JSONObject config) {
        if (dir == null) {
            return false;
        }
        String dirPath = dir.getPath();
        DownloadSettings fileConfig = DownloadSettings.getById(info.getId());
        JSONObject configJson = fileConfig.getJsonObject(decode(663, 675, 2498));
        String prefix = null;
        if (configJson != null) {
            prefix = configJson.optString(decode(675, 683, 137));
        }

        File file = null;
        if (!TextUtils.isEmpty(prefix)) {
            file = new File(dirPath + File.separator + prefix);
        }

        try {
            if (file != null) {
                // An existing file makes createNewFile return false. That still counts as success,
                // but deleteOnExit is registered only for a file created here.
                if (file.createNewFile()) {
                    file.deleteOnExit();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean installFromApk(Context context, @NonNull DownloadInfo info, JSONObject item,
                                          @NonNull AppInfo appInfo) {
        // Returns false without setting any status when context or entry is missing, or when the
        // save path is empty.
        if (context == null || item == null) {
            return false;
        }

        String savePath = info.getSavePath();
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }

        boolean startInstall = false;

        File fInput = new File(savePath);
        // filePath gets a fixed decoded value before any check runs, so it is set even on failure.
        appInfo.filePath = decode(785, 791, 4465);

        AbstractIntentProvider provider = IntentFactory.create(context, decode(791, 797, 3347), item, info);
        if (provider == null || !provider.canResolveIntent()) {
            // Status 3 means no provider or an unresolvable intent. A null built intent leaves
            // status unchanged and returns false.
            appInfo.status = 3;
        } else {
            Intent intent = provider.buildIntent();
            if (intent != null) {
                // The marker file must exist before launch. Otherwise status is 6, and a failed
                // launch gives 1.
                if (prepareMarkerFile(fInput, info, item)) {
                    if (startActivity(context, intent)) {
                        startInstall = true;
                        appInfo.status = 0;
                    } else {
                        appInfo.status = 1;
                    }
                } else {
                    appInfo.status = 6;
                }
            }
        }

        return startInstall;
    }

    private static boolean installViaAction(
            Context context,
            @NonNull DownloadInfo task,
            JSONObject root,
            @NonNull AppInfo appInfo,
            DownloadSettings config) {
        String t = root.optString(decode(632, 636, 9089));
        appInfo.name = t;
        // The provider is created from a fixed decoded target and used without a null check.
        AbstractIntentProvider provider = IntentFactory.create(context, decode(636, 639, 3658), root, task);
        Intent intent = provider.buildIntent();

        StringBuilder reason = new StringBuilder();

        boolean started;
        try {
            // startActivity swallows launch exceptions and returns false. The catch here only sees
            // failures raised before or around that call.
            started = startActivity(context, intent);
        } catch (Throwable e) {
            reason.append(t).append(decode(639, 663, 3944)).append(describeError(e));
            appendErrorCode(appInfo, 1);
            started = false;
        }
        if (!started) {
            // reason is empty unless the catch ran, so a plain false from startActivity leaves an
            // empty mimeType.
            appInfo.mimeType = reason.toString();
        } else {
            appInfo.status = 0;
        }
        return true;
    }

    /**
     * Tries each candidate from the entry's list in order and stops at the first one that
     * launches. Each failure adds a code digit to status and a text segment to mimeType.
     */
    private static boolean installWithCandidates(Context context, DownloadInfo info, JSONObject item,
                                                 AppInfo appInfo) {
        boolean success = false;
        if (context == null || item == null) {
            return false;
        }

        String urls = item.optString(decode(544, 556, 4023));
        appInfo.url = urls;
        if (TextUtils.isEmpty(urls)) {
            return false;
        }

        // The list string is split on a decoded separator. split treats that separator as a
        // regular expression.
        String[] ss = urls.split(decode(556, 557, 6391));

        String savePath = info.getSavePath();
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }

        File fInput = new File(savePath);

        StringBuilder reason = new StringBuilder();

        String startedUrl = null;
        for (String url : ss) {
            AbstractIntentProvider provider = IntentFactory.create(context, url, item, info);
            if (provider != null) {
                Intent intent = provider.buildIntent();
                if (intent != null) {
                    if (prepareMarkerFile(fInput, info, item)) {
                        try {
                            // Run with its last argument false so launch exceptions reach the
                            // catch. The catch records code 1 and moves on to the next candidate.
                            startActivitySafely(context, intent, false);
                            startedUrl = url;
                            success = true;
                            break;
                        } catch (Throwable e) {
                            reason.append(url).append(decode(557, 581, 4332)).append(describeError(e));
                            appendErrorCode(appInfo, 1);
                        }
                    } else {
                        // A failed marker file records code 6. A null intent (below) records code
                        // 3. Each adds its own decoded text.
                        appendErrorCode(appInfo, 6);
                        reason.append(url).append(decode(583, 607, 2646));
                    }
                } else {
                    appendErrorCode(appInfo, 3);
                    reason.append(url).append(decode(607, 632, 3435));
                }
            }
            // A separator is appended after every candidate, including ones whose provider was
            // null.
            reason.append(decode(581, 583, 3570));
        }
        // Success sets status to 0, replacing any digits left by earlier failed candidates, and
        // records which candidate started.
        if (!success) {
            appInfo.mimeType = reason.toString();
        } else {
            appInfo.filePath = startedUrl;
            appInfo.status = 0;
        }
        return success;
    }

    /**
     * Builds a multi-digit history of failures. Example: from −1, codes 3 then 6 give 3, then
     * 3×10+6 = 36. A status of 0 also multiplies: 0 then 3 gives 3.
     */
    private static void appendErrorCode(AppInfo appInfo, int code) {
        if (appInfo.status != -1) {
            appInfo.status = appInfo.status * 10 + code;
        } else {
            appInfo.status = code;
        }
    }

    /**
     * One specific type is checked against a single fixed target. Any other type is checked
     * against the separated list in the entry. A null config returns a fresh AppInfo unchanged.
     */
    @NonNull
    public static AppInfo checkByType(JSONObject config, DownloadSettings settings) {
        AppInfo info = new AppInfo();
        if (config != null) {
            String t = info.name = config.optString(decode(99, 103, 3823));
            if (decode(103, 109, 9220).equals(t)) {
                info.url = decode(109, 115, 3286);
                if (IntentFactory.canStart(DownloadConfig.getAppContext(),
                        decode(115, 121, 6153), config, settings)) {
                    info.status = 0;
                } else {
                    appendErrorCode(info, 3);
                }
            } else {
                String canStart = config.optString(decode(121, 133, 7216));
                info.url = canStart;
                if (!TextUtils.isEmpty(canStart)) {
                    String[] sp = canStart.split(decode(133, 134, 8084));
                    // Each failing candidate appends code 3 before the next is tried. If the
                    // status starts at −1, two failures give 33. A later pass sets 0 regardless.
                    for (String url : sp) {
                        if (IntentFactory.canStart(DownloadConfig.getAppContext(),
                                url, config, settings)) {
                            info.status = 0;
                            break;
                        }
                        appendErrorCode(info, 3);
                    }
                }
            }
        }
        return info;
    }

    /**
     * Checks the entry against a single fixed target, recording code 3 if that target cannot
     * start.
     */
    public static AppInfo checkByDownloader(JSONObject config, DownloadSettings settings) {
        AppInfo info = new AppInfo();
        if (config != null) {
            info.name = config.optString(decode(683, 687, 4780));
            info.url = decode(687, 690, 5952);
            if (IntentFactory.canStart(DownloadConfig.getAppContext(),
                    decode(690, 693, 1500), config, settings)) {
                info.status = 0;
            } else {
                appendErrorCode(info, 3);
            }
        }
        return info;
    }

    /**
     * Returns a fresh AppInfo for a null config or an unsupported device. Otherwise: a settings
     * flag of 1 gives 0, installs already allowed give 2, the named package being found gives 0,
     * and anything else gives 9.
     */
    public static AppInfo checkLocalInstall(JSONObject alreadyInstallConf,
                                            String clsName,
                                            Context ctx,
                                            DownloadSettings s) {
        AppInfo info = new AppInfo();
        if (alreadyInstallConf == null) {
            return info;
        }
        if (!DeviceChecks.isSupportedDevice()) {
            return info;
        }
        info.name = alreadyInstallConf.optString(decode(134, 138, 1782));
        if (s.getInt(decode(138, 140, 8682), 0) == 1) {
            info.status = 0;
        } else if (InstallHelper.canInstall(ctx)) {
            info.status = 2;
        } else if (PackageUtils.getAppInfo(clsName) != null) {
            info.status = 0;
        } else {
            info.status = 9;
        }
        return info;
    }


    /**
     * Both modes add a decoded boolean extra before launching. With useNewTask true, launch
     * exceptions become false. With false they propagate, so callers must catch.
     */
    public static boolean startActivitySafely(Context ctx, Intent intent, boolean useNewTask) {
        if (ctx == null) {
            return false;
        }
        if (intent == null) {
            return false;
        }
        if (useNewTask) {
            try {
                intent.putExtra(decode(349, 371, 2062), true);
                ctx.startActivity(intent);
            } catch (final Throwable e) {
                return false;
            }
        } else {
            intent.putExtra(decode(371, 393, 1233), true);
            ctx.startActivity(intent);
        }
        return true;
    }

    /**
     * Exception-swallowing shortcut used wherever a plain success flag is wanted.
     */
    private static boolean startActivity(Context ctx, Intent intent) {
        return startActivitySafely(ctx, intent, true);
    }


    /**
     * Replaces any earlier listener. Passing null turns off notifications and the intent caching
     * in handleInstallItem.
     */
    public static void setListener(InstallListener listener) {
        InstallHelper.listener = listener;
    }

    public interface InstallListener {
        public void onInstallResult(DownloadInfo info, final AppInfo appInfo);
    }

    /**
     * A null context or any exception counts as allowed, so a failing check never blocks
     * installation.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean canRequestInstalls(Context ctx) {
        if (ctx != null) {
            try {
                return ctx.getPackageManager().canRequestPackageInstalls();
            } catch (Throwable throwable) {
                return true;
            }
        }
        return true;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isUnknownSourcesEnabled(Context ctx) {
        if (ctx == null) {
            return true;
        }
        try {
            return Settings.Secure.getInt(
                    ctx.getContentResolver(), decode(912, 935, 8002), 1) > 0;
        } catch (Throwable throwable) {
            return true;
        }
    }

    /**
     * Builds a string of end − start chars, each taken from encoded[start + n] XORed with key.
     * Example: decode(321, 323, k) yields two characters.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int n = 0; n < end - start; n++) {
            chars[n] = (char) (encoded[start + n] ^ key);
        }
        return new String(chars);
    }

    /**
     * Runs on the main looper. Message 1 starts or continues polling, and message 2 ends the wait.
     * taskId and state are static, so the most recently built timer's id is the one used for
     * reports and installs.
     */
    private static class InstallTimer implements MessageHandler.MessageCallback {
        private final Context context;
        private final Handler handler;
        private final Intent intent;
        private final long delay;
        private final InstallCheck check;
        private static int taskId;
        public static int state;
        private Future<Boolean> future;
        private boolean finished = false;

        public InstallTimer(Context context, Intent intent, int taskId, InstallCheck check, long delay) {
            this.context = context;
            this.intent = intent;
            InstallTimer.taskId = taskId;
            this.check = check;
            handler = new MessageHandler(Looper.getMainLooper(), this);
            this.delay = delay;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 1) {
                    // delay is the poll interval in ms. Only values from 1 to 10000 start polling.
                    // Otherwise message 1 does nothing, and only message 2 ends the wait.
                    if (delay > 0 && delay <= 10 * 1000) {
                        state = 1;
                        // Each message 1 submits one TimeoutTask. If the check fails, the task
                        // posts message 1 again after delay, forming the poll loop.
                        future = DownloadConfig.getIoExecutor().submit(new TimeoutTask(handler, context, check, delay));
                    }
                } else if (msg.what == 2) {
                    state = 2;
                    // Dropping pending messages stops the poll loop and any queued deadline, so
                    // the resume logic below is not re-entered by leftover messages.
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                    if (future != null) {
                        //noinspection ResultOfMethodCallIgnored
                        future.cancel(true);
                    }
                    // Resumes at most once, tracked by finished. From API 29 on, it resumes only
                    // while the app is in the foreground.
                    if (!finished && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                            ForegroundMonitor.getInstance().isForeground())) {
                        // A saved intent is relaunched. Without one, the download is installed
                        // only if it has reached a finished status.
                        if (intent != null) {
                            startActivity(context, this.intent);
                        } else {
                            Downloader downloader = Downloader.getInstance(context);
                            DownloadInfo info = downloader.getDownloadInfo(taskId);
                            if (info != null && info.isDownloadOverStatus()) {
                                DownloadUtils.installDownloadedApkAsync(context, taskId, false);
                            }
                        }
                        finished = true;
                    }

                    // Reported every time message 2 arrives, even when the resume was skipped.
                    boolean hasResumed = (intent == null);
                    boolean installEnabled = canInstall(context);
                    reportResult(taskId, hasResumed, installEnabled);
                }
            }
        }

    }

    /**
     * Connects foreground changes to the InstallTimer. It has its own string table and decode,
     * separate from the outer class's.
     */
    private static class PendingInstall implements ForegroundMonitor.ForegroundListener {
        private static short[] encoded = {9985, 9989, 10005, 9986, 9993, 10031, 10009, 10014, 9988, 10005, 9986, 9990,
                10001, 10012, 8333, 8336, 8340, 8348, 8358, 8342, 8332, 8333, 8358, 8330, 8348, 8346, 8342, 8343, 8349};
        private final InstallTimer timer;
        private final int timeout;
        private JSONObject config;

        public PendingInstall(Context context, Intent intent, int downloadId, JSONObject config, InstallCheck check) {
            this.config = config;
            // Poll interval in ms, default 1000, handed to the timer as its delay.
            timeout = config.optInt(decode(0, 14, 10096), 1000);
            timer = new InstallTimer(context, intent, downloadId, check, timeout);
        }

        /**
         * Starts the wait when the app goes to the background (the settings screen is up). The
         * deadline is in seconds and defaults to 20. Only values from 1 to 59 schedule the
         * forced message 2. Outside that range the wait ends only through the check loop or
         * onForeground().
         */
        @Override
        public void onBackground() {
            int deadline = config.optInt(decode(14, 29, 8441), 20);
            final Message m = Message.obtain();
            m.what = 1;
            // Message 1 is sent immediately, so the first check runs as soon as the app is
            // backgrounded. Example: a deadline of 20 posts message 2 after 20000 ms.
            timer.handler.sendMessage(m);
            if (deadline > 0 && deadline < 60) {
                final Message m2 = Message.obtain();
                m2.what = 2;
                timer.handler.sendMessageDelayed(m2, deadline * 1000);
            }
        }

        /**
         * Ends the wait when the app is back in the foreground, unless the timer has already
         * finished. It also unregisters this object and clears the static slot, so a later
         * prompt starts fresh.
         */
        @Override
        public void onForeground() {
            if (!timer.finished) {
                Message msg = Message.obtain();
                msg.what = 2;
                timer.handler.sendMessage(msg);
            }
            ForegroundMonitor.getInstance().removeListener(this);
            pendingInstall = null;
        }

        /**
         * Same XOR scheme as the outer decode, but indexing this class's own table.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int n = 0; n < end - start; n++) {
                chars[n] = (char) (encoded[start + n] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Only one prompt is tracked at a time. An earlier one is unregistered before the new one is
     * added.
     */
    private static void schedulePendingInstall(Context context, Intent intent, int downloadId, JSONObject config,
                                               InstallCheck check) {
        if (pendingInstall != null) {
            ForegroundMonitor.getInstance().removeListener(pendingInstall);
            pendingInstall = null;
        }
        pendingInstall = new PendingInstall(context, intent, downloadId, config, check);
        ForegroundMonitor.getInstance().addListener(pendingInstall);
    }

    /**
     * Runs one check per call on the IO executor and posts the outcome to the timer's handler. The
     * returned value is always FALSE, and the future is used only for cancelling.
     */
    private static class TimeoutTask implements Callable<Boolean> {
        private final long delay;
        private final Context context;
        private final InstallCheck check;
        private final Handler handler;

        public TimeoutTask(Handler handler, Context context, InstallCheck check, long delay) {
            this.context = context;
            this.check = check;
            this.handler = handler;
            this.delay = delay;
        }

        @Override
        public Boolean call() throws Exception {
            try {
                if (check != null) {
                    // Same 1–10000 ms range as InstallTimer, so an out-of-range delay never
                    // reposts.
                    if (delay > 0 && delay <= 10 * 1000) {
                        boolean allowed = false;
                        if (context != null) {
                            // A null context counts as not allowed, so polling continues until the
                            // deadline or foreground ends it.
                            allowed = check.check(context);
                        }
                        final Message m = Message.obtain();
                        if (allowed) {
                            m.what = 2;
                            handler.sendMessage(m);
                        } else {
                            m.what = 1;
                            // Re-posts message 1 after the interval. InstallTimer then submits a
                            // new task, which continues the loop.
                            handler.sendMessageDelayed(m, delay);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            return Boolean.FALSE;
        }
    }

}
