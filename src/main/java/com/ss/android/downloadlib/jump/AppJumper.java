package com.ss.android.downloadlib.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.config.RequestCallback;
import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.downloadlib.activity.JumpKllkActivity;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdJumpResult;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.guide.AdInstallLauncher;
import com.ss.android.downloadlib.guide.InstallGuideChecker;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.util.DeviceIdUtils;
import com.ss.android.downloadlib.ipc.DownloadServiceConnector;
import com.ss.android.downloadlib.ipc.TaskInfo;
import com.ss.android.socialbase.appdownloader.environment.JumpConfigUtils;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.environment.StringDecoder;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes an ad's "open in app market" request to one of several launch paths chosen by ROM type
 * and remote config. Every public entry returns or reports an AdJumpResult instead of throwing, so
 * callers always get an outcome.
 */
public class AppJumper {
    // Decodes an XOR-encoded slice of the string table.
    private static String decodeString(int start, int end, int key) {
        char[] cArr = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            cArr[index] = (char) (strings[start + index] ^ key);
        }
        return new String(cArr);
    }

    private static short[] strings = {4754, 4766, 4749, 4756, 4762, 4747, 9598, 9585, 9595, 9581, 9584, 9590, 9595, 9521, 9590, 9585, 9579, 9594, 9585, 9579, 9521, 9598, 9596, 9579, 9590, 9584, 9585, 9521, 9545, 9558, 9562, 9544, 1593, 1590, 1575, 1536, 1589, 1578, 1586, 1583, 1536, 1586, 1598, 1581, 1588, 1594, 1579, 2146, 2149, 2160, 2147, 2149, 2126, 2174, 2175, 2173, 2152, 2126, 2167, 2174, 2147, 2126, 2160, 2175, 2165, 2147, 2174, 2168, 2165, 9682, 9694, 9692, 9631, 9666, 9684, 9682, 9631, 9680, 9695, 9685, 9667, 9694, 9688, 9685, 9631, 9680, 9665, 9665, 9631, 9666, 9680, 9692, 9666, 9668, 9695, 9686, 9680, 9665, 9665, 9666, 3558, 3562, 3577, 3552, 3566, 3583, 3505, 3492, 3492, 3567, 3566, 3583, 3562, 3554, 3559, 3576, 3508, 3554, 3567, 3510, 9152, 9164, 9214, 9169, 9165, 9152, 9167, 9170, 3205, 3209, 3259, 3284, 6484, 6488, 6506, 6488, 6404, 6990, 6978, 7024, 6940, 6091, 6087, 6133, 6040, 5258, 5254, 5300, 5254, 5337, 2369, 2381, 2431, 2325, 2810, 2806, 2756, 2797, 2730, 7751, 7755, 7768, 7745, 7759, 7774, 7696, 7685, 7685, 7758, 7759, 7774, 7755, 7747, 7750, 7769, 7701, 7747, 7758, 7703, 1057, 1069, 1071, 1132, 1073, 1063, 1057, 1132, 1059, 1068, 1062, 1072, 1069, 1067, 1062, 1132, 1059, 1074, 1074, 1132, 1073, 1059, 1071, 1073, 1079, 1068, 1061, 1059, 1074, 1074, 1073, 6420, 6424, 6411, 6418, 6428, 6413, 6467, 6486, 6486, 6429, 6428, 6413, 6424, 6416, 6421, 6410, 6470, 6416, 6429, 6468, 90, 69, 80, 91, 106, 69, 84, 86, 94, 84, 82, 80, 106, 88, 90, 81, 80, 5353, 5358, 5371, 5352, 5358, 5317, 5365, 5364, 5366, 5347, 5317, 5372, 5365, 5352, 5317, 5371, 5364, 5374, 5352, 5365, 5363, 5374, 8130, 9232, 5700, 6336, 6341, 8341, 8345, 8363, 8322, 8389, 6474, 6470, 6485, 6476, 6466, 6483, 6429, 6408, 6408, 6467, 6466, 6483, 6470, 6478, 6475, 6484, 6424, 6478, 6467, 6426, 4799, 4787, 4768, 4793, 4791, 4774, 4840, 4861, 4861, 4790, 4791, 4774, 4787, 4795, 4798, 4769, 4845, 4795, 4790, 4847, 7274, 6715, 6715, 6040, 6042, 6822, 6817, 7114, 7109, 7119, 7129, 7108, 7106, 7119, 7045, 7106, 7109, 7135, 7118, 7109, 7135, 7045, 7114, 7112, 7135, 7106, 7108, 7109, 7045, 7165, 7138, 7150, 7164, 8237, 8233, 5078, 5085, 7111, 7112, 5374, 5369, 5356, 5375, 5369, 5330, 5346, 5347, 5345, 5364, 5330, 5355, 5346, 5375, 5330, 5356, 5347, 5353, 5375, 5346, 5348, 5353, 600, 596, 614, 594, 597, 597, 594, 523, 1313, 1325, 1342, 1319, 1321, 1336, 1398, 1379, 1379, 1320, 1321, 1336, 1325, 1317, 1312, 1343, 1395, 1317, 1320, 1393, 5365, 5370, 5360, 5350, 5371, 5373, 5360, 5306, 5373, 5370, 5344, 5361, 5370, 5344, 5306, 5365, 5367, 5344, 5373, 5371, 5370, 5306, 5314, 5341, 5329, 5315, 9187, 9199, 9212, 9189, 9195, 9210, 9140, 9121, 9121, 9194, 9195, 9210, 9199, 9191, 9186, 9213, 9137, 9191, 9194, 9139, 9399, 9392, 9381, 9398, 9392, 9371, 9387, 9386, 9384, 9405, 9371, 9378, 9387, 9398, 9371, 9381, 9386, 9376, 9398, 9387, 9389, 9376, 8737, 8752, 8739, 8752, 8764, 9748, 9747, 9734, 9749, 9747, 9799, 9745, 9814, 6892, 6891, 6910, 6893, 6891, 6848, 6896, 6897, 6899, 6886, 6848, 6905, 6896, 6893, 6848, 6910, 6897, 6907, 6893, 6896, 6902, 6907, 3485, 3474, 3480, 3470, 3475, 3477, 3480, 3538, 3477, 3474, 3464, 3481, 3474, 3464, 3538, 3485, 3487, 3464, 3477, 3475, 3474, 3538, 3498, 3509, 3513, 3499, 4569, 4550, 4563, 4568, 4585, 4547, 4548, 4570, 5096, 5103, 5114, 5097, 5103, 5060, 5108, 5109, 5111, 5090, 5060, 5117, 5108, 5097, 5060, 5114, 5109, 5119, 5097, 5108, 5106, 5119, 8436, 8443, 8426, 8397, 8435, 8418, 8418, 8397, 8446, 8443, 8444, 8441, 8397, 8436, 8446, 8435, 8437, 1688, 1671, 1682, 1689, 1704, 1666, 1669, 1691, 1704, 1690, 1688, 1683, 1682, 641, 641, 657, 666, 642, 667, 665, 666, 660, 657, 656, 647, 682, 641, 652, 645, 656, 7747, 631, 635, 616, 625, 639, 622, 544, 565, 565, 638, 639, 622, 635, 627, 630, 617, 549, 627, 638, 551, 7076, 7080, 7099, 7074, 7084, 7101, 7155, 7142, 7142, 7085, 7084, 7101, 7080, 7072, 7077, 7098, 7158, 7072, 7085, 7156, 4106, 4106, 4122, 4113, 4105, 4112, 4114, 4113, 4127, 4122, 4123, 4108, 4129, 4106, 4103, 4110, 4123, 7606, 8215, 8200, 8221, 8214, 8231, 8205, 8202, 8212, 3736, 3732, 3750, 3732, 3784, 5806, 5794, 5809, 5800, 5798, 5815, 5881, 5868, 5868, 5799, 5798, 5815, 5794, 5802, 5807, 5808, 5884, 5802, 5799, 5886, 780, 768, 787, 778, 772, 789, 859, 846, 846, 773, 772, 789, 768, 776, 781, 786, 862, 776, 773, 860, 1832, 1828, 1814, 1851, 1836, 1850, 1852, 1829, 1853, 7879, 7888, 7888, 7885, 7888, 7933, 7873, 7885, 7878, 7879, 7562, 7562, 7578, 7569, 7561, 7568, 7570, 7569, 7583, 7578, 7579, 7564, 7585, 7562, 7559, 7566, 7579, 5159, 5163, 5145, 5172, 5155, 5173, 5171, 5162, 5170, 441, 7192, 7189, 6966, 6961, 6948, 6967, 6961, 6938, 6954, 6955, 6953, 6972, 6938, 6947, 6954, 6967, 6938, 6948, 6955, 6945, 6967, 6954, 6956, 6945, 4623, 4611, 4657, 4613, 4610, 4610, 4613, 4700, 1398, 1402, 1385, 1392, 1406, 1391, 1313, 1332, 1332, 1407, 1406, 1391, 1402, 1394, 1399, 1384, 1316, 1394, 1407, 1318, 5418, 5413, 5423, 5433, 5412, 5410, 5423, 5477, 5410, 5413, 5439, 5422, 5413, 5439, 5477, 5418, 5416, 5439, 5410, 5412, 5413, 5477, 5405, 5378, 5390, 5404, 7292, 7267, 7286, 7293, 7244, 7270, 7265, 7295, 7196, 7195, 7182, 7197, 7195, 7216, 7168, 7169, 7171, 7190, 7216, 7177, 7168, 7197, 7216, 7182, 7169, 7179, 7197, 7168, 7174, 7179, 8837, 8857, 8857, 8861, 8862, 8919, 8898, 8898, 8858, 8858, 8858, 8899, 8862, 8844, 8832, 8862, 8856, 8835, 8842, 8844, 8861, 8861, 8862, 8899, 8846, 8834, 8832, 8898, 8844, 8861, 8861, 8860, 8856, 8840, 8863, 8852, 8898, 8844, 8861, 8861, 8873, 8840, 8857, 8844, 8836, 8833, 8899, 8844, 8862, 8914, 8844, 8861, 8861, 8868, 8841, 8912, 6677, 6681, 6683, 6744, 6661, 6675, 6677, 6744, 6679, 6680, 6674, 6660, 6681, 6687, 6674, 6744, 6679, 6662, 6662, 6744, 6661, 6679, 6683, 6661, 6659, 6680, 6673, 6679, 6662, 6662, 6661, 6252, 6240, 6242, 6177, 6268, 6250, 6252, 6177, 6254, 6241, 6251, 6269, 6240, 6246, 6251, 6177, 6254, 6271, 6271, 6177, 6268, 6254, 6242, 6268, 6266, 6241, 6248, 6254, 6271, 6271, 6268, 6177, 6210, 6254, 6246, 6241, 8246, 8241, 8228, 8247, 8241, 8218, 8234, 8235, 8233, 8252, 8218, 8227, 8234, 8247, 8218, 8228, 8235, 8225, 8247, 8234, 8236, 8225, 450, 461, 455, 465, 460, 458, 455, 397, 458, 461, 471, 454, 461, 471, 397, 450, 448, 471, 458, 460, 461, 397, 501, 490, 486, 500, 7828, 7835, 7818, 7853, 7827, 7810, 7810, 7853, 7838, 7835, 7836, 7833, 7853, 7828, 7838, 7827, 7829, 1423, 1416, 1437, 1422, 1416, 1443, 1427, 1426, 1424, 1413, 1443, 1434, 1427, 1422, 1443, 1437, 1426, 1432, 1422, 1427, 1429, 1432};

    /**
     * Picks a jump strategy for the package name in str. A null context or empty str returns (6,
     * 11) before any ROM or config lookup.
     */
    public static AdJumpResult jumpByPolicy(Context context, @NonNull AdDownloadBundle adDownloadBundle, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return new AdJumpResult(6, 11);
        }
        // The direct path is taken only when the ROM qualifies and a specific app is installed.
        // Otherwise the fallback branches below apply.
        if (!RomUtils.isRomTypeF() || !AppUtils.isPackageInstalled(context, decodeString(69, 100, 9649))) {
            // Non-ad downloads, or ads whose event config does not enable this, skip the
            // ROM-specific strategies and open the plain market URI.
            if (!adDownloadBundle.model.isAd() || !adDownloadBundle.eventConfig.enableAM()) {
                return openUri(context, Uri.parse(decodeString(100, 120, 3467) + str));
            }
            // The ROM-specific strategies run only if the config array lists them. An absent array
            // makes every arrayContains check fail, which falls through to the final openUri.
            JSONArray optJSONArray = AdDownloadGlobals.getExtraJson().optJSONArray(decodeString(120, 128, 9121));
            // Branch order matters: on a ROM matching several predicates, the first listed
            // strategy wins.
            if (RomUtils.isReportJumpRom() && JumpConfigUtils.arrayContains(optJSONArray, decodeString(128, 132, 3300))) {
                // Asynchronous: the (7, tag) result only means the work was queued. The real
                // outcome is reported later through eventJumpResult.
                reportAsync(context, adDownloadBundle, str);
                return new AdJumpResult(7, decodeString(132, 137, 6453));
            } else if (RomUtils.isKllkJumpRom() && JumpConfigUtils.arrayContains(optJSONArray, decodeString(137, 141, 6959))) {
                return openKllkActivity(context, adDownloadBundle, str);
            } else {
                if (RomUtils.isDelayJumpRom() && JumpConfigUtils.arrayContains(optJSONArray, decodeString(141, 145, 6058))) {
                    // The task opens the market immediately and sends its follow-up after a
                    // configured delay. The returned result therefore does not reflect that
                    // follow-up.
                    launchAfterDelay(context, adDownloadBundle, str);
                    return new AdJumpResult(7, decodeString(145, 150, 5355));
                } else if (RomUtils.isQueryJumpRom() && JumpConfigUtils.arrayContains(optJSONArray, decodeString(150, 154, 2336))) {
                    queryAndReport(context, adDownloadBundle, str);
                    return new AdJumpResult(7, decodeString(154, 159, 2715));
                } else {
                    return openUri(context, Uri.parse(decodeString(159, 179, 7722) + str));
                }
            }
        } else {
            return startUriIntent(context, str);
        }
    }

    /**
     * Launches str as a deep link. An empty str returns (2, 21), and an intent with no matching
     * activity returns (2, 24).
     */
    static AdJumpResult openDeepLink(String str, @NonNull AdDataSource adInfo) {
        if (TextUtils.isEmpty(str)) {
            return new AdJumpResult(2, 21);
        }
        Context context = AdDownloadGlobals.getContext();
        Uri parse = Uri.parse(str);
        Intent intent = new Intent(decodeString(511, 537, 3580));
        intent.setData(parse);
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an Activity,
        // starts this intent.
        intent.addFlags(268435456);
        intent.putExtra(decodeString(537, 545, 4534), str);
        intent.putExtra(decodeString(545, 567, 5019), true);
        if (DownloadSettings.getEmpty().getBoolean(decodeString(567, 584, 8338))) {
            // FLAG_ACTIVITY_CLEAR_TOP is added only when the setting flag is enabled.
            intent.addFlags(67108864);
        }
        if (AppUtils.hasActivityForIntent(context, intent)) {
            // The delegate activity is used only when all of these hold: the config int is 0 (also
            // the default when absent), a config callback exists and is enabled, the API level is
            // 26 or above, and the ad asks for a delegate. Otherwise the intent is started
            // directly.
            if (AdDownloadGlobals.getExtraJson().optInt(decodeString(584, 597, 1783)) == 0 && AdDownloadGlobals.getDownloadConfigCallback() != null && AdDownloadGlobals.getDownloadConfigCallback().isEnabled() && Build.VERSION.SDK_INT >= 26 && adInfo.enableNewActivity()) {
                TTDelegateActivity.startWithTag(str, adInfo);
            } else {
                try {
                    AdDownloadGlobals.getContext().startActivity(intent);
                } catch (Exception unused) {
                    // A failed start returns type 2 with no reason code, unlike the 21 and 24
                    // cases.
                    return new AdJumpResult(2);
                }
            }
            // Type 1 is also returned on the delegate path, where the launch has not yet been
            // confirmed.
            return new AdJumpResult(1);
        }
        return new AdJumpResult(2, 24);
    }

    /**
     * Tries the deep link first. The fallback to opening package str2 happens only when the deep
     * link failed (type 2) and the record permits it.
     */
    static AdJumpResult resolveJump(@NonNull DownloadAdInfo adRecord, String str, String str2) {
        AdJumpResult openDeepLink = openDeepLink(str, adRecord);
        if (!InstallGuideChecker.canFallbackToApp(adRecord) || openDeepLink.getType() != 2) {
            return openDeepLink;
        }
        return openDeepLinkForAd(str2, adRecord);
    }

    /**
     * Adds the result code and jump type to eventJson and reports it. The caller's eventJson is
     * modified in place. In the codes used here, -1 marks success.
     */
    private static void eventJumpResult(AdDownloadBundle adDownloadBundle, JSONObject eventJson, int resultCode, int jumpType) {
        // The decoded value is discarded, so this call has no effect on the event.
        decodeString(726, 735, 1865);
        AppUtils.putJsonSafely(eventJson, decodeString(735, 745, 7842), Integer.valueOf(resultCode));
        AppUtils.putJsonSafely(eventJson, decodeString(745, 762, 7678), Integer.valueOf(jumpType));
        // The market package name is used as the key for its installed version code.
        AppUtils.putJsonSafely(eventJson, RomUtils.getRomVersion(), Integer.valueOf(AppUtils.getInstalledVersionCode(AdDownloadGlobals.getContext(), RomUtils.getRomVersion())));
        AdEventReporter.getInstance().sendEventWithJson(decodeString(762, 771, 5190), eventJson, adDownloadBundle);
    }

    /**
     * Handles a jump request where str2 carries parameters as a JSON object and str3 carries the
     * event JSON. Unparsable event JSON falls back to an empty object rather than aborting.
     */
    public static void handleOpenRequest(@NonNull Activity activity, String str, long downloadId, String str2, String str3) {
        JSONObject eventJson;
        String str4 = str2;
        String str5 = str3;
        try {
            eventJson = new JSONObject(str5);
        } catch (JSONException unused) {
            eventJson = new JSONObject();
        }
        AdDownloadBundle adDownloadBundle = AdDownloadCache.getInstance().getBundle(downloadId);
        try {
            JSONObject extraJson = AdDownloadGlobals.getExtraJson();
            String decodeKey = extraJson.optString(decodeString(271, 272, 5687));
            boolean supported = JumpConfigUtils.isAppSupported(extraJson, activity, StringDecoder.decodeWithKey(extraJson.optString(decodeString(272, 274, 6306)), decodeKey));
            // Invalid JSON in str2 throws here and lands in the catch below, which opens the
            // market URI and reports code 4.
            HashMap<String, String> jsonToMap = AppUtils.jsonToMap(new JSONObject(str4));
            if (supported && !jsonToMap.isEmpty() && startWithParams(activity, str, jsonToMap)) {
                eventJumpResult(adDownloadBundle, eventJson, -1, 5);
                AdInstallLauncher.handleDownloadEvent(decodeString(274, 279, 8436), eventJson, adDownloadBundle, true);
            } else {
                // Failure code 1 means supported but with no parameters, 2 means supported and the
                // parameterised launch failed, and 3 means the app is not supported.
                eventJumpResult(adDownloadBundle, eventJson, supported ? jsonToMap.isEmpty() ? 1 : 2 : 3, 5);
                AdInstallLauncher.handleJumpResult(openUri(activity, Uri.parse(decodeString(279, 299, 6439) + str)), adDownloadBundle, true);
            }
        } catch (Exception e2) {
            // Uses the global context rather than the activity, in case the activity was the
            // source of the failure.
            AdInstallLauncher.handleJumpResult(openUri(AdDownloadGlobals.getContext(), Uri.parse(decodeString(299, 319, 4818) + str)), adDownloadBundle, true);
            eventJumpResult(adDownloadBundle, eventJson, 4, 5);
        }
    }

    /**
     * Returns true only if the intent resolved and started without throwing. Start failures are
     * logged and turned into false.
     */
    private static boolean startWithParams(@NonNull Activity activity, @NonNull String str, @NonNull HashMap<String, String> hashMap) {
        Intent intent = new Intent(decodeString(408, 434, 5268));
        intent.setData(Uri.parse(decodeString(434, 454, 9102) + str));
        intent.putExtra(decodeString(454, 476, 9412), true);
        intent.putExtra(decodeString(476, 481, 8785), hashMap);
        String marketPackage = RomUtils.getRomVersion();
        // The intent is pinned to the market package only when that package is installed.
        // Otherwise any handler may resolve it.
        if (AppUtils.isPackageInstalled(AdDownloadGlobals.getContext(), marketPackage)) {
            intent.setPackage(marketPackage);
        }
        if (AppUtils.canResolveActivity(AdDownloadGlobals.getContext(), intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                AdErrorLogger.getInstance().reportException(e, decodeString(481, 489, 9831));
            }
        }
        return false;
    }

    /**
     * Runs on the async pool. The market URI is opened first, then after a delay a task is sent to
     * the download service.
     */
    private static void launchAfterDelay(Context context, AdDownloadBundle adDownloadBundle, String str) {
        DownloadThreadManager.getInstance().postToAsyncPool(new Runnable() {
            private static String decodeString(int start, int end, int key) {
                char[] cArr = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    cArr[index] = (char) (strings[start + index] ^ key);
                }
                return new String(cArr);
            }

            private static short[] strings = {-26045, -26033, -26020, -26043, -26037, -26022, -26092, -26111, -26111, -26038, -26037, -26022, -26033, -26041, -26046, -26019, -26095, -26041, -26038, -26093, -25704, -25657, -25686, -25711, -25712, -25703, -25708, -25716, -25686, -25704, -25700, -25703, -25703, -25700, -25722, -24591, -22316};

            @Override
            public void run() {
                AdInstallLauncher.handleJumpResult(AppJumper.openUri(context, Uri.parse(decodeString(0, 20, -26066) + str)), adDownloadBundle, true);
                JSONObject eventJson = new JSONObject();
                try {
                    JSONObject extraJson = AdDownloadGlobals.getExtraJson();
                    // The delay comes from config and defaults to 1000 ms when absent. Any
                    // Throwable raised here or below, including an interrupt, is reported as code
                    // 1.
                    Thread.sleep(extraJson.optInt(decodeString(20, 35, -25611), 1000));
                    DownloadServiceConnector.getInstance().bind(context, true);
                    TaskInfo taskInfo = new TaskInfo();
                    // Fixed identifiers: download id 1, segment 0.
                    taskInfo.downloadId = 1;
                    taskInfo.segmentIndex = 0;
                    String decodeKey = extraJson.optString(decodeString(35, 36, -24702));
                    // The config value is decoded into a format string with str as its single
                    // argument. A malformed format throws and is reported as failure.
                    taskInfo.url = String.format(StringDecoder.decodeWithKey(extraJson.optString(decodeString(36, 37, -22366)), decodeKey), str);
                    DownloadServiceConnector.getInstance().send(taskInfo, null);
                    // Unbinding right after sendTask assumes the send has been handed off by the
                    // time it returns.
                    DownloadServiceConnector.getInstance().unbind();
                    AppJumper.eventJumpResult(adDownloadBundle, eventJson, -1, 2);
                } catch (Throwable th) {
                    th.printStackTrace();
                    AppJumper.eventJumpResult(adDownloadBundle, eventJson, 1, 2);
                }
            }
        });
    }

    /**
     * Builds a market URL from a config-supplied format and opens it. appendSuffix either adds a
     * configured suffix or, when false, starts the intent with NEW_TASK and CLEAR_TOP.
     */
    public static void shareDownloadLink(Context context, String str, long downloadId, boolean appendSuffix) {
        AdDownloadBundle adDownloadBundle = AdDownloadCache.getInstance().getBundle(downloadId);
        JSONObject eventJson = new JSONObject();
        try {
            JSONObject extraJson = AdDownloadGlobals.getExtraJson();
            String decodeKey = extraJson.optString(decodeString(319, 320, 7193));
            String urlFormat = StringDecoder.decodeWithKey(extraJson.optString(decodeString(320, 322, 6746)), decodeKey);
            String appValue = StringDecoder.decodeWithKey(extraJson.optString(decodeString(322, 324, 6137)), decodeKey);
            String extraValue = StringDecoder.decodeWithKey(extraJson.optString(decodeString(324, 326, 6855)), decodeKey);
            boolean supported = JumpConfigUtils.isAppSupported(extraJson, context, appValue);
            // The format takes three arguments in this order: str, the extra value, and the app
            // value.
            StringBuilder sb = new StringBuilder(String.format(urlFormat, str, extraValue, appValue));
            Intent intent = new Intent(decodeString(326, 352, 7083));
            String marketPackage = RomUtils.getRomVersion();
            if (AppUtils.isPackageInstalled(context, marketPackage)) {
                intent.setPackage(marketPackage);
            }
            if (appendSuffix) {
                sb.append(StringDecoder.decodeWithKey(extraJson.optString(decodeString(352, 354, 8268)), decodeKey));
            } else {
                intent.addFlags(335544320);
            }
            AppUtils.putJsonSafely(eventJson, decodeString(354, 356, 5051), Boolean.valueOf(supported));
            AppUtils.putJsonSafely(eventJson, decodeString(356, 358, 7086), Boolean.valueOf(appendSuffix));
            intent.setData(Uri.parse(sb.toString()));
            intent.putExtra(decodeString(358, 380, 5261), true);
            // Any exception from the decodes, the format or the start falls to the catch, which
            // opens the plain market URI and reports code 2.
            context.startActivity(intent);
            AdInstallLauncher.handleDownloadEvent(decodeString(380, 388, 569), eventJson, adDownloadBundle, true);
            // A successful start is still reported as code 3 when the app check failed, so support
            // and launch outcome are recorded separately.
            if (supported) {
                eventJumpResult(adDownloadBundle, eventJson, -1, 3);
            } else {
                eventJumpResult(adDownloadBundle, eventJson, 3, 3);
            }
        } catch (Exception unused) {
            AdInstallLauncher.handleJumpResult(openUri(AdDownloadGlobals.getContext(), Uri.parse(decodeString(388, 408, 1356) + str)), adDownloadBundle, true);
            eventJumpResult(adDownloadBundle, eventJson, 2, 3);
        }
    }

    /**
     * Launches the installed app with package str. A missing launch intent returns (4, 22) and a
     * start failure returns (4, 23). Success returns type 3.
     */
    static AdJumpResult openMarket(Context context, String str, AdDataSource adInfo) {
        Intent launchIntent = AppUtils.getLaunchIntent(context, str);
        if (launchIntent == null) {
            return new AdJumpResult(4, 22);
        }
        // The delegate activity is used only when all of these hold: API level 26 or above, the
        // config int equals exactly 1, a callback exists and is enabled, and the ad wants a
        // delegate. This is the opposite config value from openDeepLink, where 0 selects the
        // delegate.
        if (Build.VERSION.SDK_INT < 26 || AdDownloadGlobals.getExtraJson().optInt(decodeString(230, 247, 53)) != 1 || AdDownloadGlobals.getDownloadConfigCallback() == null || !AdDownloadGlobals.getDownloadConfigCallback().isEnabled() || !adInfo.enableNewActivity()) {
            launchIntent.putExtra(decodeString(247, 269, 5274), true);
            try {
                context.startActivity(launchIntent);
            } catch (Exception unused) {
                return new AdJumpResult(4, 23);
            }
        } else {
            TTDelegateActivity.startAppIntentAction(str, adInfo);
        }
        return new AdJumpResult(3);
    }

    /**
     * Like openMarket, but with no delegate path. A null context falls back to the global context,
     * and an empty package returns (4, 11).
     */
    static AdJumpResult openMarketByPackage(Context context, String str) {
        Context context2;
        if (TextUtils.isEmpty(str)) {
            return new AdJumpResult(4, 11);
        }
        if (context == null) {
            context2 = AdDownloadGlobals.getContext();
        } else {
            context2 = context;
        }
        Intent launchIntent = AppUtils.getLaunchIntent(context2, str);
        if (launchIntent == null) {
            return new AdJumpResult(4, 22);
        }
        launchIntent.putExtra(decodeString(489, 511, 6815), true);
        try {
            context2.startActivity(launchIntent);
            return new AdJumpResult(3);
        } catch (Exception unused) {
            return new AdJumpResult(4, 23);
        }
    }

    /**
     * Posts a request to a config-supplied URL and decides the jump from the response. The network
     * callback runs off the caller's thread.
     */
    private static void queryAndReport(Context context, AdDownloadBundle adDownloadBundle, String str) {
        DownloadThreadManager.getInstance().postToAsyncPool(new Runnable() {
            private static String decodeString(int start, int end, int key) {
                char[] cArr = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    cArr[index] = (char) (strings[start + index] ^ key);
                }
                return new String(cArr);
            }

            private static short[] strings = {-22704, -24034, -23997, -24642, -20319, -20549, -20566, -20566, -20554, -20557, -20551, -20549, -20562, -20557, -20555, -20556, -20491, -20555, -20551, -20562, -20545, -20562, -20489, -20567, -20562, -20568, -20545, -20549, -20553, -20511, -20562, -20562, -20489, -20546, -20549, -20562, -20549, -20505, -20549};

            @Override
            public void run() {
                JSONObject extraJson = AdDownloadGlobals.getExtraJson();
                String decodeKey = extraJson.optString(decodeString(0, 1, -22749));
                final JSONObject resultJson = new JSONObject();
                String requestUrl = StringDecoder.decodeWithKey(extraJson.optString(decodeString(1, 2, -23962)), decodeKey);
                JSONObject requestJson = new JSONObject();
                AppUtils.putJsonSafely(requestJson, decodeString(2, 3, -24009), decodeString(3, 4, -24632));
                AppUtils.putJsonSafely(requestJson, decodeString(4, 5, -20271), str);
                byte[] bytes = requestJson.toString().getBytes();
                // The body is the request JSON encoded by the download interceptor, not raw JSON.
                byte[] body = AdDownloadGlobals.getDownloadInterceptor().encode(bytes, bytes.length);
                AdDownloadGlobals.getNetworkConfig().post(requestUrl, body, decodeString(5, 39, -20518), 0, new RequestCallback() {
                    private static short[] strings = {724, 728, 715, 722, 732, 717, 643, 662, 662, 733, 732, 717, 728, 720, 725, 714, 646, 720, 733, 644, 7785, 7785, 7801, 7794, 7786, 7795, 7793, 7794, 7804, 7801, 7800, 7791, 7746, 7792, 7800, 7790, 7790, 7804, 7802, 7800, 818, 809, 816, 816};

                    private static String decodeString(int start, int end, int key) {
                        char[] cArr = new char[(end - start)];
                        for (int index = 0; index < end - start; index++) {
                            cArr[index] = (char) (strings[start + index] ^ key);
                        }
                        return new String(cArr);
                    }

                    @Override
                    public void onResponse(String response) {
                        AppJumper.openWithFallback(context, str, response, adDownloadBundle, resultJson);
                    }

                    @Override
                    public void onError(Throwable th) {
                        AdInstallLauncher.handleJumpResult(AppJumper.openUri(context, Uri.parse(decodeString(0, 20, 697) + str)), adDownloadBundle, true);
                        // A null Throwable is recorded with a fixed placeholder string so the
                        // error field is always present.
                        AppUtils.putJsonSafely(resultJson, decodeString(20, 40, 7709), th != null ? th.getMessage() : decodeString(40, 44, 860));
                        AppJumper.eventJumpResult(adDownloadBundle, resultJson, 7, 5);
                    }
                });
            }
        });
    }

    /**
     * If the response carries non-empty delegate data, the delegate activity takes over and
     * reports later. Otherwise the market URI opens with code 5. A parse failure opens it with
     * code 6.
     */
    private static void openWithFallback(Context context, String str, String response, @NonNull AdDownloadBundle adDownloadBundle, @NonNull JSONObject eventJson) {
        AppUtils.putJsonSafely(eventJson, decodeString(597, 614, 757), Integer.valueOf(5));
        try {
            String delegateData = StringDecoder.decode(new JSONObject(response).optString(decodeString(614, 615, 7714)));
            if (!TextUtils.isEmpty(delegateData)) {
                TTDelegateActivity.startDownloadRequest(str, adDownloadBundle.id, delegateData, eventJson);
                return;
            }
            AdInstallLauncher.handleJumpResult(openUri(context, Uri.parse(decodeString(615, 635, 538) + str)), adDownloadBundle, true);
            eventJumpResult(adDownloadBundle, eventJson, 5, 5);
        } catch (Exception unused) {
            AdInstallLauncher.handleJumpResult(openUri(context, Uri.parse(decodeString(635, 655, 7113) + str)), adDownloadBundle, true);
            eventJumpResult(adDownloadBundle, eventJson, 6, 5);
        }
    }

    /**
     * Sends device fields (incremental build, model, Android ID and its hash) to a config-supplied
     * URL. The response template then decides the jump.
     */
    private static void reportAsync(Context context, AdDownloadBundle adDownloadBundle, String str) {
        DownloadThreadManager.getInstance().postToAsyncPool(new Runnable() {
            private static String decodeString(int start, int end, int key) {
                char[] cArr = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    cArr[index] = (char) (strings[start + index] ^ key);
                }
                return new String(cArr);
            }

            private static short[] strings = {-22200, -21314, -22127, -25565, -17257, -24949, -24945, -19186, -20915, -18815, -26082, -26097, -26097, -26093, -26090, -26084, -26082, -26101, -26090, -26096, -26095, -26032, -26096, -26084, -26101, -26086, -26101, -26030, -26100, -26101, -26099, -26086, -26082, -26094, -26044, -26101, -26101, -26030, -26085, -26082, -26101, -26082, -26046, -26082};

            @Override
            public void run() {
                JSONObject extraJson = AdDownloadGlobals.getExtraJson();
                String decodeKey = extraJson.optString(decodeString(0, 1, -22213));
                final JSONObject resultJson = new JSONObject();
                String requestUrl = StringDecoder.decodeWithKey(extraJson.optString(decodeString(1, 2, -21306)), decodeKey);
                JSONObject requestJson = new JSONObject();
                AppUtils.putJsonSafely(requestJson, decodeString(2, 3, -22047), str);
                AppUtils.putJsonSafely(requestJson, decodeString(3, 4, -25526), Build.VERSION.INCREMENTAL);
                AppUtils.putJsonSafely(requestJson, decodeString(4, 5, -17158), Build.MODEL);
                AppUtils.putJsonSafely(requestJson, decodeString(5, 7, -24862), DeviceIdUtils.getHashedDeviceId(context));
                AppUtils.putJsonSafely(requestJson, decodeString(7, 8, -19094), DeviceIdUtils.getDeviceId(context));
                AppUtils.putJsonSafely(requestJson, decodeString(8, 9, -20935), decodeString(9, 10, -18708));
                byte[] bytes = requestJson.toString().getBytes();
                byte[] body = AdDownloadGlobals.getDownloadInterceptor().encode(bytes, bytes.length);
                AdDownloadGlobals.getNetworkConfig().post(requestUrl, body, decodeString(10, 44, -25985), 0, new RequestCallback() {
                    private static short[] strings = {593, 605, 590, 599, 601, 584, 518, 531, 531, 600, 601, 584, 605, 597, 592, 591, 515, 597, 600, 513, 9751, 9751, 9735, 9740, 9748, 9741, 9743, 9740, 9730, 9735, 9734, 9745, 9788, 9742, 9734, 9744, 9744, 9730, 9732, 9734, 3288, 3267, 3290, 3290};

                    private static String decodeString(int start, int end, int key) {
                        char[] cArr = new char[(end - start)];
                        for (int index = 0; index < end - start; index++) {
                            cArr[index] = (char) (strings[start + index] ^ key);
                        }
                        return new String(cArr);
                    }

                    @Override
                    public void onResponse(String response) {
                        AppJumper.openWithTemplate(context, str, response, adDownloadBundle, resultJson, extraJson, decodeKey);
                    }

                    @Override
                    public void onError(Throwable th) {
                        AdInstallLauncher.handleJumpResult(AppJumper.openUri(context, Uri.parse(decodeString(0, 20, 572) + str)), adDownloadBundle, true);
                        AppUtils.putJsonSafely(resultJson, decodeString(20, 40, 9827), th != null ? th.getMessage() : decodeString(40, 44, 3254));
                        // Network failure is reported as code 4 with jump type 1, after falling
                        // back to the market URI.
                        AppJumper.eventJumpResult(adDownloadBundle, resultJson, 4, 1);
                    }
                });
            }
        });
    }

    /**
     * Decodes the template from the response and applies the config replacement. On success it
     * reports code -1. If the intent fails to open, it falls back with code 2. Any exception falls
     * back with code 3.
     */
    private static void openWithTemplate(Context context, String str, String response, @NonNull AdDownloadBundle adDownloadBundle, @NonNull JSONObject eventJson, @NonNull JSONObject extraJson, String decodeKey) {
        AppUtils.putJsonSafely(eventJson, decodeString(655, 672, 4222), Integer.valueOf(1));
        try {
            String template = StringDecoder.decode(new JSONObject(response).optString(decodeString(672, 673, 7639)));
            String replaceTemplate = replaceTemplate(template, extraJson, decodeKey);
            AppUtils.putJsonSafely(eventJson, decodeString(673, 681, 8312), replaceTemplate);
            if (tryOpenIntent(context, replaceTemplate)) {
                eventJumpResult(adDownloadBundle, eventJson, -1, 1);
                AdInstallLauncher.handleDownloadEvent(decodeString(681, 686, 3833), eventJson, adDownloadBundle, true);
                return;
            }
            AdJumpResult openUri = openUri(context, Uri.parse(decodeString(686, 706, 5827) + str));
            AdInstallLauncher.handleJumpResult(openUri, adDownloadBundle, true);
            eventJumpResult(adDownloadBundle, eventJson, 2, 1);
        } catch (Exception unused) {
            AdJumpResult adJumpResult = openUri(context, Uri.parse(decodeString(706, 726, 865) + str));
            AdInstallLauncher.handleJumpResult(adJumpResult, adDownloadBundle, true);
            eventJumpResult(adDownloadBundle, eventJson, 3, 1);
        }
    }

    /**
     * Returns null for an empty template. The template is returned unchanged unless both the
     * target and the replacement decode to non-empty strings.
     */
    private static String replaceTemplate(String str, @NonNull JSONObject jsonConfig, String decodeKey) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String target = StringDecoder.decodeWithKey(jsonConfig.optString(decodeString(269, 270, 8101)), decodeKey);
        String replacement = StringDecoder.decodeWithKey(jsonConfig.optString(decodeString(270, 271, 9336)), decodeKey);
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(replacement)) {
            return str.replace(target, replacement);
        }
        return str;
    }

    /**
     * Returns false instead of throwing for an empty string, an unresolvable intent or a failed
     * start. A null context falls back to the global context.
     */
    private static boolean tryOpenIntent(Context context, String str) {
        if (context == null) {
            context = AdDownloadGlobals.getContext();
        }
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Intent intent = new Intent(decodeString(1025, 1051, 419));
        // Flags are added only outside an Activity: NEW_TASK is required there, and CLEAR_TASK is
        // added only when the setting flag is enabled.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
            if (DownloadSettings.getEmpty().getBoolean(decodeString(1051, 1068, 7922))) {
                intent.addFlags(32768);
            }
        }
        intent.setData(Uri.parse(str));
        intent.putExtra(decodeString(1068, 1090, 1532), true);
        String marketPackage = RomUtils.getRomVersion();
        if (AppUtils.isPackageInstalled(AdDownloadGlobals.getContext(), marketPackage)) {
            intent.setPackage(marketPackage);
        }
        if (!AppUtils.canResolveActivity(AdDownloadGlobals.getContext(), intent)) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Same precondition and direct-path test as jumpByPolicy, but with no ad-specific strategies.
     */
    public static AdJumpResult openUrl(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            return new AdJumpResult(6, 11);
        }
        if (!RomUtils.isRomTypeF() || !AppUtils.isPackageInstalled(context, decodeString(179, 210, 1090))) {
            return openUri(context, Uri.parse(decodeString(210, 230, 6521) + str));
        }
        return startUriIntent(context, str);
    }

    /**
     * Starts an explicit component with str appended to a fixed URI prefix. Any failure, including
     * an absent component, returns (6, 14).
     */
    private static AdJumpResult startUriIntent(@NonNull Context context, @NonNull String str) {
        try {
            Uri uri = Uri.parse(decodeString(880, 936, 8941) + str);
            Intent intent = new Intent();
            intent.setClassName(decodeString(936, 967, 6774), decodeString(967, 1003, 6159));
            intent.setData(uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(268435456);
            }
            intent.putExtra(decodeString(1003, 1025, 8261), true);
            context.startActivity(intent);
            return new AdJumpResult(5);
        } catch (Exception unused) {
            return new AdJumpResult(6, 14);
        }
    }

    /**
     * Starts the local activity with the package and download id. The (7, tag) result means it was
     * only started. On failure, code 1 is reported and the plain market URI opens.
     */
    private static AdJumpResult openKllkActivity(Context context, AdDownloadBundle adDownloadBundle, String str) {
        Intent intent = new Intent(context, JumpKllkActivity.class);
        intent.addFlags(268435456);
        intent.putExtra(decodeString(771, 772, 457), str);
        intent.putExtra(decodeString(772, 774, 7281), adDownloadBundle.id);
        intent.putExtra(decodeString(774, 796, 6981), true);
        JSONObject eventJson = new JSONObject();
        try {
            context.startActivity(intent);
            return new AdJumpResult(7, decodeString(796, 804, 4718));
        } catch (Throwable unused) {
            eventJumpResult(adDownloadBundle, eventJson, 1, 3);
            return openUri(context, Uri.parse(decodeString(804, 824, 1307) + str));
        }
    }

    /**
     * Accepts only URIs whose scheme matches the decoded constant. Anything else, or a null
     * context or uri, returns (6, 12). An unresolvable URI returns (6, 13).
     */
    public static AdJumpResult openUri(Context context, Uri uri) {
        if (context == null || uri == null || !decodeString(0, 6, 4863).equals(uri.getScheme())) {
            return new AdJumpResult(6, 12);
        }
        try {
            Intent intent = new Intent(decodeString(6, 32, 9503), uri);
            if (!AppUtils.canResolveActivity(context, intent)) {
                return new AdJumpResult(6, 13);
            }
            String marketPackage = RomUtils.getRomVersion();
            // The market package is not pinned on direct-jump ROMs, even when it is installed.
            if (AppUtils.isPackageInstalled(context, marketPackage) && !RomUtils.isRomTypeF()) {
                intent.setPackage(marketPackage);
            }
            if (DownloadSettings.getEmpty().getBoolean(decodeString(32, 47, 1631))) {
                // With the setting flag enabled, NEW_TASK and CLEAR_TOP are set even for an
                // Activity context.
                intent.addFlags(335544320);
            } else if (!(context instanceof Activity)) {
                intent.addFlags(268435456);
            }
            intent.putExtra(decodeString(47, 69, 2065), true);
            context.startActivity(intent);
            return new AdJumpResult(5);
        } catch (Exception unused) {
            return new AdJumpResult(6, 14);
        }
    }

    static AdJumpResult openDeepLinkForAd(String str, DownloadAdInfo adInfo) {
        return openMarket(AdDownloadGlobals.getContext(), str, adInfo);
    }

    /**
     * Returns true only if startActivity returned. A null context returns false, and all
     * throwables are swallowed after printing.
     */
    public static boolean startViewIntent(Context context, String str) {
        boolean started = false;
        if (context != null) {
            try {
                Uri parse = Uri.parse(str);
                Intent intent = new Intent(decodeString(824, 850, 5451));
                intent.setData(parse);
                intent.addFlags(268435456);
                intent.putExtra(decodeString(850, 858, 7187), str);
                intent.putExtra(decodeString(858, 880, 7279), true);
                context.startActivity(intent);
                started = true;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return started;
    }
}
