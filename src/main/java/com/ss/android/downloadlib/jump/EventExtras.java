/*
 * Fills JSON event parameters with download progress, timing, ad record and device state, using
 * keys rebuilt by decrypt from the shared ENCODED table. putDownloadInfo writes the basic download
 * fields plus notification, network and Wi-Fi flags. putDownloadStats and putDownloadState call it
 * first, then add fields from the DownloadAdInfo that AdDownloadCache matches to the same
 * download. Five of the seven writers catch and print exceptions, so a failure keeps any keys
 * written before it and drops the rest. Flags use 1 for true and 2 for false, except the patch
 * flag in putAdRecord, which uses 1 and 0.
 */
package com.ss.android.downloadlib.jump;

import android.support.annotation.NonNull;

import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdEventDispatcher;
import com.ss.android.socialbase.appdownloader.InstallHelper;
import com.ss.android.socialbase.appdownloader.PackageUtils;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionDialog;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventExtras {

    /**
     * Character table shared by every decrypt call in this class. The slices used here tile
     * indexes 0 to 601 with no overlap, so editing the table shifts the bounds of every later key.
     */
    private static short[] ENCODED = {7359, 7328, 7349, 7358, 7311, 7333, 7330, 7356, 7311, 7358, 7359, 7332, 7311, 7349,
            7336, 7353, 7331, 7332, 2394, 2373, 2384, 2395, 2410, 2368, 2375, 2393, 422, 444, 400, 447, 430, 443, 428,
            423, 400, 430, 447, 447, 419, 438, 400, 423, 430, 417, 427, 419, 426, 427, 2772, 2761, 2770, 2780, 2770,
            2773, 2788, 2774, 2770, 2774, 2782, 2788, 2767, 2754, 2763, 2782, 8575, 8549, 8521, 8547, 8550, 8562, 8567,
            8546, 8563, 8521, 8562, 8569, 8545, 8568, 8570, 8569, 8567, 8562, 3624, 3617, 3606, 3643, 3628, 3641, 3622,
            3643, 3645, 3606, 3626, 3622, 3623, 3631, 3616, 3630, 5787, 5865, 7531, 5047, 3140, 3166, 3186, 3160, 3139,
            3142, 3139, 3138, 3162, 3139, 3186, 3166, 3138, 3160, 3167, 3150, 3144, 3186, 3144, 3139, 3148, 3151, 3137,
            3144, 3145, 6390, 6276, 5676, 8306, 8303, 8299, 8291, 8281, 8295, 8288, 8306, 8291, 8308, 8281, 8293, 8298,
            8303, 8293, 8301, 6574, 6561, 6564, 6574, 6566, 6546, 6569, 6562, 6586, 6563, 6561, 6562, 6572, 6569, 6546,
            6590, 6564, 6583, 6568, 9678, 9669, 9693, 9668, 9670, 9669, 9675, 9678, 9717, 9670, 9679, 9668, 9677, 9694,
            9666, 1178, 1169, 1161, 1168, 1170, 1169, 1183, 1178, 1185, 1183, 1166, 1173, 1185, 1165, 1175, 1156, 1179,
            5009, 5022, 5019, 5009, 5017, 5037, 4994, 5011, 4999, 4993, 5015, 5037, 4998, 5019, 5023, 5015, 4993, 532,
            543, 519, 542, 540, 543, 529, 532, 559, 512, 533, 514, 531, 533, 542, 516, 7208, 7203, 7227, 7202, 7200,
            7203, 7213, 7208, 7187, 7231, 7224, 7213, 7224, 7225, 7231, 5607, 5626, 5630, 5622, 5580, 5621, 5601, 5628,
            5630, 5580, 5600, 5607, 5618, 5601, 5607, 5580, 5623, 5628, 5604, 5629, 5631, 5628, 5618, 5623, 410, 391,
            387, 395, 433, 392, 412, 385, 387, 433, 394, 385, 409, 384, 386, 385, 399, 394, 433, 412, 395, 413, 411,
            387, 395, 9487, 9480, 9472, 9477, 9526, 9498, 9501, 9480, 9501, 9500, 9498, 5887, 5880, 5872, 5877, 5830,
            5876, 5866, 5886, 9376, 9387, 9395, 9386, 9384, 9387, 9381, 9376, 9371, 9378, 9381, 9389, 9384, 9377, 9376,
            9371, 9392, 9389, 9385, 9377, 9399, 4793, 4795, 4788, 4741, 4777, 4786, 4789, 4781, 4741, 4788, 4789, 4782,
            4787, 4796, 4787, 4793, 4795, 4782, 4787, 4789, 4788, 3664, 3679, 3652, 3653, 3650, 3689, 3653, 3654, 3667,
            3667, 3666, 3689, 3650, 3679, 3675, 3667, 9736, 9733, 9733, 9782, 9738, 9734, 9735, 9735, 9740, 9738, 9757,
            9782, 9757, 9728, 9732, 9740, 7383, 7388, 7364, 7389, 7391, 7388, 7378, 7383, 7404, 7363, 7361, 7382, 7363,
            7378, 7361, 7382, 7404, 7367, 7386, 7390, 7382, 689, 698, 674, 699, 697, 698, 692, 689, 650, 673, 700, 696,
            688, 944, 939, 944, 933, 936, 923, 934, 957, 944, 929, 951, 3351, 3329, 3334, 3371, 3350, 3341, 3328, 3345,
            3335, 609, 618, 631, 620, 617, 605, 609, 621, 631, 620, 630, 3553, 3568, 3568, 3551, 3566, 3553, 3565, 3557,
            9138, 9145, 9128, 9131, 9139, 9134, 9143, 9091, 9133, 9129, 9149, 9136, 9141, 9128, 9125, 1877, 1863, 1872,
            1859, 1913, 1878, 1863, 1874, 1870, 6911, 6896, 6901, 6908, 6854, 6903, 6904, 6900, 6908, 6919, 6924, 6932,
            6925, 6927, 6924, 6914, 6919, 6972, 6928, 6935, 6914, 6935, 6934, 6928, 711, 712, 717, 711, 719, 763, 704,
            715, 723, 714, 712, 715, 709, 704, 763, 720, 717, 713, 705, 1707, 1700, 1697, 1707, 1699, 1687, 1708, 1703,
            1727, 1702, 1700, 1703, 1705, 1708, 1687, 1723, 1697, 1714, 1709, 4936, 4957, 4938, 4949, 4945, 4939, 4939,
            4945, 4951, 4950, 4967, 4950, 4951, 4940, 4945, 4958, 4945, 4955, 4953, 4940, 4945, 4951, 4950, 2227, 2232,
            2217, 2218, 2226, 2223, 2230, 2178, 2236, 2219, 2236, 2228, 2225, 2236, 2239, 2225, 2232, 8949, 8958, 8943,
            8940, 8948, 8937, 8944, 8900, 8946, 8936, 8900, 8940, 8946, 8957, 8946};

    /**
     * jsonObject is not null-checked. A null object makes the first putOpt throw, and the
     * exception is caught and printed, so nothing is written.
     */
    public static void putDownloadInfo(DownloadInfo downloadInfo, JSONObject jsonObject) {
        try {
            // A null downloadInfo skips the download and ad fields, but the three device flags
            // below are still written.
            if (downloadInfo != null) {
                // putOpt skips null values, so a null title, save path or name leaves its key out,
                // while the numeric fields are always written.
                jsonObject.putOpt(decrypt(421, 432, 964), downloadInfo.getTotalBytes());
                jsonObject.putOpt(decrypt(432, 441, 3444), downloadInfo.getCurBytes());
                jsonObject.putOpt(decrypt(441, 452, 514), downloadInfo.getChunkCount());
                jsonObject.putOpt(decrypt(452, 460, 3456), downloadInfo.getTitle());
                jsonObject.putOpt(decrypt(460, 475, 9180), downloadInfo.getNetworkQuality());
                jsonObject.putOpt(decrypt(475, 484, 1830), downloadInfo.getSavePath());
                jsonObject.putOpt(decrypt(484, 493, 6809), downloadInfo.getName());
                jsonObject.putOpt(decrypt(493, 508, 7011), downloadInfo.getStatus());

                // Pause and resume times are added only when the cache holds an ad record for this
                // download.
                DownloadAdInfo
                        adInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
                if (adInfo != null) {
                    jsonObject.putOpt(decrypt(508, 527, 676), adInfo.getPauseTime());
                    jsonObject.putOpt(decrypt(527, 546, 1736),
                            adInfo.getResumeTime());
                }
            }
            // 1 when notifications are enabled, 2 otherwise.
            jsonObject.putOpt(decrypt(546, 569, 4920),
                    NotificationPermissionDialog.isNotificationEnabled()
                            ? 1 : 2);
            // 1 when any network is connected, 2 otherwise.
            jsonObject.putOpt(decrypt(569, 586, 2269), DownloadUtils.isNetworkConnected(
                    AdDownloadGlobals.getContext())
                    ? 1 : 2);
            // The negated test with swapped branches keeps the same mapping: 1 when Wi-Fi is
            // connected, 2 when it is not.
            jsonObject.putOpt(decrypt(586, 601, 8859), !
                    DownloadUtils.isWifiConnected(AdDownloadGlobals.getContext())
                    ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes nothing unless jsonObject is non-null and the cache holds an ad record for
     * downloadInfo.
     */
    public static void putDownloadStats(DownloadInfo downloadInfo, JSONObject jsonObject) {
        if (jsonObject != null) {
            DownloadAdInfo adInfo =
                    AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
            if (adInfo != null) {
                try {
                    // Writes the base download and device fields first; the statistics below are
                    // added on top of them.
                    putDownloadInfo(downloadInfo, jsonObject);
                    // Elapsed time since the recorded pause, computed as the current time minus
                    // getPauseTime.
                    jsonObject.putOpt(decrypt(130, 146, 8198),
                            System.currentTimeMillis() - adInfo.getPauseTime());
                    jsonObject.putOpt(decrypt(146, 165, 6605), adInfo.getResumeTime());
                    jsonObject.putOpt(decrypt(165, 180, 9642), downloadInfo.getCurBytes());
                    jsonObject.putOpt(decrypt(180, 197, 1278), downloadInfo.getTotalBytes());

                    // The click count is incremented and persisted through the dispatcher before
                    // it is written. Every successful call therefore adds one click, even if a
                    // later put fails.
                    adInfo.incrementClickCount();
                    AdEventDispatcher.getInstance().save(adInfo);
                    jsonObject.put(decrypt(197, 214, 5106), adInfo.getClickCount());

                    long totalBytes = downloadInfo.getTotalBytes();
                    long curBytes = downloadInfo.getCurBytes();
                    double progress;
                    // Progress is a fraction. Example: curBytes 25 and totalBytes 100 give 0.25. A
                    // totalBytes of 0 or less, or a negative curBytes, gives 0, which avoids
                    // dividing by zero.
                    if (curBytes >= 0 && totalBytes > 0) {
                        // Multiplying by 1d makes the division floating-point; long division would
                        // truncate 25 / 100 to 0.
                        progress = curBytes / (totalBytes * 1d);
                    } else {
                        progress = 0d;
                    }
                    jsonObject.put(decrypt(214, 230, 624), progress);
                    jsonObject.put(decrypt(230, 245, 7244), downloadInfo.getStatus());

                    // One timestamp is taken so that both elapsed values below are measured from
                    // the same moment.
                    long now = System.currentTimeMillis();
                    long createTime = adInfo.getCreateTime();
                    // Elapsed time since creation is written only when a creation time has been
                    // recorded (positive); the effective time below follows the same rule.
                    if (createTime > 0) {
                        jsonObject.put(decrypt(245, 269, 5523), now -
                                createTime);
                    }
                    long effectiveTime = adInfo.getEffectiveTime();
                    if (effectiveTime > 0) {
                        jsonObject.put(decrypt(269, 294, 494),
                                now - effectiveTime);
                    }
                    jsonObject.putOpt(decrypt(294, 305, 9577),
                            adInfo.getStatus());
                    jsonObject.putOpt(decrypt(305, 313, 5785),
                            adInfo.getTitle());
                    jsonObject.put(decrypt(313, 334, 9412), adInfo.getShowCount());
                    // Writes the notification flag again with the 1/2 encoding, under a different
                    // key slice from the one putDownloadInfo used.
                    jsonObject.put(decrypt(334, 355, 4826),
                            NotificationPermissionDialog.isNotificationEnabled()
                                    ? 1 : 2);

                    jsonObject.put(decrypt(355, 371, 3638), downloadInfo.getFirstSpeedTime());
                    jsonObject.put(decrypt(371, 387, 9833), downloadInfo.getAllConnectTime());
                    jsonObject.put(decrypt(387, 408, 7347),
                            downloadInfo.getDownloadPrepareTime());
                    // Total time is the sum of real download, connect and prepare times. Example:
                    // 4000 + 300 + 200 = 4500.
                    jsonObject.put(decrypt(408, 421, 725),
                            downloadInfo.getRealDownloadTime() + downloadInfo.getAllConnectTime() + downloadInfo.getDownloadPrepareTime());

                } catch (Throwable throwable) {
                    // A Throwable stops the remaining writes. The keys already put stay, and so
                    // does the click increment if the save ran before the failure.
                    throwable.printStackTrace();
                }

            }
        }
    }

    public static void putAdRecord(DownloadAdInfo adInfo, JSONObject jsonObject) {
        if (jsonObject != null && adInfo != null) {
            try {
                // The patch flag is 1 when applied and 0 otherwise, unlike the 1/2 flags
                // elsewhere.
                jsonObject.put(decrypt(26, 48, 463), adInfo.isPatchApply() ? 1 : 0);
                jsonObject.put(decrypt(48, 64, 2747),
                        adInfo.getMimeType());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static void putAppInfoList(JSONObject params, int downloadId) {
        if (params != null) {
            // Reads a JSON array of package names from this download's settings; nothing is added
            // from it when the array is absent.
            JSONArray array = DownloadSettings.getById(downloadId).getJsonArray(decrypt(82, 98, 3657));
            if (array != null) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        String packageName = array.getString(i);
                        PackageUtils.AppInfo appInfo = PackageUtils.getAppInfo(packageName);
                        // Only packages that PackageUtils reports as installed are written.
                        if (appInfo != null) {
                            // The key is the package name after replaceAll, with a two-character
                            // regex and a one-character replacement taken from the table. The
                            // value is the version code, a one-character separator, then the
                            // version name.
                            params.put(packageName.replaceAll(decrypt(98, 100, 5831), decrypt(100, 101, 7476)),
                                    appInfo.getVersionCode() + decrypt(101, 102, 5096) + appInfo.getVersionName());
                        }
                    }
                } catch (Throwable throwable) {
                    // One bad entry aborts the loop for the remaining packages, but the install
                    // flag below is still attempted.
                    throwable.printStackTrace();
                }
            }
            try {
                boolean installAllowed = InstallHelper.canInstall(DownloadConfig.getAppContext());
                // 1 when InstallHelper reports that the app can install packages, 2 otherwise.
                // Failures here are swallowed silently.
                params.put(decrypt(102, 127, 3117), installAllowed ? 1 : 2);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Writes the base fields. When an ad record exists, it also adds the auto-open flag (1 or 2)
     * and the putAdRecord fields.
     */
    public static void putDownloadState(DownloadInfo downloadInfo, JSONObject jsonObject) {
        try {
            putDownloadInfo(downloadInfo, jsonObject);
            DownloadAdInfo
                    adInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
            if (adInfo != null) {
                jsonObject.put(decrypt(64, 82, 8470),
                        adInfo.isAutoOpen() ? 1 : 2);
                putAdRecord(adInfo, jsonObject);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static JSONObject putPackageInfo(@NonNull JSONObject jsonObject,
            AdDataSource dataSource) {
        // Gets the installed version code through AppUtils, using the ROM version string as the
        // lookup argument.
        int versionCode = AppUtils.getInstalledVersionCode(AdDownloadGlobals.getContext(),
                RomUtils.getRomVersion());
        // The key is the ROM version string after a regex replacement taken from the table. The
        // same object is returned so calls can be chained.
        AppUtils.putJsonSafely(jsonObject,
                RomUtils.getRomVersion().replaceAll(decrypt(127, 129, 6314), decrypt(129, 130, 5747)),
                versionCode);

        return jsonObject;
    }

    public static JSONObject putAdInfo(@NonNull JSONObject jsonObject,
            AdDataSource dataSource) {
        // dataSource must be non-null. Its open URL, else a fixed decoded text.
        String openUrl =
                AppUtils.concatStrings(new String[]{dataSource.getOpenUrl(), decrypt(0, 18, 7376)});
        // Stored under an eight-character key (slice 18 to 26) through putJsonSafely. The same
        // object is returned for chaining.
        AppUtils.putJsonSafely(jsonObject, decrypt(18, 26, 2357), openUrl);

        return jsonObject;
    }

    // XORs the table slice [start, end) with the key to rebuild a string
    private static String decrypt(int start, int end, int key) {
        // The result has end - start characters. For example, decrypt(100, 101, 7476) builds one
        // character, ENCODED[100] ^ 7476.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The XOR result is cast to char. The slice must lie within ENCODED, otherwise the
            // array access throws.
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
