/*
 * Routes ad open and download actions through the platform app-opening helpers and reports each
 * step as a tracked event. Each public entry point writes a few entries into a JSONObject of
 * extras, sends an event, asks PackageUtils for an AdJumpResult, and dispatches on its type.
 * handleDeepLinkOpen, handleDownloadFinish and handleDownloadClick share one shape: they try an
 * open URL directly, retry through handleAdUrl when the type is 2, then send type 1 to
 * handleCompleteAction, type 3 to handleNotificationAction and type 4 to reportOpenFailure. Those
 * two handlers, and handleDownloadEvent, read a bit from AdDownloadGlobals.getExtraJson() to
 * choose between a delayed ForegroundCheckScheduler callback and an immediate call to the default
 * event listener. Every event name and JSON key comes from decode over the ENCODED table, so each
 * offset pair and key must stay matched to that table.
 */
package com.ss.android.downloadlib.guide;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.download.api.model.DeepLink;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.AdDownloadHelper;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdJumpResult;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.EventExtras;
import com.ss.android.downloadlib.jump.PackageUtils;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONObject;

/**
 * Holds only static methods and no instance state; anything shared lives in singletons such as
 * AdDownloadCache, AdEventReporter and AdDownloadGlobals.
 */
public class AdInstallLauncher {
    /**
     * One flat table read in slices: each decode call takes entries [start, end) and XORs them
     * with its own key, so decode(0, 14, 805) yields a 14-char string from the first 14 entries.
     * The anonymous callbacks below carry their own tables, so their offsets do not index this
     * one.
     */
    private static short[] ENCODED = {836, 853, 853, 841, 844, 843, 846, 890, 854, 842, 848, 855, 838, 832, 3368, 3369, 3378,
            3375, 3360, 3391, 3353, 3365, 3370, 3375, 3365, 3373, 3353, 3364, 3391, 3353, 3381, 3362, 3373, 8410, 8395,
            8395, 8407, 8402, 8405, 8400, 8420, 8408, 8407, 8402, 8408, 8400, 193, 192, 219, 198, 201, 214, 240, 205,
            214, 240, 218, 221, 195, 5241, 5192, 5192, 5236, 5201, 5206, 5203, 5243, 5204, 5201, 5211, 5203, 5238, 5207,
            5196, 5201, 5214, 5201, 5211, 5209, 5196, 5201, 5207, 5206, 5144, 5212, 5213, 5214, 5209, 5197, 5204, 5196,
            2499, 2498, 2521, 2500, 2507, 2516, 2546, 2511, 2516, 2546, 2525, 2508, 2510, 2502, 2508, 2506, 2504, 5152,
            5153, 5178, 5159, 5160, 5175, 5137, 5164, 5175, 5137, 5179, 5180, 5154, 4802, 4803, 4824, 4805, 4810, 4821,
            4851, 4814, 4821, 4851, 4828, 4813, 4815, 4807, 4813, 4811, 4809, 7897, 7878, 7891, 7896, 7913, 7899, 7895,
            7876, 7901, 7891, 7874, 8084, 8084, 8068, 8079, 8087, 8078, 8076, 8079, 8065, 8068, 8069, 8082, 8127, 8084,
            8089, 8080, 8069, 6966, 6965, 6967, 6975, 6945, 6948, 1570, 1589, 1589, 1576, 1589, 1560, 1572, 1576, 1571,
            1570, 2964, 2975, 2951, 2974, 2972, 2975, 2961, 2964, 2991, 2947, 2963, 2965, 2974, 2965, 3597, 3585, 3602,
            3595, 3589, 3604, 3647, 3599, 3600, 3589, 3598, 3647, 3590, 3585, 3593, 3596, 3589, 3588, 8849, 8832, 8832,
            8860, 8857, 8862, 8859, 8879, 8835, 8863, 8837, 8834, 8851, 8853, 1386, 1405, 1405, 1376, 1405, 1360, 1388,
            1376, 1387, 1386, 5968, 5979, 5955, 5978, 5976, 5979, 5973, 5968, 5995, 5959, 5975, 5969, 5978, 5969, 3161,
            3160, 3160, 3149, 3153, 3156, 3155, 3158, 3170, 3164, 3149, 3149, 3170, 3154, 3149, 3160, 3155, 3170, 3163,
            3164, 3156, 3153, 7169, 7184, 7184, 7180, 7177, 7182, 7179, 7231, 7187, 7183, 7189, 7186, 7171, 7173, 309,
            318, 294, 319, 317, 318, 304, 309, 270, 290, 306, 308, 319, 308, 8729, 8728, 8728, 8717, 8721, 8724, 8723,
            8726, 8738, 8732, 8717, 8717, 8738, 8722, 8717, 8728, 8723, 4249, 4248, 4227, 4254, 4241, 4238, 4264, 4245,
            4238, 4264, 4231, 4246, 4244, 4252, 4246, 4240, 4242, 9866, 9886, 9887, 9860, 9908, 9865, 9874, 9908, 9883,
            9866, 9864, 9856, 9866, 9868, 9870, 4682, 4689, 4727, 4696, 4681, 4683, 4675, 4681, 4687, 4685, 3154, 3167,
            3159, 3162, 3161, 3153, 3177, 3156, 3151, 3177, 3142, 3159, 3157, 3165, 3159, 3153, 3155, 4528, 4539, 4534,
            4528, 4536, 4492, 4530, 4515, 4515, 4543, 4538, 4541, 4536, 4492, 4542, 4540, 4535, 4534, 473, 466, 479,
            473, 465, 485, 475, 458, 458, 470, 467, 468, 465, 485, 456, 479, 457, 463, 470, 462, 485, 472, 451, 485,
            457, 478, 465, 5532, 5517, 5517, 5521, 5524, 5523, 5526, 5538, 5518, 5522, 5512, 5519, 5534, 5528, 9390,
            9381, 9405, 9380, 9382, 9381, 9387, 9390, 9365, 9401, 9385, 9391, 9380, 9391, 6478, 6466, 6481, 6472, 6470,
            6487, 6524, 6476, 6483, 6470, 6477, 6524, 6480, 6486, 6464, 6464, 6470, 6480, 6480, 4439, 4444, 4433, 4439,
            4447, 4459, 4437, 4420, 4420, 4440, 4445, 4442, 4447, 4459, 4441, 4443, 4432, 4433, 441, 440, 411, 439, 420,
            445, 435, 418, 389, 419, 437, 437, 435, 421, 421, 1263, 1278, 1278, 1250, 1255, 1248, 1253, 1233, 1277,
            1249, 1275, 1276, 1261, 1259, 5319, 5320, 5325, 5319, 5327, 5371, 5318, 5341, 5371, 5335, 5312, 5327, 1743,
            1758, 1758, 1730, 1735, 1728, 1733, 1777, 1741, 1730, 1735, 1741, 1733, 6954, 6961, 6935, 6973, 6970, 6948,
            7398, 7395, 7396, 7393, 7381, 7403, 7406, 7381, 7401, 7398, 7395, 7401, 7393, 7381, 7407, 7420, 7407, 7396,
            7422, 9237, 9252, 9252, 9240, 9277, 9274, 9279, 9239, 9272, 9277, 9271, 9279, 9332, 9264, 9265, 9266, 9269,
            9249, 9272, 9248, 4239, 4244, 4274, 4253, 4236, 4238, 4230, 4236, 4234, 4232, 715, 720, 758, 732, 731, 709,
            1850, 1825, 1799, 1832, 1849, 1851, 1843, 1849, 1855, 1853, 1806, 1797, 1821, 1796, 1798, 1797, 1803, 1806,
            1845, 1817, 1801, 1807, 1796, 1807, 562, 574, 557, 564, 570, 555, 512, 572, 563, 566, 572, 564, 512, 560,
            559, 570, 561, 5169, 5166, 5179, 5168, 5121, 5171, 5183, 5164, 5173, 5179, 5162, 578, 597, 597, 584, 597,
            632, 580, 584, 579, 578, 6422, 6429, 6405, 6428, 6430, 6429, 6419, 6422, 6445, 6401, 6417, 6423, 6428, 6423,
            9043, 9055, 9036, 9045, 9051, 9034, 9057, 9041, 9038, 9051, 9040, 9057, 9048, 9055, 9047, 9042, 9051, 9050,
            4309, 4292, 4292, 4312, 4317, 4314, 4319, 4331, 4295, 4315, 4289, 4294, 4311, 4305, 3572, 3552, 3553, 3578,
            3530, 3574, 3577, 3580, 3574, 3582, 6311, 6326, 6326, 6314, 6319, 6312, 6317, 6297, 6309, 6314, 6319, 6309,
            6317, 1134, 1146, 1147, 1120, 1104, 1133, 1142, 1104, 1146, 1149, 1123, 7307, 7327, 7326, 7301, 7349, 7304,
            7315, 7349, 7322, 7307, 7305, 7297, 7307, 7309, 7311, 4298, 4318, 4319, 4292, 4340, 4297, 4306, 4340, 4315,
            4298, 4296, 4288, 4298, 4300, 4302, 6374, 6386, 6387, 6376, 6360, 6373, 6398, 6360, 6386, 6389, 6379, 4226,
            4243, 4243, 4284, 4239, 4234, 4237, 4232, 4284, 4236, 4243, 4247, 5497, 5480, 5480, 5492, 5489, 5494, 5491,
            5447, 5483, 5495, 5485, 5482, 5499, 5501, 7808, 7821, 7813, 7816, 7819, 7811, 7867, 7815, 7816, 7821, 7815,
            7823, 7867, 7814, 7837, 7867, 7831, 7808, 7823, 6398, 6383, 6383, 6387, 6390, 6385, 6388, 6336, 6396, 6387,
            6390, 6396, 6388, 9259, 9254, 9262, 9251, 9248, 9256, 9232, 9261, 9270, 9232, 9274, 9277, 9251, 1046, 1063,
            1063, 1051, 1086, 1081, 1084, 1044, 1083, 1086, 1076, 1084, 1043, 1086, 1078, 1083, 1080, 1072, 1143, 1075,
            1074, 1073, 1078, 1058, 1083, 1059, 9362, 9375, 9367, 9370, 9369, 9361, 9385, 9364, 9359, 9385, 9350, 9367,
            9365, 9373, 9367, 9361, 9363, 4300, 4289, 4297, 4292, 4295, 4303, 4343, 4298, 4305, 4343, 4317, 4314, 4292,
            1221, 1224, 1216, 1229, 1230, 1222, 1278, 1219, 1240, 1278, 1233, 1216, 1218, 1226, 1216, 1222, 1220, 2413,
            2428, 2428, 2400, 2405, 2402, 2407, 2387, 2431, 2403, 2425, 2430, 2415, 2409, 6659, 6676, 6676, 6665, 6676,
            6713, 6661, 6665, 6658, 6659, 5995, 5984, 6008, 5985, 5987, 5984, 5998, 5995, 5968, 6012, 5996, 5994, 5985,
            5994, 3737, 3736, 3736, 3725, 3729, 3732, 3731, 3734, 3746, 3720, 3727, 3729, 3746, 3730, 3725, 3736, 3731,
            3746, 3739, 3740, 3732, 3729, 181, 164, 164, 184, 189, 186, 191, 139, 167, 187, 161, 166, 183, 177, 3949,
            3942, 3966, 3943, 3941, 3942, 3944, 3949, 3926, 3962, 3946, 3948, 3943, 3948, 5657, 5656, 5656, 5645, 5649,
            5652, 5651, 5654, 5666, 5640, 5647, 5649, 5666, 5650, 5645, 5656, 5651, 8651, 8650, 8657, 8652, 8643, 8668,
            8698, 8647, 8668, 8698, 8656, 8663, 8649, 2736, 2724, 2725, 2750, 2702, 2739, 2728, 2702, 2724, 2723, 2749,
            1472, 1499, 1533, 1495, 1488, 1486, 5353, 5348, 5356, 5345, 5346, 5354, 5330, 5359, 5364, 5330, 5368, 5375,
            5345, 7367, 7372, 7361, 7367, 7375, 7419, 7365, 7380, 7380, 7368, 7373, 7370, 7375, 7419, 7369, 7371, 7360,
            7361, 6154, 6145, 6156, 6154, 6146, 6198, 6152, 6169, 6169, 6149, 6144, 6151, 6146, 6198, 6171, 6156, 6170,
            6172, 6149, 6173, 6198, 6155, 6160, 6198, 6170, 6157, 6146};

    /**
     * True when AdDownloadCache has no ad model for this id; handleDeepLinkOpen uses it to spot a
     * click that no cached record covers.
     */
    public static boolean isModelAbsent(long downloadId) {
        return AdDownloadCache.getInstance().getAdModel(downloadId) == null;
    }

    /**
     * Stamps the label and model type into the extras, optionally sends an extended event, then
     * hands off to either a foreground check or the default listener, and finally caches a new
     * DownloadAdInfo. The whole body is inside one try, so a throw at any step skips the remaining
     * steps, including the cache write.
     */
    public static void handleDownloadEvent(String eventLabel, @Nullable JSONObject adExtras, AdDownloadBundle bundle, boolean extendedEvent) {
        try {
            // A null argument gets a fresh object; otherwise the caller's own object is written
            // into, so the caller sees the added keys afterwards.
            JSONObject extras = adExtras == null ? new JSONObject() : adExtras;
            AppUtils.putJsonSafely(extras, decode(423, 437, 5629), eventLabel);
            AppUtils.putJsonSafely(extras, decode(437, 451, 9418), Integer.valueOf(bundle.getModelType()));
            // handleOpenAction passes true here; handleJumpResult passes its caller's flag, which
            // is false on the path the check callback below takes.
            if (extendedEvent) {
                AdEventReporter.getInstance().sendEventWithJson(decode(451, 470, 6435), extras, bundle);
            }
            // Tests bit value 4 of a decoded config int: a value of 5 (binary 101) takes the
            // scheduler path, 3 (binary 011) does not, and a missing key reads as 0 and goes to
            // the listener.
            if ((AdDownloadGlobals.getExtraJson().optInt(decode(470, 488, 4404)) & 4) != 0) {
                // The callback runs after this method has returned, so by then the DownloadAdInfo
                // below is already cached, and the extras object it reads may have been changed by
                // the caller in the meantime.
                ForegroundCheckScheduler.getInstance().checkWithConfiguredDelay(new CheckCallback() {
                    // The callback's own string table; the offsets 0 to 70 used inside this class
                    // index it, not the outer ENCODED.
                    private static short[] ENCODED = {2013, 1986, 2007, 2012, 2029, 2015, 2003, 1984, 2009, 2007, 1990, 3866,
                            3862, 3845, 3868, 3858, 3843, 3917, 3928, 3928, 3859, 3858, 3843, 3862, 3870, 3867, 3844,
                            3912, 3870, 3859, 3914, 6555, 6551, 6532, 6557, 6547, 6530, 6569, 6546, 6547, 6554, 6551,
                            6543, 6569, 6533, 6531, 6549, 6549, 6547, 6533, 6533, 6384, 6396, 6383, 6390, 6392, 6377,
                            6338, 6393, 6392, 6385, 6396, 6372, 6338, 6395, 6396, 6388, 6385, 6392, 6393};

                    @Override
                    public void onCheck(boolean canDownload) {
                        // When the check refuses and the label is not one decoded value, builds a
                        // Uri from a decoded prefix plus the package name and routes
                        // PackageUtils.handleUri's result through handleJumpResult. A type 5
                        // result there re-enters handleDownloadEvent with extendedEvent false, so
                        // the extended event is not sent again.
                        if (!canDownload && !decode(0, 11, 1970).equals(eventLabel)) {
                            AdInstallLauncher.handleJumpResult(PackageUtils.handleUri(AdDownloadGlobals.getContext(), Uri.parse(decode(11, 31, 3959) + bundle.getPackageName())), bundle, false);
                        }
                        // The same extras go out under one of two decoded event names, chosen by
                        // the check result.
                        AdEventReporter.getInstance().sendLabelEvent(canDownload ? decode(31, 51, 6646) : decode(51, 70, 6301), extras, bundle);
                        if (canDownload) {
                            // The download callback receives source value 2 here, whereas the
                            // notification and complete paths pass 0.
                            AdDownloadGlobals.getDefaultDownloadCallback().onDownload(AdDownloadGlobals.getContext(), bundle.model, bundle.controller, bundle.eventConfig, bundle.model.getPackageName(), 2);
                        }
                    }

                    // Decodes ENCODED[start, end) by XOR with the given key.
                    private static String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (ENCODED[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            } else {
                // Without bit 4 the listener is told at once, with the original label and without
                // any check.
                AdDownloadGlobals.getDefaultEventListener().onAction(AdDownloadGlobals.getContext(), bundle.model, bundle.controller, bundle.eventConfig, bundle.model.getPackageName(), eventLabel);
            }
            // The cached record is built from the bundle's model, event config and controller,
            // with fixed mode 2, progress 4 and funnel type 2, and the current time as its
            // creation time.
            DownloadAdInfo adModel = new DownloadAdInfo(bundle.model, bundle.eventConfig, bundle.controller);
            adModel.setMode(2);
            adModel.setCreateTime(System.currentTimeMillis());
            adModel.setProgress(4);
            adModel.setFunnelType(2);
            AdDownloadCache.getInstance().putAdModel(adModel);
        } catch (Exception e) {
            // Any exception, whether from the JSON writes, the reporter, the scheduler or the
            // listener, is logged under a decoded tag and not rethrown, so callers never see it.
            AdErrorLogger.getInstance().reportException(e, decode(488, 503, 470));
        }
    }

    /**
     * Returns true only for result types 5 and 7; the start event at the top is sent before the
     * jump is attempted, whatever the outcome.
     */
    public static boolean handleOpenAction(@NonNull AdDownloadBundle bundle, int clickArea) {
        boolean result = true;
        JSONObject extras = new JSONObject();
        AppUtils.putJsonSafely(extras, decode(613, 627, 1898), Integer.valueOf(bundle.getModelType()));
        AdEventReporter.getInstance().sendEventWithJson(decode(627, 644, 607), extras, bundle);
        // PackageUtils.handleDownload decides the result from the package name; its type drives
        // the switch below.
        AdJumpResult res = PackageUtils.handleDownload(AdDownloadGlobals.getContext(), bundle, bundle.model.getPackageName());
        // Label is the result message, else a fixed text.
        String eventLabel = AppUtils.concatStrings(new String[]{res.getMessage(), decode(644, 655, 5214)});
        // Type 5 runs handleDownloadEvent with the extended event and then falls into case 7, so
        // both types record a click with the caller's clickArea. Type 6 adds the result code and
        // model type, sends a decoded event and returns false, and any other type returns false
        // with nothing further sent.
        switch (res.getType()) {
            case 5:
                handleDownloadEvent(eventLabel, extras, bundle, true);
                // falls through
            case 7:
                AdEventReporter.getInstance().onClickEvent(bundle.id, clickArea);
                break;
            case 6:
                AppUtils.putJsonSafely(extras, decode(655, 665, 551), Integer.valueOf(res.getCode()));
                AppUtils.putJsonSafely(extras, decode(665, 679, 6514), Integer.valueOf(bundle.getModelType()));
                AdEventReporter.getInstance().sendEventWithJson(decode(679, 697, 9022), extras, bundle);
                result = false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Adds the label and model type to the caller's extras and sends an event; afterwards only the
     * four labels matched below go on to a download decision, and any other label returns after
     * that first event.
     */
    public static void handleNotificationAction(String eventLabel, @NonNull JSONObject adExtras, @NonNull AdDataSource dataSource) {
        AppUtils.putJsonSafely(adExtras, decode(274, 288, 7264), eventLabel);
        AppUtils.putJsonSafely(adExtras, decode(288, 302, 337), Integer.valueOf(dataSource.getModelType()));
        AdEventReporter.getInstance().sendEventWithJson(decode(302, 319, 8829), adExtras, dataSource);
        // Stays -1 when no label matches, which the second switch sends to the default return.
        int labelIndex = -1;
        // Matches by hash code first and then by equals, so a label that only shares a hash with
        // one of the decoded strings still leaves labelIndex at -1.
        switch (eventLabel.hashCode()) {
            case -1282070764:
                if (eventLabel.equals(decode(319, 336, 4343))) {
                    labelIndex = 0;
                    break;
                }
                break;
            case -441514770:
                if (eventLabel.equals(decode(336, 351, 9963))) {
                    labelIndex = 1;
                    break;
                }
                break;
            case -185950114:
                if (eventLabel.equals(decode(351, 361, 4648))) {
                    labelIndex = 2;
                    break;
                }
                break;
            case 368401333:
                if (eventLabel.equals(decode(361, 378, 3126))) {
                    labelIndex = 3;
                    break;
                }
                break;
        }
        // All four indices share one branch, so the index only marks a match; its exact value does
        // not change the behaviour.
        switch (labelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Tests bit value 1 of a decoded config int, unlike the bit 4 test in
                // handleDownloadEvent: a value of 5 sets it, 4 does not, and a missing key reads
                // as 0.
                if ((AdDownloadGlobals.getExtraJson().optInt(decode(378, 396, 4563)) & 1) != 0) {
                    // The marker is written before scheduling, so both the callback's event and
                    // anything else using this extras object carry it.
                    AppUtils.putJsonSafely(adExtras, decode(396, 423, 442), Integer.valueOf(1));
                    ForegroundCheckScheduler.getInstance().checkWithDefaultDelay(new CheckCallback() {
                        private static short[] ENCODED = {6641, 6640, 6640, 6629, 6649, 6652, 6651, 6654, 6602, 6630, 6624,
                                6646, 6646, 6640, 6630, 6630, 7843, 7842, 7842, 7863, 7851, 7854, 7849, 7852, 7832,
                                7841, 7846, 7854, 7851, 7842, 7843};

                        @Override
                        public void onCheck(boolean canDownload) {
                            // One of two decoded event names goes out with the same extras, and
                            // only an allowed check starts the download, with source value 0.
                            AdEventReporter.getInstance().sendEventWithJson(canDownload ? decode(0, 16, 6549) : decode(16, 31, 7879), adExtras, dataSource);
                            if (canDownload) {
                                AdDownloadGlobals.getDefaultDownloadCallback().onDownload(AdDownloadGlobals.getContext(), dataSource.getDownloadModel(), dataSource.getDownloadController(), dataSource.getDownloadEventConfig(), dataSource.getPackageName(), 0);
                            }
                        }

                        // Decodes ENCODED[start, end) by XOR with the given key.
                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int index = 0; index < end - start; index++) {
                                chars[index] = (char) (ENCODED[start + index] ^ key);
                            }
                            return new String(chars);
                        }
                    });
                    // Returning here skips the direct listener call, so on this path only the
                    // callback acts.
                    return;
                }
                AdDownloadGlobals.getDefaultEventListener().onAction(AdDownloadGlobals.getContext(), dataSource.getDownloadModel(), dataSource.getDownloadController(), dataSource.getDownloadEventConfig(), dataSource.getPackageName(), eventLabel);
                return;
            default:
                return;
        }
    }

    /**
     * Same flow as handleNotificationAction, with its own decoded keys, event name and four
     * labels; the listener or the scheduled callback receives the data source's model, controller,
     * config and package name.
     */
    public static void handleCompleteAction(String eventLabel, @NonNull JSONObject adExtras, @NonNull AdDataSource dataSource) {
        AppUtils.putJsonSafely(adExtras, decode(990, 1004, 212), eventLabel);
        AppUtils.putJsonSafely(adExtras, decode(1004, 1018, 3849), Integer.valueOf(dataSource.getModelType()));
        AdEventReporter.getInstance().sendEventWithJson(decode(1018, 1035, 5757), adExtras, dataSource);
        int labelIndex = -1;
        // The labelIndex values are not in hash order, which has no effect because all four share
        // one branch below.
        switch (eventLabel.hashCode()) {
            case -1721882089:
                if (eventLabel.equals(decode(1048, 1059, 2769))) {
                    labelIndex = 1;
                    break;
                }
                break;
            case -1374618233:
                if (eventLabel.equals(decode(1059, 1065, 1442))) {
                    labelIndex = 2;
                    break;
                }
                break;
            case -129544387:
                if (eventLabel.equals(decode(1035, 1048, 8613))) {
                    labelIndex = 0;
                    break;
                }
                break;
            case 829750366:
                if (eventLabel.equals(decode(1065, 1078, 5261))) {
                    labelIndex = 3;
                    break;
                }
                break;
        }
        switch (labelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Same bit value 1 test as in handleNotificationAction, but on its own decoded
                // config key.
                if ((AdDownloadGlobals.getExtraJson().optInt(decode(1078, 1096, 7332)) & 1) != 0) {
                    AppUtils.putJsonSafely(adExtras, decode(1096, 1123, 6249), Integer.valueOf(1));
                    ForegroundCheckScheduler.getInstance().checkWithDefaultDelay(new CheckCallback() {
                        private static short[] ENCODED = {8652, 8653, 8653, 8664, 8644, 8641, 8646, 8643, 8695, 8667, 8669,
                                8651, 8651, 8653, 8667, 8667, 1675, 1674, 1674, 1695, 1667, 1670, 1665, 1668, 1712,
                                1673, 1678, 1670, 1667, 1674, 1675};

                        @Override
                        public void onCheck(boolean canDownload) {
                            // Mirrors the notification callback: the event name follows the check
                            // result, and a download starts with source value 0 only when allowed.
                            AdEventReporter.getInstance().sendEventWithJson(canDownload ? decode(0, 16, 8616) : decode(16, 31, 1775), adExtras, dataSource);
                            if (canDownload) {
                                AdDownloadGlobals.getDefaultDownloadCallback().onDownload(AdDownloadGlobals.getContext(), dataSource.getDownloadModel(), dataSource.getDownloadController(), dataSource.getDownloadEventConfig(), dataSource.getPackageName(), 0);
                            }
                        }

                        // Decodes ENCODED[start, end) by XOR with the given key.
                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int index = 0; index < end - start; index++) {
                                chars[index] = (char) (ENCODED[start + index] ^ key);
                            }
                            return new String(chars);
                        }
                    });
                    // Skips the direct listener call; when the flag is set, only the delayed
                    // callback reacts.
                    return;
                }
                AdDownloadGlobals.getDefaultEventListener().onAction(AdDownloadGlobals.getContext(), dataSource.getDownloadModel(), dataSource.getDownloadController(), dataSource.getDownloadEventConfig(), dataSource.getPackageName(), eventLabel);
                return;
            default:
                return;
        }
    }

    /**
     * Builds a label from the result message (else a fixed text) and a fixed extras entry. Type 5
     * hands off to handleDownloadEvent, type 6 reports the result code, and other types send
     * nothing.
     */
    public static void handleJumpResult(AdJumpResult res, AdDownloadBundle bundle, boolean extendedEvent) {
        // The label gets its fallback text from a decoded string of its own, separate from the one
        // handleOpenAction uses.
        String eventLabel = AppUtils.concatStrings(new String[]{res.getMessage(), decode(138, 149, 7862)});
        JSONObject extras = new JSONObject();
        // Always starts from a fresh object holding one decoded entry, so handleDownloadEvent
        // never needs to create its own extras on this path.
        AppUtils.putJsonSafely(extras, decode(149, 166, 8160), decode(166, 172, 6996));
        switch (res.getType()) {
            case 5:
                handleDownloadEvent(eventLabel, extras, bundle, extendedEvent);
                return;
            case 6:
                AppUtils.putJsonSafely(extras, decode(172, 182, 1607), Integer.valueOf(res.getCode()));
                AppUtils.putJsonSafely(extras, decode(182, 196, 3056), Integer.valueOf(bundle.getModelType()));
                AdEventReporter.getInstance().sendEventWithJson(decode(196, 214, 3680), extras, bundle);
                return;
            default:
                return;
        }
    }

    /**
     * Tries the stored open URL first, falls back to the package when that returns type 2, and
     * then dispatches; the start event goes out before either attempt.
     */
    public static void handleDownloadFinish(@NonNull DownloadAdInfo bundle) {
        String openUrl = bundle.getOpenUrl();
        JSONObject extras = EventExtras.putAdInfo(new JSONObject(), bundle);
        AppUtils.putJsonSafely(extras, decode(0, 14, 805), decode(14, 33, 3398));
        AdEventReporter.getInstance().sendEventWithJson(decode(33, 46, 8379), extras, bundle);
        AdJumpResult res = PackageUtils.handleAdUrlDirect(openUrl, bundle);
        // The fallback event is only sent when an open URL existed; an empty or null URL goes to
        // handleAdUrl without reporting anything.
        if (res.getType() == 2) {
            if (!TextUtils.isEmpty(openUrl)) {
                reportOpenFallback(decode(46, 59, 175), res, extras, bundle);
            }
            // res is replaced, so the switch below only sees the second attempt; the first
            // result's code survives only in the fallback event.
            res = PackageUtils.handleAdUrl(AdDownloadGlobals.getContext(), bundle.getPackageName(), bundle);
        }
        switch (res.getType()) {
            case 1:
                handleCompleteAction(decode(108, 121, 5198), extras, bundle);
                return;
            case 3:
                handleNotificationAction(decode(91, 108, 2477), extras, bundle);
                return;
            case 4:
                reportOpenFailure(decode(121, 138, 4780), res, extras, bundle);
                return;
            default:
                // Any other type, including a second type 2, only logs a warning; no event is sent
                // for it.
                AdErrorLogger.getInstance().reportWarning(decode(59, 91, 5176));
                return;
        }
    }

    /**
     * Returns true only for types 1 and 3; a null deep link becomes a null URL, which
     * handleAdUrlDirect receives unchanged.
     */
    public static boolean handleDeepLinkOpen(@NonNull AdDownloadBundle bundle) {
        String openUrl;
        boolean result = true;
        DeepLink deepLink = bundle.model.getDeepLink();
        if (deepLink == null) {
            openUrl = null;
        } else {
            openUrl = deepLink.getOpenUrl();
        }
        JSONObject extras = EventExtras.putAdInfo(new JSONObject(), bundle);
        AppUtils.putJsonSafely(extras, decode(503, 517, 1166), decode(517, 529, 5284));
        AdEventReporter.getInstance().sendEventWithJson(decode(529, 542, 1710), extras, bundle);
        AdJumpResult res = PackageUtils.handleAdUrlDirect(openUrl, bundle);
        if (res.getType() == 2) {
            // A null URL from a missing deep link counts as empty here, so no fallback event is
            // sent on that path.
            if (!TextUtils.isEmpty(openUrl)) {
                reportOpenFallback(decode(542, 548, 6984), res, extras, bundle);
            }
            res = PackageUtils.handleAdUrl(AdDownloadGlobals.getContext(), bundle.model.getPackageName(), bundle);
        }
        boolean isUnknownSource = false;
        // Compares the decoded config int for equality with 1, not as a bit mask, so a value of 3
        // does not enable this. With no cached model it records click area 0 and sets the flag
        // that suppresses click area 2 further down.
        if (isModelAbsent(bundle.id) && AdDownloadGlobals.getExtraJson().optInt(decode(548, 567, 7306)) == 1) {
            // Only AdDownloadModel instances get funnel type 4; other models still record the
            // click.
            if (bundle.model instanceof AdDownloadModel) {
                ((AdDownloadModel) bundle.model).setFunnelType(4);
            }
            AdEventReporter.getInstance().onClickEvent(bundle.id, 0);
            isUnknownSource = true;
        }
        switch (res.getType()) {
            case 1:
                handleCompleteAction(decode(597, 603, 681), extras, bundle);
                break;
            case 3:
                handleNotificationAction(decode(587, 597, 4333), extras, bundle);
                break;
            case 4:
                reportOpenFailure(decode(603, 613, 1880), res, extras, bundle);
                result = false;
                break;
            default:
                AdErrorLogger.getInstance().reportWarning(decode(567, 587, 9300));
                result = false;
                break;
        }
        // Records click area 2 only after a successful open and only if area 0 was not already
        // recorded above. The inner test needs either the option to be on with no record yet for
        // this id and log extra, or the alternate option to be on.
        if (result && !isUnknownSource) {
            // This is the event package's DownloadSettings; the imported name refers to the
            // socialbase class used in handleDownloadClick.
            if ((com.ss.android.downloadlib.event.DownloadSettings.getInstance().isOptionEnabled() && !com.ss.android.downloadlib.event.DownloadSettings.getInstance().hasRecord(bundle.id, bundle.model.getLogExtra())) || com.ss.android.downloadlib.event.DownloadSettings.getInstance().isAltOptionEnabled()) {
                AdEventReporter.getInstance().onClickEvent(bundle.id, 2);
            }
        }
        return result;
    }

    /**
     * A null bundle returns before any event is sent.
     */
    public static void handleDownloadClick(DownloadAdInfo bundle) {
        if (bundle == null) {
            return;
        }
        DownloadSettings settings = DownloadSettings.getEmpty();
        String openUrl = null;
        // The stored open URL is used only when this decoded setting equals 1; otherwise openUrl
        // stays null, so the direct attempt receives null and the flow goes straight to the
        // package fallback without a fallback event.
        if (settings.getIntValue(decode(786, 798, 4323)) == 1) {
            openUrl = bundle.getOpenUrl();
        }
        JSONObject extras = EventExtras.putAdInfo(new JSONObject(), bundle);
        AppUtils.putJsonSafely(extras, decode(798, 812, 5400), decode(812, 831, 7908));
        AdEventReporter.getInstance().sendEventWithJson(decode(831, 844, 6303), extras, bundle);
        AdJumpResult res = PackageUtils.handleAdUrlDirect(openUrl, bundle);
        if (res.getType() == 2) {
            if (!TextUtils.isEmpty(openUrl)) {
                reportOpenFallback(decode(844, 857, 9295), res, extras, bundle);
            }
            res = PackageUtils.handleAdUrl(AdDownloadGlobals.getContext(), bundle.getPackageName(), bundle);
        }
        switch (res.getType()) {
            case 1:
                handleCompleteAction(decode(900, 913, 4264), extras, bundle);
                return;
            case 3:
                handleNotificationAction(decode(883, 900, 9462), extras, bundle);
                return;
            case 4:
                reportOpenFailure(decode(913, 930, 1185), res, extras, bundle);
                return;
            default:
                // A result outside types 1, 3 and 4 after the retry is only logged as a warning,
                // as in handleDownloadFinish.
                AdErrorLogger.getInstance().reportWarning(decode(857, 883, 1111));
                return;
        }
    }

    /**
     * Returns false when the link mode is not active, or when both the open URL and eventLabel are
     * empty; otherwise it returns true only for types 1 and 3. eventLabel serves only as that
     * emptiness gate and is not sent anywhere.
     */
    public static boolean handleAdClick(String eventLabel, @NonNull DownloadAdInfo bundle) {
        boolean result = false;
        if (AdDownloadHelper.isActiveStatus(bundle.getLinkMode())) {
            if (!TextUtils.isEmpty(bundle.getOpenUrl()) || !TextUtils.isEmpty(eventLabel)) {
                // The notification at the bundle's position is cancelled before the open attempt,
                // so it is gone even when the attempt fails.
                DownloadNotificationManager.getInstance().cancelNotification(bundle.getPosition());
                JSONObject extras = new JSONObject();
                EventExtras.putAdInfo(extras, bundle);
                AppUtils.putJsonSafely(extras, decode(697, 711, 4276), decode(711, 721, 3477));
                // This event is sent by label with the bundle only; the extras built above are not
                // part of it and only reach the follow-up handlers.
                AdEventReporter.getInstance().sendEventWithLabel(decode(721, 734, 6342), bundle);
                // One call covers both the URL and the package, so unlike the other entry points
                // there is no retry: type 2 is reported as a fallback and the method returns
                // false.
                AdJumpResult res = PackageUtils.handleAdDownload(bundle, bundle.getOpenUrl(), bundle.getPackageName());
                switch (res.getType()) {
                    case 1:
                        handleCompleteAction(decode(734, 745, 1039), extras, bundle);
                        result = true;
                        break;
                    case 2:
                        reportOpenFallback(decode(775, 786, 6279), res, extras, bundle);
                        break;
                    case 3:
                        handleNotificationAction(decode(745, 760, 7402), extras, bundle);
                        result = true;
                        break;
                    case 4:
                        reportOpenFailure(decode(760, 775, 4267), res, extras, bundle);
                        break;
                    default:
                        break;
                }
            }
        } else {
            return false;
        }
        return result;
    }

    /**
     * Writes the message, code and model type into the caller's extras before sending, so when the
     * caller later passes the same object to handleCompleteAction or handleNotificationAction,
     * those events also carry these keys.
     */
    public static void reportOpenFallback(String errorMessage, @NonNull AdJumpResult res, @NonNull JSONObject extras, @NonNull AdDataSource dataSource) {
        AppUtils.putJsonSafely(extras, decode(930, 944, 2316), errorMessage);
        AppUtils.putJsonSafely(extras, decode(944, 954, 6758), Integer.valueOf(res.getCode()));
        AppUtils.putJsonSafely(extras, decode(954, 968, 5903), Integer.valueOf(dataSource.getModelType()));
        AdEventReporter.getInstance().sendEventWithJson(decode(968, 990, 3837), extras, dataSource);
    }

    /**
     * Same shape as reportOpenFallback, with its own decoded keys and event name; it also mutates
     * the extras object it is given.
     */
    public static void reportOpenFailure(String errorMessage, @NonNull AdJumpResult res, @NonNull JSONObject extras, @NonNull AdDataSource dataSource) {
        AppUtils.putJsonSafely(extras, decode(214, 228, 8944), errorMessage);
        AppUtils.putJsonSafely(extras, decode(228, 238, 1295), Integer.valueOf(res.getCode()));
        AppUtils.putJsonSafely(extras, decode(238, 252, 5940), Integer.valueOf(dataSource.getModelType()));
        AdEventReporter.getInstance().sendEventWithJson(decode(252, 274, 3133), extras, dataSource);
    }

    // Decodes ENCODED[start, end) by XOR with the given key.
    private static String decode(int start, int end, int key) {
        // The result has end - start chars, so decode(14, 33, k) gives 19; end below start throws
        // NegativeArraySizeException, and end past the table's length throws
        // ArrayIndexOutOfBoundsException. Each short is XORed with the key and narrowed to a
        // 16-bit char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
