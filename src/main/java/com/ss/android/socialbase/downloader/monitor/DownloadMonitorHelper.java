/*
 * Builds JSON monitoring records about download tasks, network requests and chunk layouts, and
 * hands them to the configured monitor sinks. reportTask decides whether a status is monitored,
 * then informs the task's depend, reportDependMonitor and reportSdkMonitor; the last two share
 * buildLogJson. reportNetworkError and reportChunkInfo build their own records, and
 * reportDownloadStatus and reportDownloadStage both go through reportDownloadProgress.
 * Per-download DownloadSettings integers choose whether a record goes to the global
 * IDownloadMonitorListener, the IDownloadMonitorCallback, or both. Every JSON key and event name
 * is read through decode from the shared ENCODED_STRINGS table, and most failures are caught and
 * printed rather than thrown.
 */
package com.ss.android.socialbase.downloader.monitor;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.DownloadStatusHandler;
import com.ss.android.socialbase.downloader.depend.MonitorStatusDepend;
import com.ss.android.socialbase.downloader.downloader.DeviceInfoDepend;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ExtraInfoException;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.network.DefaultCallback;
import com.ss.android.socialbase.downloader.network.DownloadHttpResponse;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpResponseHead;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMonitorHelper {
    /**
     * Each key or event name is a contiguous slice of this table, read by decode with its own key.
     * Calls address slices by absolute start and end indices, so inserting or removing any element
     * shifts every later slice and breaks all the names after it.
     */
    private static short[] ENCODED_STRINGS = {2321, 2306, 2321, 2330, 2304, 2347, 2308, 2325, 2323, 2321, 9919, 9902, 9902, 9857,
            9911, 9914, 9540, 9541, 9558, 9545, 9539, 9541, 9599, 9545, 9540, 5675, 5674, 5689, 5670, 5676, 5674, 5648,
            5670, 5675, 5648, 5695, 5664, 5692, 5691, 5673, 5670, 5687, 6418, 6423, 6403, 6406, 6419, 6402, 6456, 6417,
            6402, 6421, 6420, 6414, 6408, 6409, 6234, 6225, 6217, 6224, 6226, 6225, 6239, 6234, 6241, 6221, 6218, 6239,
            6218, 6219, 6221, 7546, 7532, 7549, 7549, 7520, 7527, 7534, 7510, 7549, 7528, 7534, 9113, 9103, 9118, 9118,
            9091, 9092, 9101, 9141, 9118, 9099, 9101, 136, 131, 155, 130, 128, 131, 141, 136, 179, 133, 136, 4203, 4196,
            4200, 4192, 9497, 9502, 9472, 828, 814, 825, 810, 784, 831, 814, 827, 807, 4002, 4009, 4017, 4008, 4010,
            4009, 4007, 4002, 3993, 4018, 4015, 4011, 4003, 7257, 7247, 7240, 7269, 7256, 7235, 7246, 7263, 7241, 6038,
            6029, 6038, 6019, 6030, 6077, 6016, 6043, 6038, 6023, 6033, 4899, 4904, 4921, 4922, 4898, 4927, 4902, 4882,
            4924, 4920, 4908, 4897, 4900, 4921, 4916, 8035, 8034, 8032, 8053, 8019, 8059, 8037, 8042, 8037, 8589, 8582,
            8582, 8583, 8636, 8587, 8599, 8599, 8595, 8592, 8636, 8583, 8582, 8580, 8593, 8578, 8583, 8582, 287, 259,
            259, 263, 260, 296, 275, 274, 272, 261, 278, 275, 274, 296, 261, 274, 259, 261, 270, 296, 258, 260, 274,
            275, 2349, 2340, 2421, 528, 539, 518, 541, 536, 556, 528, 540, 518, 541, 519, 7043, 7065, 7093, 7052, 7045,
            7064, 7049, 7055, 8745, 8766, 8751, 8745, 8738, 8708, 8760, 8756, 8750, 8757, 8751, 7683, 7701, 7698, 7743,
            7698, 7685, 7700, 7698, 7705, 7743, 7700, 7689, 7693, 7685, 1017, 1010, 1010, 1011, 968, 997, 1010, 995,
            997, 1006, 968, 1011, 1010, 1019, 1014, 1006, 4333, 4326, 4326, 4327, 4316, 4337, 4326, 4342, 4336, 4326,
            4316, 4325, 4330, 4337, 4336, 4343, 4316, 4320, 4332, 4333, 4333, 4326, 4320, 4343, 4330, 4332, 4333, 30,
            31, 28, 27, 15, 22, 14, 37, 18, 14, 14, 10, 37, 9, 31, 8, 12, 19, 25, 31, 37, 24, 27, 25, 17, 15, 10, 8939,
            8956, 8941, 8939, 8928, 8902, 8957, 8956, 8949, 8952, 8928, 8902, 8938, 8941, 8952, 8941, 8940, 8938, 8400,
            8403, 8401, 8409, 8391, 8386, 8429, 8391, 8384, 8414, 8429, 8391, 8385, 8407, 8406, 2167, 2172, 2148, 2173,
            2175, 2172, 2162, 2167, 2124, 2161, 2154, 2151, 2166, 2124, 2166, 2145, 2145, 2172, 2145, 2124, 2145, 2166,
            2151, 2145, 2154, 2124, 2144, 2151, 2162, 2151, 2150, 2144, 9280, 9289, 9300, 9284, 9295, 9282, 9282, 9283,
            9288, 9337, 9294, 9287, 9288, 9282, 9290, 9283, 9300, 9337, 9301, 9298, 9287, 9298, 9299, 9301, 9796, 9807,
            9807, 9806, 9845, 9795, 9796, 9806, 9807, 9818, 9807, 9796, 9806, 9807, 9796, 9822, 9845, 9818, 9816, 9797,
            9801, 9807, 9817, 9817, 8446, 8435, 8439, 8434, 8393, 8437, 8441, 8440, 8440, 8435, 8437, 8418, 8447, 8441,
            8440, 8393, 8435, 8420, 8420, 8441, 8420, 8393, 8443, 8421, 8433, 7630, 7635, 7647, 7641, 7626, 8174, 8171,
            8171, 8144, 8163, 8166, 8188, 8187, 8170, 8161, 8170, 8189, 8144, 8187, 8160, 8144, 8188, 8174, 8162, 8170,
            8144, 8187, 8174, 8188, 8164, 5813, 5814, 5812, 5820, 5794, 5799, 5768, 5794, 5797, 5819, 5768, 5812, 5816,
            5794, 5817, 5795, 654, 664, 671, 690, 655, 652, 654, 646, 664, 669, 690, 664, 671, 641, 690, 644, 643, 649,
            648, 661, 3408, 3417, 3396, 3412, 3423, 3410, 3410, 3411, 3416, 3433, 3395, 3396, 3418, 3397, 4354, 4375,
            4357, 4381, 4393, 4383, 4370, 4446, 4441, 4423, 4468, 4419, 4420, 4440, 4447, 7965, 7962, 7940, 7991, 7960,
            7945, 7964, 7936, 8270, 8265, 8279, 8292, 8279, 8282, 8264, 8271, 8292, 8267, 8282, 8271, 8275, 8292, 8264,
            8286, 8284, 8278, 8286, 8277, 8271, 855, 832, 832, 861, 832, 877, 849, 861, 854, 855, 1081, 1070, 1070,
            1075, 1070, 1027, 1073, 1071, 1083, 9767, 9776, 9764, 9760, 9776, 9766, 9761, 9738, 9785, 9786, 9778, 3642,
            3645, 3624, 3645, 3644, 3642, 6877, 6870, 6862, 6871, 6869, 6870, 6872, 6877, 6886, 6874, 6859, 6876, 6872,
            6861, 6876, 5675, 5664, 5688, 5665, 5667, 5664, 5678, 5675, 5648, 5673, 5670, 5693, 5692, 5691, 5648, 5692,
            5691, 5678, 5693, 5691, 6764, 6759, 6783, 6758, 6756, 6759, 6761, 6764, 6743, 6779, 6780, 6761, 6778, 6780,
            1793, 1802, 1810, 1803, 1801, 1802, 1796, 1793, 1850, 1813, 1796, 1808, 1814, 1792, 3623, 3628, 3636, 3629,
            3631, 3628, 3618, 3623, 3612, 3632, 3638, 3616, 3616, 3622, 3632, 3632, 7327, 7316, 7308, 7317, 7319, 7316,
            7322, 7327, 7332, 7304, 7307, 7326, 7326, 7327, 922, 913, 905, 912, 914, 913, 927, 922, 929, 925, 927, 912,
            925, 923, 914, 4035, 4040, 4048, 4041, 4043, 4040, 4038, 4035, 4088, 4050, 4041, 4036, 4040, 4042, 4055,
            4043, 4034, 4051, 4034, 3611, 3612, 3593, 3612, 3613, 3611, 3265, 3274, 3282, 3275, 3273, 3274, 3268, 3265,
            3322, 3267, 3268, 3276, 3273, 3264, 3265, 3547, 3536, 3528, 3537, 3539, 3536, 3550, 3547, 3552, 3548, 3536,
            3538, 3538, 3536, 3537, 4386, 4387, 4384, 4391, 4403, 4394, 4402, 482, 480, 481, 486, 507, 480, 509, 464,
            491, 480, 504, 481, 483, 480, 494, 491, 464, 486, 480, 69, 78, 86, 79, 77, 78, 64, 69, 126, 72, 78, 2736,
            2738, 2739, 2740, 2729, 2738, 2735, 2690, 2734, 2744, 2746, 2736, 2744, 2739, 2729, 2690, 2740, 2738, 3197,
            3179, 3177, 3171, 3179, 3168, 3194, 3153, 3175, 3169, 2748, 2730, 2728, 2722, 2730, 2721, 2747, 2748, 2704,
            2730, 2749, 2749, 2720, 2749, 618, 636, 638, 628, 636, 631, 621, 618, 3321, 3311, 3304, 3269, 3320, 3299,
            3310, 3327, 3305, 1928, 1939, 1928, 1949, 1936, 1955, 1950, 1925, 1928, 1945, 1935, 4455, 4453, 4452, 4451,
            4478, 4453, 4472, 4437, 4462, 4453, 4477, 4452, 4454, 4453, 4459, 4462, 4437, 4457, 4453, 4452, 4452, 4463,
            4457, 4478, 5247, 5225, 5240, 5240, 5221, 5218, 5227, 5203, 5240, 5229, 5227, 9972, 9954, 9971, 9971, 9966,
            9961, 9952, 9944, 9971, 9958, 9952, 9236, 9235, 9229, 9278, 9225, 9230, 9234, 9237, 8339, 8340, 8328, 8335,
            8356, 8338, 8331, 2578, 2581, 2569, 2574, 2597, 2568, 2591, 2587, 2582, 2597, 2579, 2570, 7503, 7496, 7510,
            7525, 7498, 7515, 7502, 7506, 5121, 5126, 5144, 5163, 5144, 5141, 5127, 5120, 5163, 5124, 5141, 5120, 5148,
            5163, 5127, 5137, 5139, 5145, 5137, 5146, 5120, 1133, 1126, 1143, 1116, 1135, 1130, 1121, 7195, 7191, 7190,
            7190, 7197, 7195, 7180, 7207, 7180, 7169, 7176, 7197, 2708, 2707, 2694, 2707, 2706, 2708, 2744, 2692, 2696,
            2691, 2690, 2577, 2566, 2578, 2582, 2566, 2576, 2583, 2620, 2575, 2572, 2564, 9576, 9589, 9582, 9576, 9597,
            9593, 9572, 9570, 9571, 9554, 9568, 9598, 9578, 9554, 9569, 9576, 9571, 9578, 9593, 9573, 3708, 3691, 3691,
            3702, 3691, 3654, 3700, 3690, 3710, 2463, 2451, 2450, 2450, 2457, 2463, 2440, 2467, 2440, 2453, 2449, 2457,
            9775, 9780, 9784, 9728, 9777, 9790, 9778, 9786, 2155, 2148, 2152, 2144, 1836, 1831, 1855, 1830, 1828, 1831,
            1833, 1836, 1815, 1835, 1831, 1830, 1830, 1837, 1835, 1852, 2291, 2296, 2272, 2297, 2299, 2296, 2294, 2291,
            2248, 2292, 2296, 2297, 2297, 2290, 2292, 2275, 1865, 1852, 1874, 1904, 1906, 1913, 1908, 2262, 2263, 2250,
            5890, 5888, 5889, 5894, 5915, 5888, 5917, 5936, 5916, 5891, 5902, 7498, 7516, 7501, 7501, 7504, 7511, 7518,
            7526, 7501, 7512, 7518, 1550, 1560, 1545, 1545, 1556, 1555, 1562, 1570, 1545, 1564, 1562, 119, 112, 110, 93,
            106, 109, 113, 118, 7560, 7567, 7571, 7572, 7615, 7561, 7568, 3185, 3190, 3178, 3181, 3142, 3179, 3196,
            3192, 3189, 3142, 3184, 3177, 3127, 3120, 3118, 3101, 3122, 3107, 3126, 3114, 1546, 1549, 1555, 1568, 1555,
            1566, 1548, 1547, 1568, 1551, 1566, 1547, 1559, 1568, 1548, 1562, 1560, 1554, 1562, 1553, 1547, 7424, 7435,
            7450, 7473, 7426, 7431, 7436, 5405, 5404, 5377, 5418, 5398, 5393, 5403, 5418, 5398, 5396, 5398, 5405, 5392,
            2889, 2894, 2907, 2894, 2895, 2889, 2917, 2905, 2901, 2910, 2911, 2474, 2493, 2473, 2477, 2493, 2475, 2476,
            2439, 2484, 2487, 2495, 2516, 2505, 2514, 2516, 2497, 2501, 2520, 2526, 2527, 2542, 2524, 2498, 2518, 2542,
            2525, 2516, 2527, 2518, 2501, 2521, 560, 551, 551, 570, 551, 522, 568, 550, 562, 2309, 2318, 2326, 2319,
            2317, 2318, 2304, 2309, 2366, 2322, 2308, 2306, 3173, 3182, 3190, 3183, 3181, 3182, 3168, 3173, 3166, 3180,
            3171, 2143, 2132, 2124, 2133, 2135, 2132, 2138, 2143, 2148, 2120, 2123, 2142, 2142, 2143, 4940, 4937, 4961,
            4940, 4955, 4959, 4954, 4961, 4938, 4951, 4947, 4955, 6076, 6073, 6033, 6073, 6076, 6055, 6074, 6059, 6033,
            6074, 6055, 6051, 6059, 4734, 4731, 4691, 4735, 4725, 4706, 4719, 4691, 4728, 4709, 4705, 4713, 9074, 9065,
            9061, 9053, 9068, 9059, 9071, 9063, 7039, 7024, 7036, 7028};


    /**
     * Fills a JSONObject in a fixed sequence: device fields from DeviceInfoDepend, then download
     * fields when info is non-null, then error fields. A JSONException from any put stops the
     * filling, but the partly filled object is still returned. Other throwables, such as one from
     * a settings lookup, leave this method and reach the callers' own catch blocks.
     */
    private static JSONObject buildLogJson(String scene, DownloadInfo info, BaseException error, int downloadStatus) {
        JSONObject log = null;
        String extraInfo;
        try {
            log = new JSONObject();
            String deviceId = "";
            String itemId = "";
            String idHash = "";
            int versionCode = 0;
            // When no DeviceInfoDepend is configured, the device fields are still put, holding ""
            // and 0, so their keys are present in every record.
            DeviceInfoDepend downloadInfoDepend = DownloadConfig.getDeviceInfoDepend();
            if (downloadInfoDepend != null) {
                deviceId = downloadInfoDepend.getDeviceId();
                // The hash bucket is derived from the device id. For example, a device id "123456"
                // gives bucket "56".
                idHash = getHashBucket(deviceId);
                itemId = downloadInfoDepend.getItemId();
                versionCode = downloadInfoDepend.getVersionCode();
            }
            // Extra info is read only from ExtraInfoException. Other errors, and a null error, log
            // an empty string under that key.
            if (error != null && error instanceof ExtraInfoException) {
                extraInfo = ((ExtraInfoException) error).readExtraInfo();
            } else {
                extraInfo = "";
            }
            log.put(decode(0, 10, 2420), scene);
            log.put(decode(10, 16, 9950), itemId);
            log.put(decode(16, 25, 9504), deviceId);
            log.put(decode(25, 42, 5711), idHash);
            log.put(decode(42, 56, 6503), versionCode);
            log.put(decode(56, 71, 6206), downloadStatus);
            if (info != null) {
                // Settings are looked up by the download id, so each download can report its own
                // configured string here. getStringOrEmpty keeps the value non-null.
                DownloadSettings downloadSettings = DownloadSettings.getById(info.getId());
                log.put(decode(71, 82, 7433), downloadSettings.getStringOrEmpty(decode(82, 93, 9194)));
                log.put(decode(93, 104, 236), info.getId());
                log.put(decode(104, 108, 4101), info.getName());
                log.put(decode(108, 111, 9580), info.getUrl());
                log.put(decode(111, 120, 847), info.getSavePath());
                log.put(decode(120, 133, 4038), info.getDownloadTime());
                log.put(decode(133, 142, 7226), info.getCurBytes());
                log.put(decode(142, 153, 6114), info.getTotalBytes());
                log.put(decode(153, 168, 4941), info.getNetworkQuality());
                // Booleans are stored as 1 or 0 rather than JSON booleans, and the same encoding
                // is used for every flag below.
                log.put(decode(168, 177, 7948), info.isOnlyWifi() ? 1 : 0);
                log.put(decode(177, 195, 8675), info.isNeedHttpsToHttpRetry() ? 1 : 0);
                log.put(decode(195, 219, 375), info.isHttpsToHttpRetryUsed() ? 1 : 0);
                log.put(decode(219, 222, 2368), info.getMd5() == null ? "" : info.getMd5());
                log.put(decode(222, 233, 627), info.getChunkCount());
                log.put(decode(233, 241, 7146), info.isForce() ? 1 : 0);
                log.put(decode(241, 252, 8795), info.getRetryCount());
                log.put(decode(252, 266, 7776), info.getCurRetryTime());
                log.put(decode(266, 282, 919), info.isNeedRetryDelay() ? 1 : 0);
                log.put(decode(282, 309, 4227), info.isNeedReuseFirstConnection() ? 1 : 0);
                log.put(decode(309, 336, 122), info.isNeedDefaultHttpServiceBackUp() ? 1 : 0);
                // Enum ordinals are logged here, so reordering the constants of these status enums
                // changes the logged numbers.
                log.put(decode(336, 354, 8857), info.getRetryDelayStatus().ordinal());
                log.put(decode(354, 369, 8370), info.isBackUpUrlUsed() ? 1 : 0);
                log.put(decode(369, 401, 2067), info.getByteInvalidRetryStatus().ordinal());
                log.put(decode(401, 425, 9254), info.getAsyncHandleStatus().ordinal());
                log.put(decode(425, 449, 9770), info.isNeedIndependentProcess() ? 1 : 0);
                // A null value is replaced with "" so that the key still appears in the record.
                log.put(decode(449, 474, 8342), info.getHeadConnectionException() != null ? info.getHeadConnectionException() : "");
                log.put(decode(474, 479, 7595), info.getExtra() != null ? info.getExtra() : "");
                log.put(decode(479, 504, 8079), info.isAddListenerToSameTask() ? 1 : 0);
                // Holds the number of backup urls, or 0 when the list is null.
                log.put(decode(504, 520, 5847), info.getBackUpUrls() != null ? info.getBackUpUrls().size() : 0);
                // Holds the current backup index only when a backup list exists, and -1 otherwise.
                // This lets a consumer tell "no list" apart from "index 0".
                log.put(decode(520, 540, 749), info.getBackUpUrls() != null ? info.getCurBackUpUrlIndex() : -1);
                log.put(decode(540, 554, 3382), info.getForbiddenBackupUrls() != null ? info.getForbiddenBackupUrls().toString() : "");
                log.put(decode(554, 561, 4470), TextUtils.isEmpty(info.getTaskId()) ? "" : info.getTaskId());
                String host = "";
                String path = "";
                String lastPath = "";
                // A failure while parsing the url leaves the url parts out of the log
                try {
                    String url = info.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        host = uri.getHost();
                        path = uri.getPath();
                        lastPath = uri.getLastPathSegment();
                        // Strips the last segment from the path, so the path and the file name are
                        // logged separately. For example, path "/a/b/file.apk" with last segment
                        // "file.apk" becomes "/a/b/".
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(lastPath)) {
                            try {
                                path = path.substring(0, path.length() - lastPath.length());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    log.put(decode(561, 569, 4395), host);
                    log.put(decode(569, 577, 8040), path);
                    log.put(decode(577, 598, 8251), lastPath);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The error fields are always put: 0 and "" when there is no error, so consumers can
            // read them unconditionally.
            log.put(decode(598, 608, 818), error != null ? error.getErrorCode() : 0);
            log.put(decode(608, 617, 1116), error != null ? error.getErrorMessage() : "");
            log.put(decode(617, 628, 9813), extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return log;
    }

    /**
     * Reports a status change only when it is monitored. A null task or a null DownloadInfo
     * returns without reporting, and any throwable is printed and swallowed.
     */
    public static void reportTask(DownloadTask task, BaseException e, int downloadStatus) {
        if (task != null) {
            try {
                DownloadInfo info = task.getDownloadInfo();
                if (info == null) {
                    return;
                }
                DownloadStatusHandler handler = task.getMonitorDepend();
                // The checks run in order and stop at the first match. First come the built-in
                // monitor statuses, then the per-download extra statuses, and last the statuses
                // declared by the handler, which are consulted only when it implements
                // MonitorStatusDepend.
                boolean needMonitor = DownloadStatus.isMonitorStatus(downloadStatus);
                if (!needMonitor) {
                    needMonitor = containsValue(info.getExtraMonitorStatus(), downloadStatus);
                    if (!needMonitor && handler != null && (handler instanceof MonitorStatusDepend)) {
                        MonitorStatusDepend statusHandler = (MonitorStatusDepend) handler;
                        needMonitor = containsValue(statusHandler.getMonitorStatuses(), downloadStatus);
                    }
                }
                if (needMonitor) {
                    // The depend callback has its own try block, so an exception there still lets
                    // the two reports below run.
                    try {
                        DownloadDepend dep = task.getDepend();
                        if (dep != null) {
                            dep.onMonitorStatus(info, e, downloadStatus);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // A null handler is allowed here, because reportDependMonitor checks it;
                    // reportSdkMonitor likewise checks the listener from DownloadConfig.
                    reportDependMonitor(handler, info, e, downloadStatus);
                    reportSdkMonitor(DownloadConfig.getDownloadMonitorListener(), info, e, downloadStatus);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Reports a failed or unusual network response. It runs only when info is non-null, the
     * per-download monitor setting is positive and url is non-empty. Setting 1 sends to the
     * listener, 2 to the callback and 3 to both; any other positive value builds the record but
     * sends it nowhere.
     */
    public static void reportNetworkError(@Nullable HttpResponseHead response, String url, String type, long spendBytes, String msg, int scene, IOException ex, DownloadInfo info) {
        String errorMsg;
        if (info != null) {
            DownloadSettings downloadSettings = DownloadSettings.getById(info.getId());
            int monitor = downloadSettings.getInt(decode(904, 928, 4362), 0);
            if (monitor > 0) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // Stays -1 when there is no response or when reading the response code
                        // throws. The -1 then falls into the error branch below.
                        int statusCode = -1;
                        String contentEncoding = null;
                        if (response != null) {
                            try {
                                statusCode = response.getResponseCode();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            if (response instanceof DefaultCallback) {
                                contentEncoding = ((DefaultCallback) response).getContentEncoding();
                            }
                        }
                        // The error code starts as the HTTP status and is replaced only in the
                        // error branch.
                        int errorCode = statusCode;
                        errorMsg = null;
                        String extraInfo = "";
                        // Error analysis happens only for statuses outside [200, 400). For
                        // example, a 206 response keeps errorCode 206 and no message.
                        if (statusCode < 200 || statusCode >= 400) {
                            // On a retry (current retry time non-zero), if the stored HTTP status
                            // is itself outside [200, 400), nothing is reported at all. For
                            // example, a retry with a stored 404 and a current -1 returns here.
                            if (info.getCurRetryTime() != 0) {
                                int httpStatusCode = info.getHttpStatusCode();
                                if (httpStatusCode < 200 || httpStatusCode >= 400) {
                                    return;
                                }
                            }
                            if (ex != null) {
                                // When the device has no network connection, the fixed code 1049
                                // is used without a message, and the IOException is not examined.
                                if (!DownloadUtils.isNetworkConnected(DownloadConfig.getAppContext())) {
                                    errorCode = 1049;
                                } else {
                                    // The IOException is passed through throwDownloadException so
                                    // that a BaseException can supply the code, message and extra
                                    // info. If that call returns normally, errorCode stays equal
                                    // to the status code.
                                    try {
                                        DownloadUtils.throwDownloadException(ex, "");
                                    } catch (BaseException e) {
                                        errorCode = e.getErrorCode();
                                        errorMsg = e.getErrorMessage();
                                        if (e instanceof ExtraInfoException) {
                                            extraInfo = ((ExtraInfoException) e).readExtraInfo();
                                        }
                                    }
                                }
                            }
                        }
                        // The url is parsed independently of buildLogJson, with the same path
                        // trimming. A parse failure here is caught by the outer catch, and then no
                        // record is sent.
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        String path = uri.getPath();
                        String lastPath = uri.getLastPathSegment();
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(lastPath)) {
                            try {
                                path = path.substring(0, path.length() - lastPath.length());
                            } catch (Throwable throwable) {
                            }
                        }
                        JSONObject logJson = new JSONObject();
                        try {
                            logJson.put(decode(928, 939, 5132), downloadSettings.getStringOrEmpty(decode(939, 950, 9863)));
                            logJson.put(decode(950, 958, 9313), host);
                            // putOpt skips a null value, so type and contentEncoding appear only
                            // when they are known.
                            logJson.putOpt(decode(958, 965, 8443), type);
                            logJson.putOpt(decode(965, 977, 2682), contentEncoding);
                            logJson.put(decode(977, 985, 7482), path);
                            logJson.put(decode(985, 1006, 5236), lastPath);
                            logJson.put(decode(1006, 1013, 1027), scene);
                            logJson.put(decode(1013, 1025, 7288), msg);
                            logJson.put(decode(1025, 1036, 2791), errorCode);
                            logJson.put(decode(1036, 1047, 2659), extraInfo);
                            // A message exists only when throwDownloadException produced one. It
                            // is truncated to a length taken from settings, 500 by default.
                            if (errorMsg != null) {
                                int messageMaxLen = downloadSettings.getInt(decode(1047, 1067, 9485), 500);
                                logJson.put(decode(1067, 1076, 3609), DownloadUtils.truncate(errorMsg, messageMaxLen));
                            }
                            logJson.put(decode(1076, 1088, 2556), spendBytes);
                            logJson.put(decode(1088, 1096, 9823), info.getPackageName());
                            logJson.put(decode(1096, 1100, 2053), info.getTitle());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With setting 3 both blocks run, so the same JSONObject instance goes to
                        // the listener and then to the callback.
                        if (monitor == 1 || monitor == 3) {
                            IDownloadMonitorListener sender = DownloadConfig.getDownloadMonitorListener();
                            if (sender != null) {
                                sender.monitorEvent(decode(1100, 1116, 1864), logJson, null, null);
                            }
                        }
                        if (monitor == 2 || monitor == 3) {
                            IDownloadMonitorCallback activityWatcher = DownloadConfig.getMonitorCallback();
                            activityWatcher.onMonitorEvent(info.getId(), decode(1116, 1132, 2199), logJson);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends a record only when a listener is given, the download asks for SDK monitoring and it
     * has a non-empty monitor scene. Status -1 sends one event name with the error code added;
     * every other status sends a second event name with a status description.
     */
    public static void reportSdkMonitor(IDownloadMonitorListener monitorSender, DownloadInfo info, BaseException e, int downloadStatus) {
        if (monitorSender != null) {
            if (info.isNeedSDKMonitor() && !TextUtils.isEmpty(info.getMonitorScene())) {
                try {
                    JSONObject object = buildLogJson(info.getMonitorScene(), info, e, downloadStatus);
                    // buildLogJson returns an object in this code, but a null is still replaced so
                    // that the puts below always have a target.
                    if (object == null) {
                        object = new JSONObject();
                    }
                    if (downloadStatus == -1) {
                        object.put(decode(761, 767, 3688), e.getErrorCode());
                        monitorSender.monitorEvent(decode(767, 782, 3237), object, null, null);
                    } else {
                        putStatusDescription(downloadStatus, object, info);
                        monitorSender.monitorEvent(decode(782, 797, 3519), object, null, null);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by reportDownloadStatus and reportDownloadStage. Host and path come from the scheme
     * argument, which both callers fill with the request url; the url parameter is stored only as
     * an optional field. It runs only when the monitor level is positive and spendNs is positive,
     * and any failure is printed and swallowed.
     */
    private static void reportDownloadProgress(String scene, int downloadMonitor, DownloadSettings downloadSettings, DownloadInfo info, String scheme, String url, String resultMsg, HttpConnection response, boolean isRangeReq, boolean isRetry, BaseException baseException, long length, long spendNs, boolean networkSpeedData, long recvBytes, long transBytes, long netCost, JSONObject extraJson) {
        if (downloadMonitor > 0) {
            if (spendNs > 0) {
                try {
                    Uri uri = Uri.parse(scheme);
                    String host = uri.getHost();
                    String path = uri.getPath();
                    String lastPath = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(lastPath)) {
                        try {
                            path = path.substring(0, path.length() - lastPath.length());
                        } catch (Throwable e) {
                        }
                    }
                    String message = null;
                    int code = 0;
                    // The result code follows a priority order: a range or first request gives 1,
                    // a retry gives 2, an exception gives 1049 when offline or its own code
                    // otherwise, and anything else gives 0. Only the exception case sets a
                    // message.
                    if (isRangeReq) {
                        code = 1;
                    } else if (isRetry) {
                        code = 2;
                    } else if (baseException != null) {
                        code = !DownloadUtils.isNetworkConnected(DownloadConfig.getAppContext()) ? 1049 : baseException.getErrorCode();
                        message = baseException.getErrorMessage();
                    }
                    JSONObject executable = new JSONObject();
                    int version = -1;
                    int compress = -1;
                    String extra = "";
                    if (response != null) {
                        // Version is 1 for any response that is not a DownloadHttpResponse, 0 for
                        // one that is, and stays -1 when there is no response.
                        version = !(response instanceof DownloadHttpResponse) ? 1 : 0;
                        // compress is 1 when the lower-cased header value contains the decoded
                        // token, 0 when it does not, and stays -1 when the header is absent or
                        // empty.
                        String ce = response.getResponseHeaderField(decode(1132, 1139, 1809));
                        if (!TextUtils.isEmpty(ce)) {
                            compress = ce.toLowerCase().contains(decode(1139, 1142, 2238)) ? 1 : 0;
                        }
                        // When the setting (default 1) is on and this is neither a range request
                        // nor a retry, DefaultCallback writes its own fields into executable
                        // first. Later puts that use the same keys overwrite those fields.
                        if (downloadSettings.getInt(decode(1142, 1153, 5999), 1) == 1) {
                            if (!isRangeReq && !isRetry && (response instanceof DefaultCallback)) {
                                DefaultCallback callback = (DefaultCallback) response;
                                callback.onJsonResult(executable, true);
                            }
                        }
                        if (response instanceof DefaultCallback) {
                            extra = ((DefaultCallback) response).getDescription();
                        } else {
                            extra = "";
                        }
                    }
                    // Converts spendNs by dividing by the nanoseconds in one second, and length by
                    // 1048576. For example, spendNs 2500000000 gives 2.5 and length 5242880 gives
                    // 5.0, so the rate put below is 2.0.
                    double spendSeconds = ((double) spendNs) / ((double) TimeUnit.SECONDS.toNanos(1));
                    double lenMb = ((double) length) / 1048576.0d;
                    executable.put(decode(1153, 1164, 7481), downloadSettings.getStringOrEmpty(decode(1164, 1175, 1661)));
                    executable.put(decode(1175, 1183, 2), host);
                    executable.putOpt(decode(1183, 1190, 7648), url);
                    executable.putOpt(decode(1190, 1202, 3097), resultMsg);
                    executable.put(decode(1202, 1210, 3138), path);
                    executable.put(decode(1210, 1231, 1663), lastPath);
                    executable.put(decode(1231, 1238, 7534), version);
                    executable.put(decode(1238, 1251, 5493), compress);
                    executable.put(decode(1251, 1262, 2874), code);
                    executable.put(decode(1262, 1273, 2520), extra);
                    if (message != null) {
                        int messageMaxLen = downloadSettings.getInt(decode(1273, 1293, 2481), 500);
                        executable.put(decode(1293, 1302, 597), DownloadUtils.truncate(message, messageMaxLen));
                    }
                    executable.put(decode(1302, 1314, 2401), spendSeconds);
                    executable.put(decode(1314, 1325, 3073), lenMb);
                    // Guards the rate division against a zero denominator.
                    if (spendSeconds > 0.0D) {
                        executable.put(decode(1325, 1339, 2107), lenMb / spendSeconds);
                    }
                    // These are per-nanosecond ratios of the raw counters. reportDownloadStage
                    // passes false here together with -1 counters, so its records never contain
                    // these keys.
                    if (networkSpeedData) {
                        executable.put(decode(1339, 1351, 4926), recvBytes / (double) spendNs);
                        executable.put(decode(1351, 1364, 6094), transBytes / (double) spendNs);
                        executable.put(decode(1364, 1376, 4620), netCost / (double) spendNs);
                    }
                    executable.put(decode(1376, 1384, 8962), info.getPackageName());
                    executable.put(decode(1384, 1388, 6929), info.getTitle());
                    // Uses the same routing as reportNetworkError: 1 sends to the listener, 2 to
                    // the callback, 3 to both.
                    if (downloadMonitor == 1 || downloadMonitor == 3) {
                        IDownloadMonitorListener sender = DownloadConfig.getDownloadMonitorListener();
                        if (sender != null) {
                            sender.monitorEvent(scene, executable, null, null);
                        }
                    }
                    if (downloadMonitor == 2 || downloadMonitor == 3) {
                        IDownloadMonitorCallback activityWatcher = DownloadConfig.getMonitorCallback();
                        activityWatcher.onMonitorEvent(info.getId(), scene, executable);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public static void reportDownloadStatus(DownloadSettings downloadSettings, DownloadInfo info, String url, HttpConnection response, boolean realFirstReq, boolean realRetryReq, BaseException baseException, long length, long spendMs, boolean isHead, long recvBytes, long transBytes, long netCost, JSONObject extra) {
        // Reads the monitor level under its own settings key and event scene. realFirstReq fills
        // the range flag, realRetryReq the retry flag, and isHead decides whether the speed ratios
        // are added.
        int downloadMonitor = downloadSettings.getIntValue(decode(804, 823, 399));
        reportDownloadProgress(decode(823, 834, 33), downloadMonitor, downloadSettings, info, url, null, null, response, realFirstReq, realRetryReq, baseException, length, spendMs, isHead, recvBytes, transBytes, netCost, null);
    }

    // Returns the numeric id modulo 100, or "" if the id is not purely numeric
    public static String getHashBucket(String id) {
        try {
            if (TextUtils.isDigitsOnly(id)) {
                // Example: "123456" gives "56". A null id or a digit string too long for a long
                // makes a call throw, and the catch turns that into "".
                return String.valueOf(Long.valueOf(id) % 100L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the sorted chunk summary together with the current and total byte counts, only to the
     * IDownloadMonitorCallback. Unlike the other reporters it has no settings gate, but it skips
     * sending when no callback is configured.
     */
    public static void reportChunkInfo(DownloadInfo info, List<ChunkInfo> chunkInfoList) {
        try {
            String event = decode(862, 876, 2767);
            JSONObject logJson = new JSONObject();
            logJson.put(decode(876, 884, 537), ChunkInfo.joinSorted(chunkInfoList));
            logJson.put(decode(884, 893, 3226), info.getCurBytes());
            logJson.put(decode(893, 904, 2044), info.getTotalBytes());
            IDownloadMonitorCallback activityWatcher = DownloadConfig.getMonitorCallback();
            if (activityWatcher != null) {
                activityWatcher.onMonitorEvent(info.getId(), event, logJson);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Maps the status code to a decoded description and always puts it under the status key.
     * Statuses not listed here get "". Status -3 also adds the download speed, but only when that
     * speed is non-negative.
     */
    private static void putStatusDescription(int downloadStatus, JSONObject logJson, DownloadInfo info) throws JSONException {
        String statusDes = "";
        switch (downloadStatus) {
            case 0:
                statusDes = decode(634, 649, 6841);
                break;
            case 6:
                statusDes = decode(649, 669, 5711);
                break;
            case 2:
                statusDes = decode(669, 683, 6664);
                break;
            case -2:
                statusDes = decode(683, 697, 1893);
                break;
            case -3:
                statusDes = decode(697, 713, 3651);
                double speed = info.getDownloadSpeed();
                if (speed >= 0) {
                    logJson.put(decode(713, 727, 7419), speed);
                }
                break;
            case -4:
                statusDes = decode(727, 742, 1022);
                break;
            case -5:
                statusDes = decode(742, 761, 4007);
                break;
        }
        logJson.put(decode(628, 634, 3657), statusDes);
    }

    /**
     * Builds the shared log record and gives it to the handler. When the handler reports no scene,
     * a decoded default scene is used. Exceptions here are swallowed without printing, so a
     * failing handler leaves no trace.
     */
    public static void reportDependMonitor(DownloadStatusHandler handler, DownloadInfo info, BaseException e, int downloadStatus) {
        if (handler != null) {
            try {
                String scene = handler.getMonitorScene();
                if (TextUtils.isEmpty(scene)) {
                    scene = decode(797, 804, 4422);
                }
                JSONObject object = buildLogJson(scene, info, e, downloadStatus);
                if (object == null) {
                    object = new JSONObject();
                }
                handler.onMonitorLog(object);
            } catch (Throwable throwable) {
            }
        }
    }

    public static void reportDownloadStage(DownloadSettings downloadSettings, DownloadInfo info, String scheme, String resultMsg, String desc, boolean downloadReq, HttpConnection response, BaseException baseException, long length, long spendMs) {
        // Uses its own settings key and scene. In the call below, resultMsg fills the url slot,
        // desc fills the result-message slot, downloadReq fills the range flag, and the retry flag
        // is always false.
        int downloadMonitor = downloadSettings.getIntValue(decode(834, 852, 2781));
        reportDownloadProgress(decode(852, 862, 3086), downloadMonitor, downloadSettings, info, scheme, resultMsg, desc, response, downloadReq, false, baseException, length, spendMs, false, -1, -1, -1, null);
    }

    /**
     * Returns false for a null or empty array, and otherwise scans linearly for an exact match, so
     * duplicates in the array are harmless.
     */
    private static boolean containsValue(int[] statusList, int downloadStatus) {
        if (statusList != null && statusList.length > 0) {
            int len = statusList.length;
            for (int i = 0; i < len; i++) {
                if (downloadStatus == statusList[i]) {
                    return true;
                }

            }
        }
        return false;
    }

    // XOR-decodes the slice [start, end) of ENCODED_STRINGS with the given key
    private static String decode(int start, int end, int key) {
        // The result length is end minus start, so start must not exceed end and the slice must
        // lie inside the table, or an exception is thrown. For example, decode(0, 10, ...) yields
        // a string of 10 characters.
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each element is XORed with the key and narrowed to a char, so the same key must be
            // passed for every character of a slice.
            result[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        }
        return new String(result);
    }
}
