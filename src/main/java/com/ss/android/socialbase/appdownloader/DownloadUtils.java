package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.appdownloader.interfaces.AppCallback;
import com.ss.android.socialbase.appdownloader.interfaces.AppInfoCallback;
import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadDepend;
import com.ss.android.socialbase.appdownloader.interfaces.AppEventHandler;
import com.ss.android.socialbase.appdownloader.interfaces.DefaultFactory;
import com.ss.android.socialbase.appdownloader.interfaces.InstallCallback;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.util.apk.ApkParser;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Install, version-check and formatting helpers for downloaded APKs. All text is built at runtime
 * by decodeString from slices of STRING_DATA.
 */
public class DownloadUtils {

    // XOR-encoded string data, read through decodeString
    private static short[] STRING_DATA = {7158, 7165, 7160, 7162, 7153, 7093, 7072, 7072, 7072, 7093, 7517, 7514, 7495, 7488,
            7509, 7512, 7512, 7531, 7511, 7509, 7512, 7512, 7510, 7509, 7511, 7519, 7531, 7505, 7494, 7494, 7515, 7494,
            6683, 6662, 6666, 6668, 6687, 6689, 6687, 6670, 6677, 6689, 6670, 6687, 6685, 6677, 6687, 6681, 6683, 6689,
            6672, 6687, 6675, 6683, 591, 594, 606, 600, 587, 629, 587, 602, 577, 629, 604, 591, 600, 601, 579, 581, 580,
            629, 585, 581, 590, 591, 5265, 5260, 5248, 5254, 5269, 5291, 5255, 5277, 5272, 5265, 5274, 5248, 5291, 5277,
            5274, 5255, 5248, 5269, 5272, 5272, 5291, 5255, 5249, 5271, 5271, 5265, 5265, 5264, 1052, 1037, 1037, 1058,
            1044, 1043, 1038, 1033, 1052, 1041, 1041, 1058, 1039, 1048, 1033, 1032, 1039, 1043, 1058, 1039, 1048, 1038,
            1032, 1041, 1033, 5519, 5504, 5514, 5532, 5505, 5511, 5514, 5568, 5511, 5504, 5530, 5515, 5504, 5530, 5568,
            5515, 5526, 5530, 5532, 5519, 5568, 5564, 5547, 5562, 5563, 5564, 5536, 5553, 5564, 5547, 5565, 5563, 5538,
            5562, 5267, 5276, 5270, 5248, 5277, 5275, 5270, 5340, 5275, 5276, 5254, 5271, 5276, 5254, 5340, 5267, 5265,
            5254, 5275, 5277, 5276, 5340, 5284, 5307, 5303, 5285, 4107, 4122, 4122, 4102, 4099, 4105, 4107, 4126, 4099,
            4101, 4100, 4165, 4124, 4100, 4110, 4164, 4107, 4100, 4110, 4120, 4101, 4099, 4110, 4164, 4122, 4107, 4105,
            4097, 4107, 4109, 4111, 4167, 4107, 4120, 4105, 4098, 4099, 4124, 4111, 4533, 4484, 4484, 4528, 4507, 4483,
            4506, 4504, 4507, 4501, 4496, 4513, 4480, 4509, 4504, 4487, 1271, 1261, 1247, 1262, 1269, 1239, 1264, 1261,
            1258, 1279, 1266, 1266, 1275, 1274, 1214, 1279, 1262, 1269, 1240, 1271, 1266, 1275, 1229, 1271, 1252, 1275,
            -1148, 1272, 1271, 1266, 1275, 1232, 1279, 1267, 1275, 1188, 906, 971, 986, 961, 1004, 963, 966, 975, 1017,
            963, 976, 975, 2477, 2466, 1653, 6061, 6048, 6061, 6061, 4636, 4633, 6746, 6732, 5674, 5671, 5674, 5674,
            9240, 9221, 491, 5390, 5400, 9312, 9317, 9536, 9551, 7827, 7834, 4127, 3594, 3610, 5325, 5318, 5342, 5319,
            5317, 5318, 5320, 5325, 5366, 5325, 5312, 5339, 8480, 8493, 8502, 8475, 8490, 8485, 8489, 8481, 2166, 6480,
            6406, 1669, 1738, 1755, 1728, 3440, 3391, 3374, 3381, 9518, 9519, 9516, 9515, 9535, 9510, 9534, 9572, 9515,
            9530, 9505, 1018, 1019, 1016, 1023, 1003, 1010, 1002, 944, 1023, 1006, 1013, 5310, 5309, 5311, 5303, 5251,
            5297, 5301, 5289, 5301, 5251, 5295, 5301, 5296, 5305, 5298, 5288, 5251, 5301, 5298, 5295, 5288, 5309, 5296,
            5296, 3406, 3394, 3392, 3331, 3392, 3396, 3416, 3396, 3331, 3422, 3400, 3406, 3416, 3423, 3396, 3417, 3412,
            3406, 3394, 3423, 3400, 2127, 2115, 2113, 2050, 2113, 2117, 2137, 2117, 2050, 2121, 2114, 2136, 2121, 2142,
            2140, 2142, 2117, 2143, 2121, 2050, 2143, 2121, 2142, 2138, 2117, 2127, 2121, 2050, 2153, 2114, 2136, 2149,
            2114, 2143, 2136, 2125, 2112, 2112, 2175, 2121, 2142, 2138, 2117, 2127, 2121, 5502, 5490, 5488, 5427, 5488,
            5492, 5480, 5492, 5427, 5486, 5496, 5502, 5480, 5487, 5492, 5481, 5476, 5502, 5490, 5487, 5496, 1869, 1857,
            1859, 1792, 1859, 1863, 1883, 1863, 1792, 1867, 1856, 1882, 1867, 1884, 1886, 1884, 1863, 1885, 1867, 1792,
            1885, 1867, 1884, 1880, 1863, 1869, 1867, 1792, 1899, 1856, 1882, 1895, 1856, 1885, 1882, 1871, 1858, 1858,
            1917, 1867, 1884, 1880, 1863, 1869, 1867, 3873, 3879, 3889, 3878, 3869, 3888, 9010, 9016, 9013, 9011, 5630,
            5615, 5620, 5583, 5630, 5611, 5623, 8206, 8201, 8212, 8211, 8198, 8203, 8203, 8194, 8213, 8247, 8204, 8192,
            3644, 3632, 3634, 3697, 3634, 3638, 3626, 3638, 3697, 3628, 3642, 3644, 3626, 3629, 3638, 3627, 3622, 3644,
            3632, 3629, 3642, 6682, 6685, 6656, 6663, 6674, 6687, 6687, 6700, 6660, 6682, 6663, 6683, 6700, 6656, 6674,
            6686, 6678, 6700, 6661, 6678, 6657, 6656, 6682, 6684, 6685, 6700, 6672, 6684, 6679, 6678, 6535, 6582, 6582,
            6530, 6569, 6577, 6568, 6570, 6569, 6567, 6562, 6547, 6578, 6575, 6570, 6581, 5624, 5602, 5569, 5616, 5618,
            5626, 5616, 5622, 5620, 5599, 5616, 5628, 5620, 5588, 5600, 5604, 5616, 5629, 5602, 5574, 5624, 5605, 5625,
            5584, 5601, 5626, 5553, 5623, 5624, 5629, 5620, 5599, 5616, 5628, 5620, 5547, 6497, 6432, 6449, 6442, 6407,
            6440, 6445, 6436, 6418, 6440, 6459, 6436, -6565, 2908, 2842, 2837, 2832, 2841, 2857, 2830, 2832, -2970,
            5368, 5375, 5346, 5349, 5360, 5373, 5373, 5326, 5362, 5360, 5373, 5373, 5363, 5360, 5362, 5370, 5326, 5364,
            5347, 5347, 5374, 5347, 6905, 6884, 6888, 6894, 6909, 6851, 6909, 6892, 6903, 6851, 6892, 6909, 6911, 6903,
            6909, 6907, 6905, 6851, 6898, 6909, 6897, 6905, 4684, 4689, 4701, 4699, 4680, 4726, 4680, 4697, 4674, 4726,
            4703, 4684, 4699, 4698, 4672, 4678, 4679, 4726, 4682, 4678, 4685, 4684, 1543, 1536, 1565, 1562, 1551, 1538,
            1538, 1585, 1561, 1543, 1562, 1542, 1585, 1565, 1551, 1539, 1547, 1585, 1560, 1547, 1564, 1565, 1543, 1537,
            1536, 1585, 1549, 1537, 1546, 1547, 935, 940, 939, 929, 922, 932, 949, 949, 6070, 6055, 6055, 6075, 6078,
            6068, 6070, 6051, 6078, 6072, 6073, 6136, 6049, 6073, 6067, 6137, 6070, 6073, 6067, 6053, 6072, 6078, 6067,
            6137, 6055, 6070, 6068, 6076, 6070, 6064, 6066, 6138, 6070, 6053, 6068, 6079, 6078, 6049, 6066, 180, 162,
            6071, 6066, 7105, 7118, 912, 921, 5778, 6319, 6335, 4695, 4695, 4695, 4695, 4695, 4695, 1884, 1879, 1886,
            1873, 1873, 1882, 1875, 1888, 1886, 1871, 1871, 1883, 1872, 1864, 1873, 1875, 1872, 1886, 1883, 1882, 1869,
            8835, 8834, 8857, 8836, 8843, 8836, 8846, 8844, 8857, 8836, 8834, 8835, 9401, 9401, 9401, 9401, 9401, 9401,
            6351, 6356, 6386, 6360, 6366, 6344, 6367, 8690, 8685, 8673, 8691, 8667, 8694, 8673, 8695, 8689, 8680, 8688,
            8024, 8015, 8011, 8006, 8053, 8026, 8011, 8009, 8001, 8011, 8013, 8015, 8053, 8004, 8011, 8007, 8015, 3076,
            3075, 3102, 3097, 3084, 3073, 3073, 3122, 3099, 3076, 3080, 3098, 3122, 3103, 3080, 3102, 3096, 3073, 3097,
            3066, 3057, 3062, 3068, 3015, 3065, 3048, 3048, 3504, 3492, 3493, 3518, 3470, 3512, 3519, 3490, 3493, 3504,
            3517, 3517, 3470, 3494, 3512, 3493, 3513, 3470, 3519, 3518, 3493, 3512, 3511, 3512, 3506, 3504, 3493, 3512,
            3518, 3519, 35, 50, 50, 46, 43, 33, 35, 54, 43, 45, 44, 109, 52, 44, 38, 108, 35, 44, 38, 48, 45, 43, 38,
            108, 50, 35, 33, 41, 35, 37, 39, 111, 35, 48, 33, 42, 43, 52, 39, 6761, 6776, 6776, 6756, 6753, 6763, 6761,
            6780, 6753, 6759, 6758, 6695, 6780, 6780, 6776, 6761, 6780, 6763, 6752, 305, 288, 288, 316, 313, 307, 305,
            292, 313, 319, 318, 383, 294, 318, 308, 382, 305, 318, 308, 290, 319, 313, 308, 382, 288, 305, 307, 315,
            305, 311, 309, 381, 305, 290, 307, 312, 313, 294, 309, 7592, 7593, 7602, 7599, 7584, 7599, 7589, 7591, 7602,
            7599, 7593, 7592, 7577, 7593, 7606, 7602, 7577, 7668, 304, 311, 298, 301, 312, 309, 309, 262, 296, 300, 316,
            300, 316, 262, 316, 311, 312, 315, 309, 316};
    private static NotificationChannel installNotificationChannel = null;
    private static int pendingInstallResult;

    /**
     * The flag is set only when the manager's option is enabled, and every package lookup here
     * uses it.
     */
    public static int getPackageManagerFlags() {
        int flags = 0;
        if (AppDownloadManager.getInstance().isOptionEnabled()) {
            flags = 16384;
        }
        return flags;
    }

    /**
     * Null or already finishing activities are left alone; errors from finish are only logged.
     */
    public static void finishActivitySafely(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns shouldSkipInstall with the file check on, so true means the installed version
     * already covers this download.
     */
    public static boolean canInstallApk(Context context, DownloadInfo downloadInfo) {
        return shouldSkipInstall(context, downloadInfo, true);
    }

    public static boolean isDefaultThemeColor(Context context) {
        // Returns false below API 21 or for a null context; only the first styled attribute is
        // compared, with 0 when it is absent.
        if (Build.VERSION.SDK_INT <= 20 || context == null) return false;
        TypedArray appArray = null;
        try {
            int defaultColor = context.getResources().getColor(DeviceProps.getDefaultColorResId());
            appArray = context.obtainStyledAttributes(DeviceProps.getThemeStyleId(),
                    new int[]{DeviceProps.getColorAttrId(), DeviceProps.getSecondaryAttrId()});
            int appColor = appArray.getColor(0, 0);

            return defaultColor == appColor;
        } catch (Throwable e) {
            // treated as not matching
        } finally {
            if (appArray != null) {
                try {
                    // Recycled in finally so the array is released on both the return and the
                    // error path.
                    appArray.recycle();
                } catch (Throwable e) {
                    // ignore
                }
            }

        }

        return false;
    }

    /**
     * Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2Px(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * reDownload is always on, and Wi-Fi only applies if either the stored info or the caller
     * requires it.
     */
    public static void enqueueInstallDownload(DownloadInfo downloadInfo, boolean backDownload, boolean wifiRequired) {
        DownloadTaskConfig taskConfig = new DownloadTaskConfig(DownloadConfig.getAppContext(), downloadInfo.getUrl())
                .title(downloadInfo.getTitle()).name(downloadInfo.getName()).setTargetDir(downloadInfo.getSavePath())
                .showNotification(downloadInfo.isShowNotification())
                .autoInstallWithoutNotification(downloadInfo.isAutoInstallWithoutNotification())
                .onlyWifi(downloadInfo.isOnlyWifi() || wifiRequired).extra(downloadInfo.getExtra())
                .mimeType(downloadInfo.getMimeType()).extraHeaders(downloadInfo.getExtraHeaders()).reDownload(true)
                .retryCount(downloadInfo.getRetryCount()).backUpUrlRetryCount(downloadInfo.getBackUpUrlRetryCount())
                .backUpUrls(downloadInfo.getBackUpUrls()).minProgressTimeMsInterval(downloadInfo.getMinProgressTimeMsInterval())
                .maxProgressCount(downloadInfo.getMaxProgressCount()).backDownload(backDownload)
                .needHttpsToHttpRetry(downloadInfo.isNeedHttpsToHttpRetry()).packageName(downloadInfo.getPackageName())
                .md5(downloadInfo.getMd5()).expectFileLength(downloadInfo.getExpectFileLength())
                .needDefaultHttpServiceBackUp(downloadInfo.isNeedDefaultHttpServiceBackUp())
                .needReuseFirstConnection(downloadInfo.isNeedReuseFirstConnection())
                .needIndependentProcess(downloadInfo.isNeedIndependentProcess()).enqueueType(downloadInfo.getEnqueueType())
                .force(downloadInfo.isForce()).headConnectionAvailable(downloadInfo.isHeadConnectionAvailable())
                .needRetryDelay(downloadInfo.isNeedRetryDelay()).retryDelayTimeArray(downloadInfo.getRetryDelayTimeArray())
                .setExtra(parseJson(downloadInfo.getDownloadSettingString()))
                .iconUrl(downloadInfo.getIconUrl()).executorGroup(downloadInfo.getExecutorGroup())
                .autoInstall(downloadInfo.isAutoInstall());
        AppDownloadManager.getInstance()
                .startDownload(taskConfig);

    }

    /**
     * Returns null for empty or invalid JSON rather than throwing.
     */
    private static JSONObject parseJson(String content) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                jsonObject = new JSONObject(content);

            } catch (Throwable ignore) {
            }
        }

        return jsonObject;
    }

    public static boolean shouldSkipInstall(Context context, DownloadInfo downloadInfo, boolean checkFile) {
        if (downloadInfo == null) return false;
        String packageName = downloadInfo.getPackageName();
        int newVersionCode = downloadInfo.getAppVersionCode();
        // Stays false when the package is not installed or its version is older, so the install
        // goes ahead.
        boolean shouldCheckSkip = false;

        // A known version code, or no file check, compares against the installed package directly;
        // otherwise the APK on disk is parsed. With checkFile false and no version code, 0 is
        // compared, so any installed version causes a skip.
        if (newVersionCode > 0 || !checkFile) {
            PackageInfo installedInfo = null;
            try {
                installedInfo = context.getPackageManager().getPackageInfo(packageName, getPackageManagerFlags());
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }

            if (installedInfo != null) {

                DownloadSettings setting = DownloadSettings.getById(downloadInfo.getId());

                // When this setting is 1, an installed version equal to the new one is not skipped
                // and only a strictly newer installed version is; otherwise equal or newer are
                // both skipped.
                if (setting.getInt(decodeString(750, 780, 1646), 0) == 1) {
                    if (newVersionCode < installedInfo.versionCode) {
                        return true;
                    }
                } else if (newVersionCode <= installedInfo.versionCode) {
                    return true;
                }
            }
        } else {
            shouldCheckSkip = isApkNewerThanInstalled(context, downloadInfo);
        }

        return shouldCheckSkip;
    }

    /**
     * Order matters: 0, -2 and 1 are checked before the downloading test, and 11 is also treated
     * as downloading. Any status matching none of these maps to 0.
     */
    public static int mapDownloadStatus(int status) {
        int downloadStatus = 0;
        if (status == 0) {
            downloadStatus = 0;
        } else if (status == -2) {
            downloadStatus = 2;
        } else if (status == 1) {
            downloadStatus = 4;
        } else if (DownloadStatus.isDownloading(status) || status == 11) {
            downloadStatus = 1;
        } else if (DownloadStatus.isDownloadOver(status)) {
            downloadStatus = 3;
        }

        return downloadStatus;
    }

    public static boolean isApkMimeType(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.equals(decodeString(1033, 1072, 336));
    }

    public static boolean isNewerVersion(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo) {
        return isUpdateNeeded(context, downloadInfo, packageInfo, false);
    }

    /**
     * Besides comparing, this stores the parsed APK's version code on downloadInfo as a side
     * effect. A null packageInfo or an uninstalled package gives false.
     */
    public static boolean isUpdateNeeded(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo, boolean equalAllow) {
            if (packageInfo == null) return false;
            String packageName = packageInfo.packageName;
            int newVersionCode = packageInfo.versionCode;
            if (downloadInfo != null) {
                downloadInfo.setAppVersionCode(newVersionCode);
            }

            PackageInfo installedInfo = null;
            try {
                installedInfo = context.getPackageManager().getPackageInfo(packageName, getPackageManagerFlags());
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (installedInfo == null) return false;

            int oldVersionCode = installedInfo.versionCode;

            // true when the installed version is not older than the apk
            if (equalAllow) {
                return newVersionCode < oldVersionCode;
            } else {
                // Same setting rule as in shouldSkipInstall: at 1, an equal installed version does
                // not count.
                if (downloadInfo != null && DownloadSettings.getById(downloadInfo.getId()).getInt(decodeString(580, 610, 6771), 0) == 1) {
                    return newVersionCode < oldVersionCode;
                }
                return newVersionCode <= oldVersionCode;
            }
    }

    public static boolean isApkNewerThanInstalled(Context context, DownloadInfo downloadInfo) {
        if (context == null || downloadInfo == null) {
            return false;
        }

        if (TextUtils.isEmpty(downloadInfo.getSavePath()) || TextUtils.isEmpty(downloadInfo.getName())) {
            return false;
        }

        PackageInfo packageInfo = getApkPackageInfo(context, downloadInfo, downloadInfo.getSavePath(), downloadInfo.getName());
        return isNewerVersion(context, downloadInfo, packageInfo);
    }

    public static PackageInfo getApkPackageInfo(Context context, DownloadInfo downloadInfo, String savePath, String name) {
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(name)) {
            return null;
        }

        File apkFile = new File(savePath, name);
        if (!apkFile.exists()) {
            return null;
        }
        Log.e(decodeString(228, 244, 4596), decodeString(244, 280, 1182) + apkFile.getPath() + decodeString(280, 292, 938) + apkFile.length());
        return getPackageInfoFromFile(downloadInfo, apkFile);
    }

    /**
     * An empty URL returns an empty name. With preferName the given name wins and the URL's last
     * segment is the fallback; without it the segment wins and the name is the fallback. Either
     * falls back to a decoded default.
     */
    public static String generateFileName(String url, String name, String mimeType, boolean preferName) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String fileName = name;
        Uri uri = Uri.parse(url);
        if (preferName) {
            if (TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(uri.getLastPathSegment())) {
                    fileName = uri.getLastPathSegment();
                } else {
                    fileName = decodeString(352, 363, 9546);
                }
            }
        } else {
            String lastPathSegment = uri.getLastPathSegment();
            if (TextUtils.isEmpty(lastPathSegment)) {
                if (TextUtils.isEmpty(name)) {
                    fileName = decodeString(363, 374, 926);
                }
            } else {
                fileName = lastPathSegment;
            }
        }

        // The suffix is added only for the APK MIME type and only when missing, so it is never
        // doubled.
        if (isApkMimeType(mimeType) && !fileName.endsWith(decodeString(344, 348, 1707))) {
            fileName = fileName + decodeString(348, 352, 3422);
        }
        return fileName;
    }

    /**
     * Once a PackageInfo is stored on downloadInfo it is returned without parsing the file again,
     * even if the file has changed since.
     */
    public static PackageInfo getPackageInfoFromFile(DownloadInfo downloadInfo, File apkFile) {
        PackageInfo packageInfo;
        if (downloadInfo == null) {
            packageInfo = ApkParser.getPackageInfo(DownloadConfig.getAppContext(), apkFile, getPackageManagerFlags());
        } else {
            packageInfo = downloadInfo.getPackageInfo();
            if (packageInfo == null) {
                packageInfo = ApkParser.getPackageInfo(DownloadConfig.getAppContext(), apkFile, getPackageManagerFlags());
                downloadInfo.setPackageInfo(packageInfo);
            }
        }
        return packageInfo;
    }

    /**
     * A null downloadInfo throws inside the try and ends as false. Installed means the installed
     * version code equals the APK's (or the cached) version code exactly.
     */
    public static boolean isPackageInstalled(Context context, DownloadInfo downloadInfo, String packageName) {
        if (context == null) {
            return false;
        }

        boolean installed = false;
        try {
            File apkFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            if (apkFile.exists()) {
                Log.e(decodeString(610, 626, 6598), decodeString(626, 662, 5521) + downloadInfo.getName() + decodeString(662, 675, 6465) + apkFile.length() + decodeString(675, 684, 2940) + downloadInfo.getUrl());
                PackageInfo packageInfo = getPackageInfoFromFile(downloadInfo, apkFile);
                if (packageInfo != null && packageInfo.packageName.equals(packageName)) {
                    int newVersionCode = packageInfo.versionCode;

                    PackageInfo installedInfo = null;
                    try {
                        installedInfo = context.getPackageManager().getPackageInfo(packageName, getPackageManagerFlags());
                    } catch (PackageManager.NameNotFoundException e) {
                    }


                    if (installedInfo != null && newVersionCode == installedInfo.versionCode) {
                        installed = true;
                    }
                }

            } else {
                // the apk is gone, fall back to the package info cached during installation
                DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
                // This fallback works only if installApk cached the name and version earlier under
                // the same setting.
                if (downloadSettings.getBoolean(decodeString(684, 706, 5265))) {
                    String pkgName = com.ss.android.socialbase.downloader.utils.DownloadUtils.castToString(downloadInfo.getTempCacheData().get(decodeString(706, 728, 6812)), null);
                    int oldVersionCode = com.ss.android.socialbase.downloader.utils.DownloadUtils.castToInt(downloadInfo.getTempCacheData().get(decodeString(728, 750, 4649)), 0);
                    if (pkgName != null && !TextUtils.isEmpty(pkgName) && pkgName.equals(packageName)) {
                        PackageInfo installedInfo = null;
                        try {
                            installedInfo = context.getPackageManager().getPackageInfo(packageName,
                                    getPackageManagerFlags());
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        if (installedInfo != null && oldVersionCode == installedInfo.versionCode) {
                            installed = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return installed;
    }

    /**
     * downloadInfo must be non-null. A declared package name match wins without touching the file;
     * otherwise the APK on disk must exist and match the installed version.
     */
    public static boolean isSamePackage(DownloadInfo downloadInfo, String finalPackageName) {
        boolean same = false;
        if (!TextUtils.isEmpty(finalPackageName)) {
            if (!TextUtils.isEmpty(downloadInfo.getPackageName()) && finalPackageName.equals(downloadInfo.getPackageName())) {
                same = true;
            } else if (!TextUtils.isEmpty(downloadInfo.getName())) {
                same = isPackageInstalled(DownloadConfig.getAppContext(), downloadInfo, finalPackageName);
            }
        }
        return same;
    }

    private static Intent createInstallIntent(Context context, DownloadInfo downloadInfo, @NonNull File apkFile, boolean isBackgroundInstall, int[] interceptFlagRef) {
        IDownloadFileUriProvider uriProvider = Downloader.getInstance(context).getDownloadFileUriProvider(downloadInfo.getId());
        Uri uri = getApkUri(downloadInfo.getId(), uriProvider, context, AppDownloadManager.getInstance().getDownloadDir(), apkFile);

        if (uri == null) {
            return null;
        }

        Intent intent = new Intent(decodeString(163, 189, 5362));
        // From API 24 the content URI needs an explicit read grant for the installer.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, decodeString(189, 228, 4202));

        boolean blockInstall = false;

        AppDownloadDepend downloadDepend = AppDownloadManager.getInstance().getDownloadDepend();
        if (downloadDepend != null) {
            blockInstall = downloadDepend.interceptDownload(downloadInfo.getId(), isBackgroundInstall);
        }

        DownloadNotificationEventListener eventListener = Downloader.getInstance(context).getDownloadNotificationEventListener(downloadInfo.getId());

        if (eventListener != null) {
            // The listener's answer replaces the depend's answer rather than being combined with
            // it, so when both exist only the listener decides whether the install is blocked.
            blockInstall = eventListener.interceptInstall(isBackgroundInstall);
        }

        // The flag is passed back through a one-element array because the method already returns
        // the intent; installApk uses it to tell a blocked install (2) from a missing URI (0).
        interceptFlagRef[0] = blockInstall ? 1 : 0;
        return blockInstall ? null : intent;
    }

    /**
     * The URI provider is tried first, then the event handler; a null result or a thrown error
     * falls back to a file URI below API 24 or with an empty authority, else FileProvider. May
     * still return null.
     */
    public static Uri getApkUri(int id, IDownloadFileUriProvider uriProvider, Context context, String coverAuth, File apkFile) {
        Uri uri = null;
        if (uriProvider != null) {
            try {
                uri = uriProvider.getUriForFile(coverAuth, apkFile.getAbsolutePath());
            } catch (Throwable ignore) {
            }
        } else {
            AppEventHandler apkInstallEvent = AppDownloadManager.getInstance().getEventHandler();
            if (apkInstallEvent != null) {
                try {
                    uri = apkInstallEvent.getUriForFile(id, coverAuth, apkFile.getAbsolutePath());
                } catch (Throwable ignore) {
                }
            }
        }

        if (uri == null) {
            try {
                if (Build.VERSION.SDK_INT < 24 || TextUtils.isEmpty(coverAuth)) {
                    uri = Uri.fromFile(apkFile);
                } else {
                    uri = FileProvider.getUriForFile(context, coverAuth, apkFile);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * The setting defaults to 1, which disables this path. True only means the service was started
     * without an exception, not that the install finished.
     */
    public static boolean trySilentInstall(Context context, int downloadId, File apkFile) {
        DownloadSettings downloadSettings = DownloadSettings.getById(downloadId);
        int silentInstallSwitch = downloadSettings.getInt(decodeString(374, 398, 5340), 1);
        boolean installSuccess = false;
        if (silentInstallSwitch == 1) {
            return false;
        }

        // Requires a matching signature and both permissions before the component is called.
        boolean versionMatched = RomUtils.isSignatureMatchC() || RomUtils.isSignatureMatchB();

        if (versionMatched && com.ss.android.socialbase.downloader.utils.DownloadUtils.hasPermission(context, decodeString(398, 419, 3373)) && com.ss.android.socialbase.downloader.utils.DownloadUtils.hasPermission(context, decodeString(419, 464, 2092))) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(decodeString(464, 485, 5405), decodeString(485, 530, 1838)));

            Bundle bundle = new Bundle();
            bundle.putInt(decodeString(530, 536, 3924), 0);
            bundle.putInt(decodeString(536, 540, 9044), 256);
            bundle.putString(decodeString(540, 547, 5535), apkFile.getPath());
            bundle.putString(decodeString(547, 559, 8295), decodeString(559, 580, 3679));
            intent.putExtras(bundle);
            try {
                context.startService(intent);
                installSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return installSuccess;
    }

    public static int installApk(Context context, int downloadId, boolean isBackgroundInstall, DownloadInfo downloadInfo, File apkFile) {

        // Runs only for files under the data directory: the decoded command is split on whitespace
        // and the APK's absolute path is appended as the last argument. It blocks until the
        // process exits, and any failure is only logged before the install continues.
        if (apkFile.getPath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            Process process = null;
            try {
                List<String> cmd = new ArrayList<>();
                StringTokenizer tokenizer = new StringTokenizer(decodeString(0, 10, 7061));
                while (tokenizer.hasMoreTokens()) {
                    cmd.add(tokenizer.nextToken());
                }
                cmd.add(apkFile.getAbsolutePath());
                process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
                process.waitFor();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }

        PackageInfo packageInfo = null;
        Throwable throwable = null;
        try {

            // Parsing can throw; the throwable is kept so the failure event below carries its
            // cause.
            packageInfo = getPackageInfoFromFile(downloadInfo, apkFile);
            if (packageInfo != null) {
                downloadInfo.setFilePackageName(packageInfo.packageName);
            }
        } catch (Throwable ex) {
            throwable = ex;
        }

        // A null packageInfo is reported as error 2001, a parsed one as event 11; both are
        // reported before the package name check.
        if (AppDownloadManager.getInstance().getNotificationHandler() != null) {
            if (packageInfo == null) {
                BaseException parseFailException = new BaseException(2001, throwable);
                AppDownloadManager.getInstance()
                        .getNotificationHandler().onDownloadStatusChanged(downloadInfo, parseFailException, parseFailException.getErrorCode());

            } else {
                AppDownloadManager.getInstance()
                        .getNotificationHandler().onDownloadStatusChanged(downloadInfo, null, 11);
            }
        }

        // Returns 2 before the package info is cached below, so a mismatched APK never leaves its
        // name or version in the temp cache.
        if (handlePackageNameMismatch(context, downloadInfo, packageInfo)) {
            return 2;
        }

        // These cached values let isPackageInstalled compare versions after the APK file has been
        // deleted.
        if (packageInfo != null) {
            DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
            if (downloadSettings.getBoolean(decodeString(10, 32, 7476))) {
                downloadInfo.getTempCacheData().put(decodeString(32, 54, 6782), packageInfo.packageName);
                downloadInfo.getTempCacheData().put(decodeString(54, 76, 554), packageInfo.versionCode);
            }
        }

        Intent intent;
        int[] interceptFlag = new int[1];
        // isNewerVersion returns false for a null packageInfo, so packageInfo is non-null whenever
        // this branch runs and the dereference below cannot fail.
        if (isNewerVersion(context, downloadInfo, packageInfo)) {
            // already installed, open the app instead
            PackageManager packageManager = context.getPackageManager();
            String packageName = packageInfo.packageName;
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } else {
            boolean silenceInstall = false;
            if (!isBackgroundInstall) {
                silenceInstall = trySilentInstall(context, downloadId, apkFile);
            }

            if (!silenceInstall) {
                intent = createInstallIntent(context, downloadInfo, apkFile, isBackgroundInstall, interceptFlag);
            } else {
                downloadInfo.getTempCacheData().put(decodeString(76, 104, 5364), true);
                return 1;
            }
        }

        // A null intent means either no launch intent, no URI or a blocked install; only the
        // blocked case reports 2, the others report 0.
        if (intent == null) {
            int interceptResult = 0;
            if (interceptFlag[0] == 1) {
                interceptResult = 2;
            }
            return interceptResult;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (downloadInfo.getLinkMode() > 0) {
            DownloadSettings outerAppInfoSettings = DownloadSettings.getById(downloadInfo.getId());
            if (outerAppInfoSettings.getInt(decodeString(104, 129, 1149), 0) == 1) {
                intent.putExtra(decodeString(129, 163, 5614), true);
            }
        }

        int installResult;

        if (interceptFlag[0] == 0 && InstallHelper.handleInstallList(context, downloadInfo, intent, isBackgroundInstall)) {
            return 1;
        }

        installResult = startIntentActivity(context, intent);
        return installResult;
    }

    public static boolean handlePackageNameMismatch(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo) {
        // A null packageInfo never counts as a mismatch; a null declared package name does, since
        // equals then fails.
        if (packageInfo != null) {
            if (!packageInfo.packageName.equals(downloadInfo.getPackageName())) {
                AppDownloadDepend appDownloadDepend = AppDownloadManager.getInstance().getDownloadDepend();
                if (appDownloadDepend != null) {
                    appDownloadDepend.onPackageResolved(downloadInfo.getId(), 8, downloadInfo.getPackageName(), packageInfo.packageName, "");
                    // The depend is notified first and can stop the install; the listener is only
                    // consulted when the depend does not intercept.
                    if (appDownloadDepend.isAutoInstallEnabled()) {
                        return true;
                    }
                }

                DownloadNotificationEventListener configureListener = Downloader.getInstance(context).getDownloadNotificationEventListener(downloadInfo.getId());
                if (configureListener != null) {
                    configureListener.onNotificationEvent(8, downloadInfo, packageInfo.packageName, "");
                    AppInfoCallback downloadCallback = AppDownloadManager.getInstance().getDownloadCallback();
                    if (downloadCallback instanceof DefaultFactory && ((DefaultFactory) downloadCallback).isPackageChangeIntercepted()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The channel is created once per process and reused; the channel id is returned even when
     * creation failed.
     */
    @TargetApi(26)
    public static String ensureNotificationChannel(@NonNull Context context) {
        try {
            if (installNotificationChannel == null) {
                installNotificationChannel = new NotificationChannel(decodeString(838, 844, 4710), decodeString(844, 865, 1855), NotificationManager.IMPORTANCE_DEFAULT);
                // The channel is silent and shows no badge.
                installNotificationChannel.setSound(null, null);
                installNotificationChannel.setShowBadge(false);
                NotificationManager manager = (NotificationManager) context.getSystemService(decodeString(865, 877, 8941));
                manager.createNotificationChannel(installNotificationChannel);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return decodeString(877, 883, 9352);
    }

    /**
     * A positive stored version code is returned as is; otherwise the APK is parsed and the result
     * cached on downloadInfo. Parse failures or a missing file give 0.
     */
    public static int getApkVersionCode(Context context, DownloadInfo downloadInfo) {
        if (context == null) {
            return 0;
        }

        if (downloadInfo == null) {
            return 0;
        }

        if (TextUtils.isEmpty(downloadInfo.getSavePath()) || TextUtils.isEmpty(downloadInfo.getName())) {
            return 0;
        }

        int versionCode = downloadInfo.getAppVersionCode();

        if (versionCode <= 0) {
            try {
                PackageInfo packageInfo = getApkPackageInfo(context, downloadInfo, downloadInfo.getSavePath(), downloadInfo.getName());
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                    downloadInfo.setAppVersionCode(versionCode);
                    return versionCode;
                }
            } catch (Throwable e) {

            }
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * isBackground is sent as 1 for background and 2 for foreground. A null info reports nothing.
     */
    private static void reportInstallResult(DownloadInfo info, boolean isBackground, int installResult) {
        if (info != null) {
            JSONObject result = new JSONObject();
            try {
                result.put(decodeString(883, 890, 6317), isBackground ? 1 : 2);
                result.put(decodeString(890, 901, 8580), installResult);
                result.put(decodeString(901, 918, 7978), info.getFilePackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            DownloadConfig.getMonitorCallback().onMonitorEvent(info.getId(), decodeString(918, 937, 3181), result);
        }
    }

    /**
     * Returns 1 as soon as the task is submitted; the real install result is reported from the
     * worker thread. Missing info, a different MIME type, an empty path or name, or a missing file
     * give 2.
     */
    public static int installDownloadedApkAsync(final Context context, final int downloadId, final boolean isBackgroundInstall) {
        DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(downloadId);
        if (info != null && decodeString(788, 827, 6103).equals(info.getMimeType()) && !TextUtils.isEmpty(info.getSavePath()) && !TextUtils.isEmpty(info.getName())) {
            final File apkFile = new File(info.getSavePath(), info.getName());
            if (apkFile.exists()) {
                final DownloadInfo finalInfo = info;
                DownloadConfig.executeOnDownload(new Runnable() {
                    @Override
                    public void run() {
                        // Only result 1 is treated as an install start; 0 and 2 are only reported.
                        int installResult = installApk(context, downloadId, isBackgroundInstall, finalInfo, apkFile);
                        if (installResult == 1) {
                            if (AppDownloadManager.getInstance().getDownloadHandler() != null) {
                                AppDownloadManager.getInstance().getDownloadHandler().onInstallStarted(finalInfo, null);
                            }
                        }
                        reportInstallResult(finalInfo, isBackgroundInstall, installResult);
                    }
                }, false);
                return 1;
            }
        }

        reportInstallResult(info, isBackgroundInstall, 2);

        return 2;
    }

    public static int installWithCallback(final Context context, final int downloadId, final boolean checkProcess) {
        AppCallback installCallback = AppDownloadManager.getInstance().getAppCallback();
        int installResult;
        if (installCallback == null) {
            installResult = installByPolicy(context, downloadId, checkProcess);

        } else {

            DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(downloadId);
            // stays 1 unless the callback continues the install before returning
            pendingInstallResult = 1;
            installCallback.beforeInstall(info, new InstallCallback() {
                @Override
                public void onContinue() {
                    pendingInstallResult = installByPolicy(context, downloadId, checkProcess);
                }
            });
            installResult = pendingInstallResult;
        }

        return installResult;
    }

    /**
     * Order matters: the notification is removed and any held activity is finished before either
     * the jump or the install begins.
     */
    private static int installByPolicy(Context context, int downloadId, boolean checkProcess) {
        DownloadSettings settings = DownloadSettings.getById(downloadId);
        boolean removeNotification = settings.getIntValue(decodeString(1072, 1090, 7622)) == 1;
        if (removeNotification) {
            DownloadNotificationManager.getInstance().removeNotification(downloadId);
        }

        finishActivitySafely(UnknownSourceJumpHelper.getInstance().takeActivity());

        boolean interceptJumpFlag = settings.getInt(decodeString(1090, 1110, 345), 0) == 1;

        if (interceptJumpFlag) {
            return UnknownSourceJumpHelper.getInstance().requestJump(context, downloadId, checkProcess);
        } else {
            return installDownloadedApkAsync(context, downloadId, checkProcess);
        }
    }

    private static String formatBytesSimple(long value, long unit, String postfix) {
        double size = unit > 1 ? (double) value / unit : value;
        String format;
        if (decodeString(292, 294, 2528).equals(postfix)) {
            format = decodeString(294, 295, 1622);
        } else {
            format = decodeString(295, 299, 6030);
        }

        return new DecimalFormat(format).format(size) + postfix;
    }

    private static String formatBytes(long value, long unit, String postfix, boolean detailed) {
        double size = unit > 1 ? (double) value / unit : value;
        // Outside detailed mode, only the two matching postfixes keep the detailed pattern; all
        // other units use the shorter one.
        if (!detailed && !decodeString(299, 301, 4699).equals(postfix) && !decodeString(301, 303, 6670).equals(postfix)) {
            return new DecimalFormat(decodeString(308, 309, 9254)).format(size) + decodeString(309, 310, 459) + postfix;
        }
        return new DecimalFormat(decodeString(303, 307, 5641)).format(size) + decodeString(307, 308, 9272) + postfix;
    }

    public static String formatFileSize(long size) {
        return formatFileSizeWithOption(size, true);
    }

    public static String formatFileSizeSimple(long size) {
        long[] arr = new long[]{1024L * 1024 * 1024 * 1024, 1024L * 1024 * 1024, 1024L * 1024, 1024L, 1L};
        String[] arr2 = new String[]{decodeString(827, 829, 224), decodeString(829, 831, 6128), decodeString(831, 833, 7052), decodeString(833, 835, 987), decodeString(835, 836, 5840)};
        // Sizes of 0 or less return the zero text with the smallest unit.
        if (size < 1L) {
            return decodeString(836, 838, 6303) + arr2[arr2.length - 1];
        }
        // Units run from largest to smallest and the last is 1, so any size of 1 or more matches
        // and the null below is never reached. Example: 1536 bytes matches 1024, giving 1.5 before
        // formatting.
        for (int i = 0; i < arr.length; i++) {
            if (size >= arr[i]) {
                return formatBytesSimple(size, arr[i], arr2[i]);
            }
        }

        return null;
    }

    public static String formatFileSizeWithOption(long size, boolean detailed) {
        long[] arr = new long[]{1024L * 1024 * 1024 * 1024, 1024L * 1024 * 1024, 1024L * 1024, 1024L, 1L};
        String[] arr2 = new String[]{decodeString(310, 312, 5466), decodeString(312, 314, 9255), decodeString(314, 316, 9485), decodeString(316, 318, 7896), decodeString(318, 319, 4189)};
        if (size < 1L) {
            return decodeString(319, 321, 3642) + arr2[arr2.length - 1];
        }
        // Same unit scan as formatFileSizeSimple: 3 * 1024 * 1024 bytes matches the third unit and
        // formats 3.0.
        for (int i = 0; i < arr.length; i++) {
            if (size >= arr[i]) {
                return formatBytes(size, arr[i], arr2[i], detailed);
            }
        }

        return null;
    }

    /**
     * Always returns two fixed entries, in this order.
     */
    public static List<String> getPresetList() {
        List<String> values = new ArrayList<>(2);
        values.add(decodeString(975, 1014, 66));
        values.add(decodeString(1014, 1033, 6664));
        return values;
    }

    public static String getDefaultDir() {
        return com.ss.android.socialbase.downloader.utils.DownloadUtils.getGlobalSaveDir3();
    }

    /**
     * An intent intercepted by the hijack provider counts as success (1); an exception from that
     * provider is ignored and the activity is started normally.
     */
    public static int startIntentActivity(Context context, Intent intent) {
        boolean success = true;
        try {
            if (AppDownloadManager.getInstance().getHijackProvider() != null && AppDownloadManager.getInstance().getHijackProvider().interceptIntent(intent)) {
                return 1;
            }
        } catch (Throwable ignore) {
        }

        try {
            context.startActivity(intent);
        } catch (Throwable throwable) {
            success = false;
        }
        return success ? 1 : 0;
    }

    /**
     * True when the first key is true, or when the second key is present and false; a missing
     * second key defaults to true and gives false. Empty or invalid JSON gives false.
     */
    public static boolean isJsonOverrideEnabled(String extra) {
        boolean enabled = false;
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extraJson = new JSONObject(extra);
                if (extraJson != null) {
                    if (extraJson.optBoolean(decodeString(937, 945, 2968), false)) {
                        enabled = true;
                    } else {
                        enabled = !extraJson.optBoolean(decodeString(945, 975, 3537), true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * Empty or invalid JSON gives false, as does a missing key.
     */
    public static boolean isJsonFlagEnabled(String extra) {
        boolean enabled = false;
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extraJson = new JSONObject(extra);
                if (extraJson != null) {
                    enabled = extraJson.optBoolean(decodeString(780, 788, 965), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }

    public static String getInstallPromptText(String s, DownloadSettings downloadSettings) {
        String promptText = "";
        if (downloadSettings != null) {
            org.json.JSONObject textConfig = downloadSettings.getJsonObject(decodeString(321, 333, 5289));
            if (textConfig != null) {
                promptText = textConfig.optString(decodeString(333, 341, 8516));
                // One leading character matching the decoded prefix is dropped before use.
                if (!TextUtils.isEmpty(promptText) && promptText.startsWith(decodeString(341, 342, 2137))) {
                    promptText = promptText.substring(1);
                }

                if (!TextUtils.isEmpty(promptText)) {
                    if (!promptText.contains(decodeString(342, 344, 6517))) {
                        promptText += s;
                    } else {
                        try {
                            // If formatting throws, the text stays as the unformatted template.
                            promptText = String.format(promptText, s);
                        } catch (Throwable throwable) {
                            // ignore
                        }

                    }

                    // Keeps the last 255 characters; a 300-character text drops its first 45.
                    if (promptText.length() > 255) {
                        promptText = promptText.substring(promptText.length() - 255);
                    }
                }
            }
        }
        return promptText;
    }

    /**
     * end is exclusive, so the result has end - start characters, each a STRING_DATA entry XORed
     * with key.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_DATA[start + i] ^ key);
        }
        return new String(chars);
    }
}
