/*
 * Tracks each ad-driven package download from completion through installation and reports what
 * happens as JSON events through AdEventReporter. One lazily created instance registers itself
 * with InstallHelper and ForegroundMonitor. Foreground and background changes schedule a throttled
 * cleanup of the cached ad models. handleDownloadFinished moves an ad model from mode 1 to mode 2,
 * reports the finish and starts install polling. onAppInstalled, processCachedEvent or
 * cleanExpiredModels later report the install, and cleanExpiredModels drops the model from the
 * cache. startInstallMonitor schedules a one-shot InstallCheckTask, and cancelPendingTask marks it
 * completed. The atomic flags complianceChecked and complianceShown are flipped with
 * compareAndSet, so their events go out once per model even across threads.
 */
package com.ss.android.downloadlib;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.downloadad.api.AdDownloadApi;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.DownloadLauncher;
import com.ss.android.downloadlib.addownload.cache.DownloadCache;
import com.ss.android.downloadlib.addownload.install.InstallGuideManager;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdEventDispatcher;
import com.ss.android.downloadlib.addownload.model.InstalledAppCache;
import com.ss.android.downloadlib.addownload.recorder.AdDownloadRecorder;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.guide.AdInstallLauncher;
import com.ss.android.downloadlib.guide.CheckCallback;
import com.ss.android.downloadlib.guide.ForegroundCheckScheduler;
import com.ss.android.downloadlib.guide.GuideCheckDispatcher;
import com.ss.android.downloadlib.guide.InstallGuideChecker;
import com.ss.android.downloadlib.handler.DownloadActionHandler;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.DownloadHookUtils;
import com.ss.android.downloadlib.jump.EventExtras;
import com.ss.android.socialbase.appdownloader.AppInfo;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.appdownloader.InstallHelper;
import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionDialog;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.DownloadHandler;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.network.NetworkQuality;
import com.ss.android.socialbase.downloader.network.NetworkQualityMonitor;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that several callback sources reach through getInstance(). All of its mutable instance
 * state is the refresh timestamp and the pending install-check task. Everything else lives in
 * AdDownloadCache, InstalledAppCache, DownloadSettings and the download's temp cache data.
 */
public class DownloadActionTracker implements AdDownloadApi, InstallHelper.InstallListener, ForegroundMonitor.ForegroundListener, DownloadHandler {
    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DownloadActionTracker sInstance;
    /**
     * Table of character codes shared by every static decodeString call in this class. Each JSON
     * key, settings key and event label used here is a slice of it XORed with a per-call key.
     */
    private static short[] ENCODED_TABLE = {8860, 8859, 8838, 8833, 8852, 8857, 8857, 8874, 8851, 8860, 8859, 8860, 8838, 8861,
            8874, 8854, 8861, 8848, 8854, 8862, 8874, 8833, 8833, 8856, 8849, 8896, 5204, 5207, 5240, 5203, 5203, 5187,
            5192, 5200, 5193, 5195, 5192, 5190, 5187, 5186, 5205, 5240, 5194, 5187, 5138, 6528, 6528, 6553, 6544, 6593,
            6571, 6535, 6528, 6549, 6528, 6529, 6535, 1769, 1785, 1791, 1780, 1791, 6360, 6338, 6382, 6340, 6337, 6357,
            6352, 6341, 6356, 6382, 6357, 6366, 6342, 6367, 6365, 6366, 6352, 6357, 8727, 8720, 8717, 8714, 8735, 8722,
            8722, 8737, 8735, 8728, 8714, 8731, 8716, 8737, 8732, 8735, 8733, 8725, 8737, 8735, 8718, 8718, 7040, 7055,
            7046, 7042, 7053, 7100, 7056, 7059, 7042, 7040, 7046, 7100, 7050, 7053, 7056, 7063, 7042, 7055, 7055, 7100,
            7059, 7042, 7057, 7042, 7054, 7056, 4332, 5438, 5413, 5410, 5413, 5432, 5439, 5418, 5415, 5415, 5396, 5433,
            5422, 5432, 5438, 5414, 5422, 5396, 5416, 5412, 5438, 5413, 5439, 7220, 7219, 7214, 7209, 7228, 7217, 7217,
            7170, 7209, 7220, 7216, 7224, 4744, 4737, 4790, 4744, 4765, 4765, 4748, 4740, 4761, 4765, 4050, 4053, 4061,
            4056, 4075, 4039, 4032, 4053, 4032, 4033, 4039, 1826, 1827, 1824, 1835, 1833, 1825, 4807, 3468, 3469, 3470,
            3461, 3463, 3471, 1565, 1564, 1567, 1556, 1558, 1566, 5613, 5606, 5630, 5607, 5605, 5606, 5608, 5613, 5590,
            5612, 5631, 5612, 5607, 5629, 5590, 5606, 5625, 5629, 9083, 9072, 9064, 9073, 9075, 9072, 9086, 9083, 9024,
            9078, 9083, 3012, 3019, 3015, 3023, 800, 822, 817, 796, 801, 826, 823, 806, 816, 5451, 5456, 5451, 5470,
            5459, 5472, 5469, 5446, 5451, 5466, 5452, 3002, 2993, 2976, 2979, 3003, 2982, 3007, 2955, 2981, 2977, 2997,
            3000, 3005, 2976, 2989, 9499, 9485, 9482, 9482, 9501, 9494, 9484, 9511, 9494, 9501, 9484, 9487, 9495, 9482,
            9491, 9511, 9481, 9485, 9497, 9492, 9489, 9484, 9473, 6237, 6236, 6238, 6219, 6253, 6213, 6235, 6228, 6235,
            9414, 9421, 9421, 9420, 9463, 9408, 9436, 9436, 9432, 9435, 9463, 9420, 9421, 9423, 9434, 9417, 9420, 9421,
            3629, 3633, 3633, 3637, 3638, 3610, 3617, 3616, 3618, 3639, 3620, 3617, 3616, 3610, 3639, 3616, 3633, 3639,
            3644, 3610, 3632, 3638, 3616, 3617, 3370, 3361, 3388, 3367, 3362, 3350, 3370, 3366, 3388, 3367, 3389, 3945,
            3966, 3951, 3945, 3938, 3908, 3960, 3956, 3950, 3957, 3951, 3643, 3629, 3626, 3591, 3626, 3645, 3628, 3626,
            3617, 3591, 3628, 3633, 3637, 3645, 5427, 5432, 5432, 5433, 5378, 5423, 5432, 5417, 5423, 5412, 5378, 5433,
            5432, 5425, 5436, 5412, 9350, 9349, 9351, 9359, 9361, 9364, 9403, 9361, 9366, 9352, 9403, 9361, 9367, 9345,
            9344, 7032, 7029, 7025, 7028, 6991, 7027, 7039, 7038, 7038, 7029, 7027, 7012, 7033, 7039, 7038, 6991, 7029,
            7010, 7010, 7039, 7010, 6991, 7037, 7011, 7031, 4012, 4007, 4007, 4006, 3997, 4011, 4012, 4006, 4007, 4018,
            4007, 4012, 4006, 4007, 4012, 4022, 3997, 4018, 4016, 4013, 4001, 4007, 4017, 4017, 8946, 8937, 8946, 8935,
            8938, 8921, 8948, 8931, 8946, 8948, 8959, 8921, 8933, 8937, 8947, 8936, 8946, 2427, 2413, 2410, 2375, 2410,
            2429, 2412, 2410, 2401, 2375, 2412, 2417, 2421, 2429, 2375, 2417, 2422, 2375, 2412, 2423, 2412, 2425, 2420,
            8126, 8105, 8109, 8096, 8083, 8104, 8099, 8123, 8098, 8096, 8099, 8109, 8104, 8083, 8120, 8101, 8097, 8105,
            7580, 7571, 7560, 7561, 7566, 7589, 7561, 7562, 7583, 7583, 7582, 7589, 7566, 7571, 7575, 7583, 9001, 8996,
            8996, 8983, 9003, 8999, 8998, 8998, 9005, 9003, 9020, 8983, 9020, 8993, 8997, 9005, 2716, 2711, 2703, 2710,
            2708, 2711, 2713, 2716, 2727, 2696, 2698, 2717, 2696, 2713, 2698, 2717, 2727, 2700, 2705, 2709, 2717, 9380,
            9391, 9399, 9390, 9388, 9391, 9377, 9380, 9375, 9396, 9385, 9389, 9381, 6773, 6782, 6755, 6776, 6781, 6729,
            6770, 6777, 6753, 6776, 6769, 6756, 6775, 6770, 6771, 6729, 6756, 6771, 6754, 6756, 6767, 6729, 6755, 6757,
            6771, 6770, 5422, 5413, 5413, 5412, 5407, 5411, 5416, 5429, 5422, 5419, 5407, 5412, 5423, 5431, 5422, 5415,
            5426, 5409, 5412, 5413, 5407, 5426, 5413, 5428, 5426, 5433, 4815, 4808, 4800, 4805, 4812, 4813, 4854, 4827,
            4812, 4826, 4828, 4804, 4812, 4854, 4810, 4806, 4828, 4807, 4829, 8234, 8232, 8255, 8249, 8245, 8244, 8244,
            8255, 8249, 8238, 8197, 8246, 8255, 8236, 8255, 8246, 4810, 4803, 4754, 7556, 7577, 7569, 7556, 7554, 7573,
            7614, 7559, 7560, 7565, 7556, 7614, 7565, 7556, 7567, 7558, 7573, 7561, 1685, 1666, 1683, 1685, 1694, 1720,
            1684, 1668, 1679, 1666, 1667, 1682, 1675, 1666, 1720, 1668, 1672, 1682, 1673, 1683, 385, 388, 428, 400, 412,
            413, 400, 390, 385, 385, 406, 413, 391, 8332, 8327, 8351, 8326, 8324, 8327, 8329, 8332, 8375, 8347, 8344,
            8333, 8333, 8332, 7528, 7523, 7547, 7522, 7520, 7523, 7533, 7528, 7468, 7551, 7548, 7529, 7529, 7528, 7468,
            7478, 7468, 2198, 2201, 2292, 2216, 5362, 5352, 5316, 5375, 5364, 5356, 5365, 5367, 5364, 5370, 5375, 5316,
            5352, 5374, 5353, 5357, 5362, 5368, 5374, 5316, 5373, 5364, 5353, 5374, 5372, 5353, 5364, 5358, 5365, 5375,
            1778, 1777, 1779, 1787, 1765, 1760, 1743, 1765, 1762, 1788, 1743, 1779, 1791, 1765, 1790, 1764, 7247, 7257,
            7262, 7283, 7246, 7245, 7247, 7239, 7257, 7260, 7283, 7257, 7262, 7232, 7283, 7237, 7234, 7240, 7241, 7252,
            8774, 8777, 8768, 8772, 8791, 8826, 8790, 8789, 8772, 8774, 8768, 8826, 8791, 8768, 8790, 8785, 8772, 8791,
            8785, 8826, 8785, 8780, 8776, 8768, 8790, 4372, 4368, 4372, 4380, 4390, 4365, 4352, 4361, 4380, 1925, 1934,
            1951, 1948, 1924, 1945, 1920, 1972, 1930, 1949, 1930, 1922, 1927, 1930, 1929, 1927, 1934, 5353, 5358, 5371,
            5358, 5359, 5353, 5317, 5369, 5365, 5374, 5375, 4055, 4054, 4092, 4055, 4047, 4054, 4052, 4055, 4057, 4060,
            4094, 4049, 4054, 4049, 4043, 4048, 3992, 4049, 4054, 4062, 4055, 3992, 4054, 4045, 4052, 4052, 6499, 6498,
            6472, 6499, 6523, 6498, 6496, 6499, 6509, 6504, 6474, 6501, 6498, 6501, 6527, 6500, 6444, 6498, 6509, 6520,
            6501, 6522, 6505, 6465, 6499, 6504, 6505, 6496, 6444, 6498, 6521, 6496, 6496, 848, 833, 833, 861, 856, 850,
            848, 837, 856, 862, 863, 798, 839, 863, 853, 799, 848, 863, 853, 835, 862, 856, 853, 799, 833, 848, 850,
            858, 848, 854, 852, 796, 848, 835, 850, 857, 856, 839, 852, 9393, 9398, 9379, 9392, 9398, 9373, 9383, 9396,
            9383, 9388, 9398, 9373, 9383, 9402, 9394, 9387, 9392, 9383, 9373, 9386, 9389, 9399, 9392, 9393, 4619, 4620,
            4633, 4618, 4620, 4647, 4637, 4622, 4637, 4630, 4620, 4647, 4637, 4608, 4616, 4625, 4618, 4637, 4647, 4624,
            4631, 4621, 4618, 4619, 4465, 4478, 4473, 4478, 4452, 4479, 4424, 4466, 4449, 4466, 4473, 4451, 4424, 4466,
            4463, 4455, 4478, 4453, 4466, 4424, 4479, 4472, 4450, 4453, 4452, 1234, 1241, 1217, 1240, 1242, 1241, 1239,
            1234, 1257, 1247, 1234, 4456, 4455, 4459, 4451, 9185, 9193, 9190, 9185, 9184, 9185, 9184, 9179, 9189, 9184,
            2823, 2830, 2873, 2836, 2819, 2837, 2835, 2826, 2834, 7106, 7113, 7121, 7112, 7114, 7113, 7111, 7106, 7161,
            7107, 7120, 7107, 7112, 7122, 7161, 7113, 7126, 7122, 7049, 7070, 7049, 7041, 7044, 7049, 7050, 7044, 7053,
            7095, 7067, 7064, 7049, 7051, 7053, 3548, 3533, 3542, 3554, 3534, 3540, 3527, 3544, 434, 421, 434, 442, 447,
            434, 433, 447, 438, 396, 416, 419, 434, 432, 438, 396, 417, 434, 423, 442, 444, 4316, 4307, 4308, 4307,
            4297, 4306, 4325, 4296, 4319, 4315, 4297, 4309, 4308, 3678, 3665, 3670, 3665, 3659, 3664, 3687, 3678, 3658,
            3671, 3669, 3687, 3658, 3677, 3659, 3677, 3658, 3662, 3677, 3687, 3663, 3665, 3678, 3665, 6133, 6142, 6118,
            6143, 6141, 6142, 6128, 6133, 6094, 6135, 6128, 6136, 6141, 6132, 6133, 6094, 6117, 6136, 6140, 6132, 6114,
            500, 502, 505, 456, 484, 511, 504, 480, 456, 505, 504, 483, 510, 497, 510, 500, 502, 483, 510, 504, 505,
            2778, 2773, 2768, 2777, 2787, 2768, 2777, 2770, 2779, 2760, 2772, 2787, 2779, 2781, 2764, 2239, 2239, 2214,
            2223, 2302, 2196, 2232, 2239, 2218, 2239, 2238, 2232, 7727, 7718, 7732, 7704, 7732, 7714, 7721, 7715, 7704,
            7715, 7720, 7728, 7721, 7723, 7720, 7718, 7715, 7704, 7713, 7718, 7726, 7723, 7714, 7715, 7704, 7713, 7726,
            7721, 7718, 7723, 7723, 7742, 1847, 1837, 1793, 1835, 1838, 1850, 1855, 1834, 1851, 1793, 1850, 1841, 1833,
            1840, 1842, 1841, 1855, 1850, 5977, 5970, 5962, 5971, 5969, 5970, 5980, 5977, 5986, 5979, 5972, 5971, 5972,
            5966, 5973, 446, 425, 429, 416, 403, 444, 429, 431, 423, 429, 427, 425, 403, 418, 429, 417, 425, 7941, 7938,
            7964, 7961, 7960, 7987, 7964, 7949, 7951, 7943, 7949, 7947, 7945, 7987, 7938, 7949, 7937, 7945, 5730, 5738,
            5733, 5730, 5731, 5730, 5731, 5720, 5734, 5731, 3463, 3478, 3476, 3484, 3478, 3472, 3474, 3496, 3481, 3478,
            3482, 3474, 3496, 3474, 3461, 3461, 3480, 3461, 9395, 9400, 9376, 9401, 9403, 9400, 9398, 9395, 9352, 9393,
            9398, 9406, 9403, 9394, 9395, 9352, 9393, 9406, 9401, 9398, 9403, 9403, 9390, 9352, 9407, 9400, 9378, 9381,
            9380, 3360, 3371, 3379, 3370, 3368, 3371, 3365, 3360, 3355, 3383, 3376, 3365, 3376, 3377, 3383, 8159, 8152,
            8144, 8149, 8166, 8138, 8141, 8152, 8141, 8140, 8138, 2639, 2632, 2624, 2629, 2678, 2628, 2650, 2638, 6752,
            6763, 6771, 6762, 6760, 6763, 6757, 6752, 6747, 6754, 6757, 6765, 6760, 6753, 6752, 6747, 6768, 6765, 6761,
            6753, 6775, 7129, 7122, 7114, 7123, 7121, 7122, 7132, 7129, 7138, 7117, 7128, 7119, 7134, 7128, 7123, 7113,
            215, 205, 225, 203, 206, 218, 223, 202, 219, 225, 218, 209, 201, 208, 210, 209, 223, 218, 1238, 1245, 1221,
            1244, 1246, 1245, 1235, 1238, 1261, 1236, 1235, 1243, 1246, 1239, 1238, 1261, 1236, 1243, 1244, 1235, 1246,
            1246, 1227, 5686, 5681, 5676, 5675, 5694, 5683, 5683, 5690, 5691, 5632, 5694, 5679, 5679, 5632, 5681, 5694,
            5682, 5690, 6328, 6335, 6306, 6309, 6320, 6333, 6333, 6324, 6325, 6286, 6305, 6330, 6326, 6286, 6335, 6320,
            6332, 6324, 6765, 6778, 6778, 6759, 6778, 6743, 6763, 6759, 6764, 6765, 495, 488, 501, 498, 487, 490, 490,
            473, 480, 495, 488, 495, 501, 494, 473, 494, 495, 492, 487, 485, 493, 7177, 7183, 7172, 7214, 7192, 7187,
            7193, 7220, 7187, 7182, 7177, 7196, 7185, 7185, 7227, 7188, 7187, 7188, 7182, 7189, 7221, 7188, 7191, 7196,
            7198, 7190, 4398, 4393, 4404, 4403, 4390, 4395, 4395, 4376, 4385, 4398, 4393, 4398, 4404, 4399, 4376, 4394,
            4390, 4414, 4376, 4399, 4398, 4397, 4390, 4388, 4396, 739, 744, 741, 739, 747, 735, 745, 750, 755, 756, 737,
            748, 748, 735, 742, 745, 750, 745, 755, 744, 735, 744, 745, 746, 737, 739, 747, 735, 740, 741, 748, 737,
            761, 735, 756, 745, 749, 741, 6925, 6923, 6912, 6954, 6940, 6935, 6941, 6970, 6933, 6940, 6936, 6923, 6954,
            6921, 6936, 6938, 6940, 6972, 6927, 6940, 6935, 6925, 7001, 6935, 6936, 6925, 6928, 6927, 6940, 6964, 6934,
            6941, 6940, 6933, 7001, 6935, 6924, 6933, 6933, 3156, 3159, 3142, 3140, 3138, 3192, 3141, 3138, 3137, 3144,
            3157, 3138, 7074, 7073, 7088, 7090, 7092, 7054, 7090, 7101, 7092, 7088, 7103, 7092, 7093, 238, 225, 232,
            236, 227, 210, 248, 253, 210, 249, 228, 224, 232, 210, 238, 226, 254, 249, 8208, 8202, 8230, 8221, 8214,
            8206, 8215, 8213, 8214, 8216, 8221, 8230, 8203, 8220, 8202, 8205, 8216, 8203, 8205, 8220, 8221, 7114, 7121,
            7132, 7117, 7159, 7130, 7117, 7129, 7133, 7105, 7130, 7117, 7116, 7470, 7477, 7480, 7465, 7443, 7486, 7465,
            7485, 7481, 7461, 7486, 7465, 7464, 7443, 7469, 7466, 7480, 7465, 7486, 8188, 8179, 8186, 8190, 8173, 8128,
            8172, 8179, 8186, 8186, 8175, 8128, 8171, 8182, 8178, 8186, 4481, 4494, 4487, 4483, 4492, 4503, 4498, 1309,
            1302, 1307, 1309, 1301, 1313, 1303, 1296, 1293, 1290, 1311, 1298, 1298, 1313, 1304, 1311, 1303, 1298, 1307,
            1306, 1313, 1306, 1307, 1298, 1311, 1287, 1313, 1290, 1303, 1299, 1307, 5936, 5945, 5902, 5923, 5940, 5921,
            5950, 5923, 5925, 5902, 5938, 5950, 5951, 5943, 5944, 5942, 5569, 5574, 5596, 5581, 5574, 5596, 6430, 6423,
            6432, 6426, 6407, 6411, 6432, 6421, 6412, 6416, 6417, 5678, 5673, 5665, 5672, 5735, 5678, 5684, 5735, 5673,
            5682, 5675, 5675, 7889, 7898, 7895, 7889, 7897, 7917, 7891, 7874, 7874, 7902, 7899, 7900, 7897, 7917, 7903,
            7901, 7894, 7895, 2232, 2225, 2182, 2236, 2209, 2221, 2182, 2227, 2218, 2230, 2231, 4585, 4576, 4591, 4581,
            4589, 4580, 4544, 4593, 4593, 4552, 4591, 4594, 4597, 4576, 4589, 4589, 4580, 4581, 4513, 4584, 4591, 4513,
            4588, 4576, 4584, 4591, 4513, 4597, 4585, 4595, 4580, 4576, 4581, 4527, 5038, 5039, 5044, 5033, 5030, 5033,
            5027, 5025, 5044, 5033, 5039, 5038, 5023, 5039, 5040, 5044, 5023, 5106, 3762, 3764, 3775, 3737, 3751, 3766,
            3766, 3754, 3759, 3752, 3757, 3737, 3746, 3747, 3754, 3751, 3775, 3737, 3751, 3744, 3762, 3747, 3764, 3737,
            3759, 3752, 3765, 3762, 3751, 3754, 3754, 3747, 3746, 1298, 1283, 1283, 1311, 1306, 1296, 1298, 1287, 1306,
            1308, 1309, 1372, 1285, 1309, 1303, 1373, 1298, 1309, 1303, 1281, 1308, 1306, 1303, 1373, 1283, 1298, 1296,
            1304, 1298, 1300, 1302, 1374, 1298, 1281, 1296, 1307, 1306, 1285, 1302, 6237, 6236, 6252, 6235, 6234, 6231,
            6230, 6252, 6237, 6236, 6215, 6234, 6229, 6234, 6224, 6226, 6215, 6234, 6236, 6237, 4430, 4425, 4436, 4435,
            4422, 4427, 4427, 4472, 4417, 4430, 4425, 4430, 4436, 4431, 564, 565, 538, 555, 555, 541, 564, 553, 574,
            572, 553, 564, 558, 565, 575, 627, 626, 342, 337, 332, 331, 350, 339, 339, 352, 345, 342, 337, 342, 332,
            343, 352, 348, 343, 346, 348, 340, 352, 331, 331, 338, 347, 266, 4601, 4600, 4567, 4582, 4582, 4564, 4599,
            4597, 4605, 4593, 4580, 4601, 4579, 4600, 4594, 4542, 4543};
    private static String TAG = DownloadActionTracker.class.getSimpleName();
    /**
     * Wall-clock millis of the last time scheduleModelCheck queued a cleanup. It stays 0 until the
     * first one, which both disables the throttle and selects the longer first delay.
     */
    private long lastRefreshTime;
    /**
     * Most recently scheduled InstallCheckTask. cancelPendingTask marks it completed and clears
     * this reference; the scheduled runnable itself keeps running.
     */
    private InstallCheckTask pendingTask;

    /**
     * Adds download metrics to the given object in place and returns that same object. If either
     * argument is null, or the per-download switch is 0 (default 1), it returns without changes. A
     * Throwable thrown midway stops filling, and the partly filled object is returned.
     */
    public static JSONObject fillDownloadInfo(JSONObject json, DownloadInfo downloadInfo) {
        if (json == null || downloadInfo == null) {
            return json;
        }
        // Per-download settings switch; only an explicit 0 disables the metrics, and a missing
        // value falls back to 1.
        if (DownloadSettings.getById(downloadInfo.getId()).getInt(decodeString(203, 221, 5513), 1) == 0) {
            return json;
        }
        try {
            json.put(decodeString(221, 232, 8991), downloadInfo.getId());
            json.put(decodeString(232, 236, 2986), downloadInfo.getName());
            json.put(decodeString(236, 245, 835), downloadInfo.getCurBytes());
            json.put(decodeString(245, 256, 5439), downloadInfo.getTotalBytes());
            json.put(decodeString(256, 271, 3028), downloadInfo.getNetworkQuality());
            // Current network quality from the global monitor, stored next to the per-download
            // quality recorded above.
            NetworkQuality networkQuality = NetworkQualityMonitor.getInstance().getQuality();
            json.put(decodeString(271, 294, 9592), networkQuality.name());
            // Booleans are written as 1/0 throughout this block so the payload carries numbers
            // rather than JSON booleans.
            json.put(decodeString(294, 303, 6194), downloadInfo.isOnlyWifi() ? 1 : 0);
            json.put(decodeString(303, 321, 9384), downloadInfo.isNeedHttpsToHttpRetry() ? 1 : 0);
            json.put(decodeString(321, 345, 3653), downloadInfo.isHttpsToHttpRetryUsed() ? 1 : 0);
            json.put(decodeString(345, 356, 3401), downloadInfo.getChunkCount());
            json.put(decodeString(356, 367, 3867), downloadInfo.getRetryCount());
            json.put(decodeString(367, 381, 3672), downloadInfo.getCurRetryTime());
            json.put(decodeString(381, 397, 5469), downloadInfo.isNeedRetryDelay() ? 1 : 0);
            json.put(decodeString(397, 412, 9444), downloadInfo.isBackUpUrlUsed() ? 1 : 0);
            // An empty string stands in for a null exception text, because JSONObject.put with a
            // null value removes the key instead of storing it.
            json.put(decodeString(412, 437, 6928), downloadInfo.getHeadConnectionException() != null ? downloadInfo.getHeadConnectionException() : "");
            json.put(decodeString(437, 461, 4034), downloadInfo.isNeedIndependentProcess() ? 1 : 0);
            json.put(decodeString(461, 478, 8838), downloadInfo.getTotalRetryCount());
            json.put(decodeString(478, 501, 2328), downloadInfo.getCurRetryTimeInTotal());
            json.put(decodeString(501, 519, 8140), downloadInfo.getRealDownloadTime());
            json.put(decodeString(519, 535, 7674), downloadInfo.getFirstSpeedTime());
            json.put(decodeString(535, 551, 9032), downloadInfo.getAllConnectTime());
            json.put(decodeString(551, 572, 2808), downloadInfo.getDownloadPrepareTime());
            // Total elapsed time is the sum of download, connect and prepare times; for example
            // 5000 + 300 + 200 gives 5500 ms.
            json.put(decodeString(572, 585, 9408), downloadInfo.getRealDownloadTime() + downloadInfo.getAllConnectTime() + downloadInfo.getDownloadPrepareTime());
            json.put(decodeString(585, 611, 6678), downloadInfo.isChunkDowngradeRetryUsed() ? 1 : 0);
            json.put(decodeString(611, 637, 5440), downloadInfo.isNeedChunkDowngradeRetry() ? 1 : 0);
            json.put(decodeString(637, 656, 4777), downloadInfo.getFailedResumeCount());
            int preconnectLevel = downloadInfo.getPreconnectLevel();
            json.put(decodeString(656, 672, 8282), preconnectLevel);
            json.put(decodeString(672, 675, 4775), downloadInfo.getMd5());
            json.put(decodeString(675, 693, 7649), downloadInfo.getExpectFileLength());
            json.put(decodeString(693, 713, 1767), downloadInfo.getRetryScheduleCount());
            json.put(decodeString(713, 726, 499), downloadInfo.isRwConcurrent() ? 1 : 0);
            // Converts bytes to MiB and milliseconds to seconds so that the ratio below is MiB/s.
            // For example, 20971520 bytes in 4000 ms gives 20.0 / 4.0 = 5.0.
            double curBytes = ((double) downloadInfo.getCurBytes()) / 1048576.0;
            double realDownloadTime = ((double) downloadInfo.getRealDownloadTime()) / 1000.0;
            // Both values must be positive, which avoids a division by zero and keeps negative or
            // empty measurements out of the speed field.
            if (curBytes > 0.0d && realDownloadTime > 0.0d) {
                double speed = curBytes / realDownloadTime;
                // Inner try so that a failed put of the speed still lets the debug log and the
                // remaining fields run.
                try {
                    json.put(decodeString(726, 740, 8424), speed);
                } catch (Exception e) {
                }
                DownloadLogger.debug(TAG, decodeString(740, 757, 7436) + speed + decodeString(757, 761, 2267));
            }
            // The foreground-service query gets its own try; any exception is printed and filling
            // continues with the next fields.
            try {
                json.put(decodeString(761, 791, 5275), Downloader.getInstance(AdDownloadGlobals.getContext()).isDownloadServiceForeground(downloadInfo.getId()) ? 1 : 0);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The backup URL count and the current backup index are written only when a backup
            // list exists.
            if (downloadInfo.getBackUpUrls() != null) {
                json.put(decodeString(791, 807, 1680), downloadInfo.getBackUpUrls().size());
                json.put(decodeString(807, 827, 7212), downloadInfo.getCurBackUpUrlIndex());
            }
            json.put(decodeString(827, 852, 8741), DownloadCache.getInstance().getCount(downloadInfo.getUrl()));
            json.put(decodeString(852, 861, 4473), downloadInfo.getMimeType());
            // Connectivity is coded 1 for connected and 2 for not connected, not 1/0.
            json.put(decodeString(861, 878, 2027), com.ss.android.socialbase.downloader.utils.DownloadUtils.isNetworkConnected(AdDownloadGlobals.getContext()) ? 1 : 2);
            json.put(decodeString(878, 889, 5274), downloadInfo.getHttpStatusCode());
            // Appends storage fields. fillNetworkStats has its own settings switch, so these may
            // be absent even when the fields above are present.
            fillNetworkStats(json, downloadInfo);
            return json;
        } catch (Throwable th) {
            th.printStackTrace();
            return json;
        }
    }

    /**
     * Returns the first entry in list order whose package name equals packageName, or whose
     * archive file at the target path matches it. A null or empty list, or an empty name, gives
     * null. Null entries are skipped.
     */
    private static DownloadInfo findDownloadInfo(List<DownloadInfo> list, String packageName) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(packageName)) {
            return null;
        }
        for (DownloadInfo info : list) {
            if (info != null) {
                if (packageName.equals(info.getPackageName())) {
                    return info;
                }
                // Fallback for entries whose recorded package name differs from the name in the
                // downloaded archive; it inspects the file at the target path.
                if (AppUtils.isArchiveMatchingPackage(AdDownloadGlobals.getContext(), info.getTargetFilePath(), packageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Queues an ExpiredCleanTask at most once per 120000 ms window. For example, a previous
     * schedule at 900000 and a call at 1000000 differ by 100000, so the call is ignored. The mode
     * is forwarded to cleanExpiredModels, where it is used as the install type of reported events.
     */
    @Override
    public void scheduleModelCheck(int mode) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastRefreshTime >= 120000L) {
            // The first ever schedule waits 8000 ms because lastRefreshTime is still 0; later
            // schedules wait 2000 ms.
            DownloadThreadManager.getInstance().scheduleDelayed(new ExpiredCleanTask(mode), this.lastRefreshTime > 0L ? 2000L : 8000L);
            // The timestamp is taken when the task is queued, not when it runs, so the throttle
            // window starts here.
            this.lastRefreshTime = currentTimeMillis;
        }
    }

    /**
     * Runs once a download completes; it is synchronized on the class, so concurrent completions
     * are handled one at a time. Null inputs are only reported as errors. Only mode 1 models are
     * processed, and they are switched to mode 2 with a fresh create time and the resolved package
     * name. After that the model is persisted, the finish event is reported and the
     * MIME-type-specific follow-ups run.
     */
    @WorkerThread
    public static synchronized void handleDownloadFinished(DownloadInfo downloadInfo, DownloadAdInfo downloadAdInfo) {
        if (downloadInfo == null) {
            AdErrorLogger.getInstance().reportError(decodeString(889, 915, 4024));
        } else if (downloadAdInfo == null) {
            AdErrorLogger.getInstance().reportError(decodeString(915, 948, 6412));
        } else if (downloadAdInfo.getMode() == 1) {
            DownloadActionHandler.getInstance().scheduleWifiNoticeConfigured(downloadAdInfo);
            // May differ from the recorded package name when the archive itself declares another
            // one; resolvePackageName reports such a mismatch.
            String resolvedPackageName = resolvePackageName(downloadInfo, downloadAdInfo);
            AdDownloadCache.getInstance().updatePackageName(downloadInfo.getUrl(), resolvedPackageName);
            // Other cached ad models for the same URL are retargeted to the resolved package. The
            // current model is added to that map after it is mutated below, so saveAll persists it
            // with mode 2 and the new package name.
            Map<Long, DownloadAdInfo> retargetByUrl = AdDownloadCache.getInstance().retargetByUrl(downloadInfo.getUrl(), resolvedPackageName);
            // Resetting the create time restarts the expiry clock that cleanExpiredModels applies
            // to mode 2 models (default 168 hours).
            downloadAdInfo.setCreateTime(System.currentTimeMillis());
            downloadAdInfo.setMode(2);
            downloadAdInfo.setPackageName(resolvedPackageName);
            retargetByUrl.put(Long.valueOf(downloadAdInfo.getAdId()), downloadAdInfo);
            AdEventDispatcher.getInstance().saveAll(retargetByUrl.values());
            reportDownloadFinished(downloadAdInfo);
            DownloadFailureHandler.getInstance().notifyProgress(downloadInfo, resolvedPackageName);
            // Only downloads whose MIME type equals this fixed value get install polling, MD5
            // saving, the guide entry and the recorder call.
            if (decodeString(948, 987, 817).equals(downloadInfo.getMimeType())) {
                // Polling starts before the MD5 is saved. The first install check runs only after
                // 20 s, while saveFileMd5 hashes the file on another pool.
                getInstance().scheduleRetry(downloadAdInfo);
                getInstance().saveFileMd5(downloadInfo, downloadAdInfo);
                // The back-dialog entry is registered only when the ad enables it; it carries what
                // the install guide later needs to show the downloaded file.
                if (downloadAdInfo.isEnableBackDialog()) {
                    InstallGuideManager.getInstance().addOrUpdateEntry(downloadInfo.getId(), downloadAdInfo.getAdId(), downloadAdInfo.getExtraValue(), resolvedPackageName, downloadInfo.getTitle(), downloadAdInfo.getLogExtra(), downloadInfo.getTargetFilePath());
                }
                AdDownloadRecorder.record(downloadInfo, downloadAdInfo.getAdId(), downloadAdInfo.getLogExtra(), resolvedPackageName);
            }
        }
    }

    /**
     * Schedules processCachedEvent for the ad after a configured delay, default 900000 ms. A
     * negative setting disables it. Other values are raised to at least 300000 ms, so 60000
     * becomes 300000 and the default 900000 is kept.
     */
    public void scheduleDelayedHandle(final long adId, int downloadId) {
        long delay = DownloadSettings.getById(downloadId).getLong(decodeString(1649, 1687, 640), 900000L);
        if (delay < 0L) {
            return;
        }
        long max = Math.max(delay, 300000L);
        // The runnable goes through getInstance() rather than this, which resolves to the same
        // singleton.
        DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadActionTracker.getInstance().processCachedEvent(adId);
            }
        }, max);
    }

    /**
     * Looks for an installed app that the ad led to but that was never reported through
     * onAppInstalled. It first tries an exact InstalledAppCache match with its index, then a newer
     * entry. The matched entry is removed so it is reported once, and any Throwable is sent to
     * AdErrorLogger.
     */
    public void processCachedEvent(long adId) {
        try {
            DownloadAdInfo adModel = AdDownloadCache.getInstance().getAdModel(adId);
            // Skipped when the model is gone, already seen as installed, or already handled by
            // reportInstallResult.
            if (adModel != null && !AppUtils.isAdInstalled(adModel) && !adModel.complianceChecked.get()) {
                Pair<InstalledAppCache.PackageEntry, Integer> matchInstalledApp = InstalledAppCache.getInstance().matchInstalledApp(adModel);
                InstalledAppCache.PackageEntry packageEntry;
                int matchIndex;
                // With an exact match, the pair's second value is the match index; the fallback
                // path marks the index as -1 to choose the other event below.
                if (matchInstalledApp != null) {
                    packageEntry = matchInstalledApp.first;
                    matchIndex = matchInstalledApp.second.intValue();
                } else {
                    packageEntry = InstalledAppCache.getInstance().findNewerEntry(adModel);
                    matchIndex = -1;
                }
                if (packageEntry != null) {
                    // The entry is removed before the event is sent, so a later call for another
                    // ad cannot report the same package again.
                    InstalledAppCache.getInstance().removeEntry(packageEntry.packageName);
                    JSONObject json = new JSONObject();
                    json.put(decodeString(1531, 1549, 5727), packageEntry.appLabel);
                    json.put(decodeString(1549, 1567, 6353), packageEntry.packageName);
                    // Only the exact-match event carries the index and the app info list; the
                    // fallback event carries only the label and the package name.
                    if (matchIndex != -1) {
                        json.put(decodeString(1567, 1577, 6664), matchIndex);
                        EventExtras.putAppInfoList(json, adModel.getPosition());
                        AdEventReporter.getInstance().sendEventWithJson(decodeString(1577, 1598, 390), json, adModel);
                    } else {
                        AdEventReporter.getInstance().sendEventWithJson(decodeString(1624, 1649, 4423), json, adModel);
                    }
                }
            }
        } catch (Throwable th) {
            AdErrorLogger.getInstance().reportException(th, decodeString(1598, 1624, 7293));
        }
    }

    /**
     * Reports storage numbers for a download under a label event. The first value and the
     * differences are written in MiB, while thirdBytes and the two times are written as given. For
     * example, firstBytes 104857600 and secondBytes 157286400 give 100.0 and 50.0.
     */
    public void reportStorageStats(DownloadInfo downloadInfo, long firstBytes, long secondBytes, long thirdBytes, long stageTime, long totalTime, boolean flag) {
        DownloadAdInfo adInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        // Without a cached ad model there is nothing to attach the event to, so only an error is
        // logged.
        if (adInfo == null) {
            AdErrorLogger.getInstance().reportError(decodeString(1687, 1726, 7033));
        } else {
            try {
                JSONObject json = new JSONObject();
                json.putOpt(decodeString(1726, 1738, 3111), firstBytes / 1048576.0);
                json.putOpt(decodeString(1738, 1751, 7121), (secondBytes - firstBytes) / 1048576.0);
                json.putOpt(decodeString(1751, 1769, 141), stageTime);
                json.putOpt(decodeString(1769, 1790, 8313), flag ? 1 : 0);
                json.putOpt(decodeString(1790, 1803, 7080), thirdBytes);
                json.putOpt(decodeString(1803, 1822, 7500), (thirdBytes - secondBytes) / 1048576.0);
                json.putOpt(decodeString(1822, 1838, 8095), totalTime);
                EventExtras.putDownloadState(downloadInfo, json);
                AdEventReporter.getInstance().sendLabelEvent(decodeString(1838, 1845, 4578), json, adInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a package-installed signal; it must run off the main thread and is serialized on the
     * instance. Packages with no ad model are only remembered for processCachedEvent. For an ad
     * model whose complianceChecked is still false, it runs the install-guide check and the
     * install notice, reports the install, then refreshes the notification for the matching
     * download, notifies DownloadFailureHandler and deletes the downloaded file.
     */
    @WorkerThread
    public void onAppInstalled(String packageName) {
        synchronized (this) {
            if (!TextUtils.isEmpty(packageName)) {
                if (AppUtils.isMainThread()) {
                    // Throws on the main thread, because the work below queries the package
                    // manager, reads files and may block.
                    throw new RuntimeException(decodeString(1950, 1984, 4481));
                }
                DownloadAdInfo adInfo = AdDownloadCache.getInstance().findByPackageName(packageName);
                if (adInfo == null) {
                    // Remembered so that processCachedEvent can later match the package against an
                    // ad.
                    InstalledAppCache.getInstance().addPackage(packageName);
                } else {
                    // The launcher is looked up by download URL and is told about the install even
                    // when complianceChecked is already set.
                    DownloadLauncher adHandler = DownloadFailureHandler.getInstance().getAdHandler(adInfo.getDownloadUrl());
                    if (adHandler != null) {
                        adHandler.notifyInstalled();
                    }
                    // reportInstallResult below flips complianceChecked with compareAndSet when
                    // the ad is seen as installed. After that, repeated signals for the same
                    // package skip this whole block.
                    if (!adInfo.complianceChecked.get()) {
                        // When this per-position setting is 1, the download notification is
                        // removed as soon as the install is seen.
                        if (DownloadSettings.getById(adInfo.getPosition()).getIntValue(decodeString(1984, 2002, 5056)) == 1) {
                            DownloadNotificationManager.getInstance().removeNotification(adInfo.getPosition());
                        }
                        GuideCheckDispatcher guideCheckDispatcher = new GuideCheckDispatcher();
                        // Check mode for the dispatcher, read from the ad's own settings with 0 as
                        // default.
                        int checkSetting = AdInfoUtils.getSettings(adInfo).getInt(decodeString(2002, 2035, 3782), 0);
                        // Final copies captured by the anonymous callback below.
                        final DownloadAdInfo downloadAdInfo = adInfo;
                        final String installedPackage = packageName;
                        // The callback may run later, after this method has returned and released
                        // the lock.
                        guideCheckDispatcher.checkThenNotify(adInfo, new CheckCallback() {
                            // Character codes for the debug message built by this callback's
                            // decodeString.
                            private final short[] ENCODED_TABLE = {4919, 4902, 4902, 4884, 4919, 4917, 4925, 4880, 4921, 4900,
                                    4915, 4913, 4900, 4921, 4899, 4920, 4914, 4987, 4968};

                            // On success, the delegate launch needs retry enabled and progress 4.
                            // If auto-install is enabled, handleAdClick must also return false;
                            // when it returns true, no launch happens. On failure, handleAdClick
                            // is always tried, and the delegate launches only when it returns
                            // false and progress is 4.
                            @Override
                            public void onCheck(boolean success) {
                                DownloadLogger.debug(DownloadActionTracker.TAG, decodeString(0, 19, 4950) + success);
                                if (success) {
                                    // The ternary only calls handleAdClick when auto-install is
                                    // enabled; otherwise that part is treated as true.
                                    if ((InstallGuideChecker.isAutoInstallEnabled(downloadAdInfo) ? !AdInstallLauncher.handleAdClick(installedPackage, downloadAdInfo) : true)
                                            && InstallGuideChecker.isRetryEnabled(downloadAdInfo) && downloadAdInfo.getProgress() == 4) {
                                        InstallGuideManager.getInstance().tryLaunchDelegate(downloadAdInfo);
                                    }
                                } else if (!AdInstallLauncher.handleAdClick(installedPackage, downloadAdInfo) && downloadAdInfo.getProgress() == 4) {
                                    InstallGuideManager.getInstance().tryLaunchDelegate(downloadAdInfo);
                                }
                            }

                            // Decodes a string from this callback's XOR-encoded table.
                            private String decodeString(int start, int end, int key) {
                                // The end index is exclusive, so the result has end - start
                                // characters.
                                char[] chars = new char[(end - start)];
                                for (int index = 0; index < end - start; index++) {
                                    chars[index] = (char) (ENCODED_TABLE[start + index] ^ key);
                                }
                                return new String(chars);
                            }
                        }, checkSetting);
                        // Scheduled whatever outcome the guide check later has.
                        DownloadActionHandler.getInstance().scheduleInstallNoticeConfigured(adInfo);
                        // Sends the install event and sets complianceChecked, which guards this
                        // block on later calls.
                        reportInstallResult(packageName, adInfo);
                        InstallGuideManager.getInstance().resetPendingPackage(packageName);
                        // Searches only successful downloads of the fixed MIME type that
                        // handleDownloadFinished also checks, and takes the first that matches the
                        // package by name or by archive.
                        DownloadInfo downloadInfo = findDownloadInfo(Downloader.getInstance(AdDownloadGlobals.getContext()).getSuccessedDownloadInfosWithMimeType(decodeString(2035, 2074, 1395)), packageName);
                        if (downloadInfo != null) {
                            // The notification is refreshed unless this per-download setting
                            // equals 1.
                            if (DownloadSettings.getById(downloadInfo.getId()).getIntValue(decodeString(2074, 2094, 6195)) != 1) {
                                DownloadNotificationManager.getInstance().refreshNotification(downloadInfo.getId());
                            }
                            DownloadFailureHandler.getInstance().notifyStart(downloadInfo, packageName);
                            // The downloaded file is deleted after the failure handler has been
                            // notified, because that call still receives the DownloadInfo.
                            DownloadCache.deleteFileByInfo(downloadInfo);
                        } else {
                            // The failure handler is still notified with a null DownloadInfo when
                            // no matching download remains.
                            DownloadFailureHandler.getInstance().notifyStart(null, packageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the package name declared inside the downloaded file at savePath/name. When it is
     * non-empty and differs from the recorded name, a mismatch event is sent and the archive's
     * name is returned. In every other case, including a missing or unreadable file, the recorded
     * name is returned; for example, recorded "a" and archive "b" give an event and "b".
     */
    public static String resolvePackageName(@NonNull DownloadInfo downloadInfo, @NonNull DownloadAdInfo downloadAdInfo) {
        String packageName = null;
        File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());
        if (file.exists()) {
            try {
                // The flags come from DownloadUtils; any exception from the archive parse is
                // printed and leaves packageName null.
                PackageInfo packageArchiveInfo = AdDownloadGlobals.getContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), DownloadUtils.getPackageManagerFlags());
                if (packageArchiveInfo != null) {
                    packageName = packageArchiveInfo.packageName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null or empty archive name falls to the else branch, so the recorded name is used.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(downloadInfo.getPackageName())) {
            JSONObject json = new JSONObject();
            try {
                json.put(decodeString(1327, 1344, 460), packageName);
                json.put(decodeString(1344, 1362, 8044), downloadInfo.getPackageName());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // The event is sent even if building the JSON failed partway; it then carries whatever
            // fields were added.
            AdEventReporter.getInstance().sendEvent(decodeString(1362, 1372, 5639), decodeString(1372, 1390, 3575), json, downloadAdInfo);
        } else {
            packageName = downloadInfo.getPackageName();
        }
        return packageName;
    }

    /**
     * Sends the install event at most once per model. The model must be seen as installed, and
     * only the thread whose compareAndSet flips complianceChecked from false to true proceeds. The
     * install type is 4 when progress is 4 and 3 otherwise.
     */
    public void reportInstallResult(String packageName, DownloadAdInfo downloadAdInfo) {
        if (downloadAdInfo != null && AppUtils.isAdInstalled(downloadAdInfo) && downloadAdInfo.complianceChecked.compareAndSet(false, true)) {
            JSONObject installEvent = buildInstallEvent(downloadAdInfo, packageName, downloadAdInfo.getProgress() != 4 ? 3 : 4);
            AdEventReporter.getInstance().sendEvent(downloadAdInfo.getClickButtonTag(), decodeString(2094, 2108, 4391), installEvent, downloadAdInfo);
            // Persists the flipped flag, so the once-only rule also holds after the cache is
            // reloaded from the store.
            AdEventDispatcher.getInstance().save(downloadAdInfo);
        }
    }

    /**
     * Delayed check that runs when an install started by startInstallMonitor has not completed. It
     * sends an event with a result code and storage figures. When it reports, it schedules
     * processCachedEvent for the same ad.
     */
    private static class InstallCheckTask implements Runnable {
        /**
         * Character codes for the settings keys, JSON keys and event label decoded by this task's
         * decodeString.
         */
        private static short[] ENCODED_TABLE = {6494, 6489, 6468, 6467, 6486, 6491, 6491, 6504, 6481, 6486, 6494, 6491, 6482, 6483,
                6504, 6484, 6495, 6482, 6484, 6492, 6504, 6467, 6467, 6490, 6483, 6402, 4404, 4404, 4397, 4388, 4469,
                4383, 4403, 4404, 4385, 4404, 4405, 4403, 7460, 7459, 7486, 7481, 7468, 7457, 7457, 7442, 7467, 7468,
                7460, 7457, 7464, 7465, 7442, 7470, 7461, 7464, 7470, 7462, 7442, 7486, 7460, 7466, 7459, 7468, 7481,
                7480, 7487, 7464, 5581, 5578, 5591, 5584, 5573, 5576, 5576, 5627, 5584, 5581, 5577, 5569, 6606, 6601,
                6612, 6611, 6598, 6603, 6603, 6648, 6598, 6592, 6598, 6606, 6601, 9266, 9269, 9277, 9272, 9227, 9255,
                9248, 9269, 9248, 9249, 9255, 5709, 5722, 5709, 5701, 5696, 5709, 5710, 5696, 5705, 5747, 5727, 5724,
                5709, 5711, 5705, 2190, 2197, 2190, 2203, 2198, 2213, 2185, 2186, 2203, 2201, 2207, 8685, 8700, 8702,
                8694, 8700, 8698, 8696, 8642, 8686, 8692, 8679, 8696, 2237, 2238, 2223, 2221, 2219, 2193, 2219, 2208,
                2209, 2235, 2217, 2214, 4456, 4479, 4456, 4448, 4453, 4456, 4459, 4453, 4460, 4438, 4474, 4473, 4456,
                4458, 4460, 4438, 4475, 4456, 4477, 4448, 4454, 8623, 8634, 8621, 8626, 8630, 8620, 8620, 8630, 8624,
                8625, 8576, 8618, 8625, 8628, 8625, 8624, 8616, 8625, 8576, 8620, 8624, 8618, 8621, 8636, 8634, 8576,
                8630, 8625, 8620, 8619, 8638, 8627, 8627, 7342, 7348, 7320, 7346, 7351, 7331, 7334, 7347, 7330, 7320,
                7331, 7336, 7344, 7337, 7339, 7336, 7334, 7331, 694, 689, 684, 683, 702, 691, 691, 640, 697, 702, 694,
                691, 698, 699};
        /**
         * Set by markCompleted when cancelPendingTask runs, for example on going to background. It
         * stays 0 otherwise, and computeResultCode compares it with startTime.
         */
        private long completeTime;
        /**
         * Receives the ad id from startInstallMonitor and is used as the key for
         * AdDownloadCache.getAdModel.
         */
        private long downloadId;
        /**
         * Download id that run() passes to scheduleDelayedHandle for its settings lookup.
         */
        private int infoId;
        /**
         * Millis when startInstallMonitor created this task, equal to the duration stamp it wrote
         * on the model.
         */
        private long startTime;
        /**
         * Starts as the code the caller passed. checkAndReport overwrites it with the computed
         * code, and computeResultCode keeps a non-2000 caller code unchanged.
         */
        private int checkResult;

        /**
         * Returns false, with no event, when the model is missing, already installed or already
         * handled, or when its download record is gone. Otherwise it computes the result code,
         * sends one event and returns true.
         */
        boolean checkAndReport() {
            DownloadAdInfo adModel = AdDownloadCache.getInstance().getAdModel(this.downloadId);
            if (adModel == null || AppUtils.isAdInstalled(adModel) || adModel.complianceChecked.get()) {
                return false;
            }
            DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(adModel.getPosition());
            if (downloadInfo == null) {
                return false;
            }
            // Free bytes of the data directory recorded by startInstallMonitor, or -1 when that
            // was not available.
            long openTime = adModel.getOpenTime();
            long storageTotalBytes = AppUtils.getStorageTotalBytes(Environment.getDataDirectory());
            // Required reserve is the smaller of 524288000 bytes (500 MiB) and a tenth of total
            // storage. A 2147483648-byte device gives 214748364, while any device over 5 GiB gives
            // 524288000.
            long min = Math.min(524288000L, storageTotalBytes / 10L);
            long totalBytes = downloadInfo.getTotalBytes();
            boolean enoughSpace = true;
            // Space is short when free bytes are below reserve + 2.5 × package size. For example,
            // 629145600 free with a 104857600 package gives 524288000 + 262144000 = 786432000,
            // which is short. A -1 for either value skips the test.
            if (openTime > -1L && totalBytes > -1L && openTime < min + totalBytes * 2.5) {
                enoughSpace = false;
            }
            // Whether the app currently may install packages; it selects 2003 or 2004 and is
            // reported as 1 or 2.
            boolean canInstall = InstallHelper.canInstall(AdDownloadGlobals.getContext());
            JSONObject json = new JSONObject();
            // Stored in the field, so a later run of the same task would keep this code rather
            // than recompute from 2000.
            this.checkResult = computeResultCode(enoughSpace, adModel, downloadInfo, canInstall, json);
            try {
                json.putOpt(decodeString(93, 104, 9300), Integer.valueOf(this.checkResult));
                // Byte values are divided by 1048576 with long division, so fractions of a MiB are
                // truncated.
                json.putOpt(decodeString(104, 119, 5676), Long.valueOf(openTime / 1048576L));
                json.putOpt(decodeString(119, 130, 2298), Long.valueOf(storageTotalBytes / 1048576L));
                if (totalBytes > 0L) {
                    json.putOpt(decodeString(130, 142, 8605), Long.valueOf(totalBytes / 1048576L));
                }
                json.putOpt(decodeString(142, 154, 2254), Integer.valueOf(enoughSpace ? 1 : 2));
                // The free-to-size ratio is written only when both values are positive, which
                // avoids dividing by zero.
                if (openTime > 0L && totalBytes > 0L) {
                    json.put(decodeString(154, 175, 4361), ((double) openTime) / ((double) totalBytes));
                }
                // 1 means installs are allowed, 2 means not.
                json.putOpt(decodeString(175, 208, 8671), Integer.valueOf(!canInstall ? 2 : 1));
                json.put(decodeString(208, 226, 7367), adModel.isAutoOpen() ? 1 : 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even if some puts above failed, since those failures are only printed.
            AdEventReporter.getInstance().sendEventWithJson(decodeString(226, 240, 735), json, adModel);
            return true;
        }

        /**
         * Starts at 2000. If the MD5 switch is on (default 1), it records the MD5 status and
         * returns 2005 when isNetworkStatusOk rejects it. A caller code other than 2000 is kept.
         * Otherwise it returns 2006 on a signature mismatch with an installed copy, 2002 when
         * space is short, and 2003 or 2004 when the task was marked completed after it started.
         */
        private int computeResultCode(boolean enoughSpace, DownloadAdInfo downloadAdInfo, DownloadInfo downloadInfo, boolean canInstall, JSONObject json) {
            int resultCode = 2000;
            DownloadSettings settings = DownloadSettings.getById(downloadInfo.getId());
            // Checked first, so an MD5 failure yields 2005 even when the caller already passed
            // another code.
            if (settings.getInt(decodeString(0, 26, 6455), 1) == 1) {
                int checkMd5Status = downloadInfo.checkMd5Status();
                try {
                    json.put(decodeString(26, 38, 4416), checkMd5Status);
                } catch (Throwable th) {
                }
                if (!com.ss.android.socialbase.downloader.utils.DownloadUtils.isNetworkStatusOk(checkMd5Status)) {
                    return 2005;
                }
            }
            // A non-2000 code passed to startInstallMonitor wins over space and timing checks.
            if (this.checkResult != 2000) {
                resultCode = this.checkResult;
            } else {
                // The signatures are compared only when the switch (default 1) is on and a package
                // with the ad's name is already installed; a mismatch returns 2006.
                if (settings.getInt(decodeString(38, 68, 7501), 1) == 1 && AppUtils.isPackageInstalled(AdDownloadGlobals.getContext(), downloadAdInfo.getPackageName())) {
                    Signature[] installedSignatures = AppUtils.getInstalledSignatures(AdDownloadGlobals.getContext(), downloadAdInfo.getPackageName());
                    if (!AppUtils.signaturesMatch(AppUtils.getArchiveSignatures(AdDownloadGlobals.getContext(), downloadInfo.getTargetFilePath()), installedSignatures)) {
                        return 2006;
                    }
                }
                // Short space takes priority over the completed-task codes.
                if (!enoughSpace) {
                    resultCode = 2002;
                } else if (this.completeTime > this.startTime) {
                    try {
                        json.put(decodeString(68, 80, 5540), this.completeTime - this.startTime);
                        json.put(decodeString(80, 93, 6567), downloadAdInfo.getDuration() > this.startTime ? 1 : 0);
                    } catch (Throwable th2) {
                    }
                    // 2003 means installs are not allowed and 2004 means they are; if the task was
                    // never marked completed, 2000 stays.
                    resultCode = !canInstall ? 2003 : 2004;
                }
            }
            return resultCode;
        }

        /**
         * A report leads to a second check after the scheduleDelayedHandle delay; any Throwable is
         * printed and ends the task.
         */
        @Override
        public void run() {
            try {
                if (checkAndReport()) {
                    DownloadActionTracker.getInstance().scheduleDelayedHandle(this.downloadId, this.infoId);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        /**
         * Private, so tasks are only created by startInstallMonitor.
         */
        private InstallCheckTask(long downloadId, int infoId, long startTime, int checkResult) {
            this.downloadId = downloadId;
            this.infoId = infoId;
            this.startTime = startTime;
            this.checkResult = checkResult;
        }

        /**
         * Does not stop the scheduled run; it only changes the result code that run later
         * computes.
         */
        private void markCompleted() {
            this.completeTime = System.currentTimeMillis();
        }

        // Decodes a string from this task's XOR-encoded table.
        private static String decodeString(int start, int end, int key) {
            // The end index is exclusive; the result has end - start characters.
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED_TABLE[start + index] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Blocks the calling thread, checking whether the ad's package is installed every 20 s up to
     * 15 times. With the initial sleep that is 15 sleeps, or 300000 ms, before it gives up. On the
     * first positive check it hands off to onAppInstalled and returns.
     */
    @WorkerThread
    private void pollInstallState(DownloadAdInfo downloadAdInfo) {
        int remaining = 15;
        // The first check comes only after 20 s, giving the installer time to start.
        SystemClock.sleep(20000L);
        while (remaining > 0) {
            if (AppUtils.isAdInstalled(downloadAdInfo)) {
                onAppInstalled(downloadAdInfo.getPackageName());
                return;
            }
            remaining--;
            // No sleep follows the last check, so the loop ends right after the fifteenth one.
            if (remaining != 0) {
                SystemClock.sleep(20000L);
            } else {
                return;
            }
        }
    }

    /**
     * Builds and sends the download-finished event for a model, using the download record found by
     * the model's position. The open tag is read, cleared and saved before the event is built, so
     * each tag is sent with one finish event only.
     */
    private static void reportDownloadFinished(DownloadAdInfo downloadAdInfo) {
        if (downloadAdInfo != null) {
            // A null or empty tag is normalized to an empty string.
            String openTag = TextUtils.isEmpty(downloadAdInfo.getOpenTag()) ? "" : downloadAdInfo.getOpenTag();
            DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadAdInfo.getPosition());
            downloadAdInfo.setOpenTag("");
            AdEventDispatcher.getInstance().save(downloadAdInfo);
            // Starts from the full download metrics; the finish-specific fields are added on top.
            JSONObject json = fillDownloadInfo(new JSONObject(), downloadInfo);
            try {
                json.putOpt(decodeString(1156, 1169, 4282), openTag);
                json.putOpt(decodeString(1169, 1193, 3640), downloadInfo.isDownloadFromReserveWifi() ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The model found by download info may differ from the argument. The block below reads
            // status and flags from that one, and a Throwable there, such as from a null result,
            // is only printed.
            DownloadAdInfo cachedAdInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
            EventExtras.putAppInfoList(json, downloadInfo.getId());
            try {
                json.put(decodeString(1193, 1214, 6033), cachedAdInfo.getStatus());
                json.put(decodeString(1214, 1235, 407), NotificationPermissionDialog.isNotificationEnabled() ? 1 : 2);
                // Size drift is written only when both lengths are positive; for example 10000000
                // expected and 9990000 total give 10000.
                if (downloadInfo.getExpectFileLength() > 0L && downloadInfo.getTotalBytes() > 0L) {
                    json.put(decodeString(1235, 1250, 2748), downloadInfo.getExpectFileLength() - downloadInfo.getTotalBytes());
                }
                json.put(decodeString(1250, 1262, 2251), downloadInfo.getTTMd5CheckStatus());
                // 1 when complianceShown is set and 2 otherwise.
                json.put(decodeString(1262, 1294, 7751), !cachedAdInfo.complianceShown.get() ? 2 : 1);
                json.put(decodeString(1294, 1312, 1886), cachedAdInfo.isAutoOpen() ? 1 : 2);
                EventExtras.putAdRecord(cachedAdInfo, json);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            AdEventReporter.getInstance().sendEventWithJson(decodeString(1312, 1327, 5949), json, downloadAdInfo);
        }
    }

    /**
     * Runs pollInstallState for a model on the async pool. During polling the model is marked
     * cached, which makes cleanExpiredModels skip it, and the finally clears the mark even if
     * polling throws.
     */
    private class DownloadRetryTask implements Runnable {
        private final DownloadAdInfo model;

        @Override
        public void run() {
            try {
                this.model.setCached(true);
                DownloadActionTracker.this.pollInstallState(this.model);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.model.setCached(false);
            }
        }

        public DownloadRetryTask(DownloadAdInfo downloadAdInfo) {
            this.model = downloadAdInfo;
        }
    }

    /**
     * Polls without blocking the caller; the poll can take up to 300 s of the pooled thread's
     * time.
     */
    public void scheduleRetry(DownloadAdInfo downloadAdInfo) {
        DownloadThreadManager.getInstance().postToAsyncPool(new DownloadRetryTask(downloadAdInfo));
    }

    /**
     * Reacts to an install attempt result for a download when both arguments are non-null. A
     * non-zero status removes one temp cache entry. When the settings array exists, it also builds
     * an install extra, reports it and caches it on the download.
     */
    @Override
    public void onInstallResult(DownloadInfo downloadInfo, AppInfo appInfo) {
        if (!(downloadInfo == null || appInfo == null)) {
            JSONArray jsonArray = DownloadSettings.getById(downloadInfo.getId()).getJsonArray(decodeString(1876, 1892, 5969));
            // Status 0 keeps the entry and any other status removes it.
            if (appInfo.status != 0) {
                downloadInfo.getTempCacheData().remove(decodeString(1892, 1898, 5544));
            }
            // Only the presence of the array is tested; its contents are not read here.
            if (jsonArray != null) {
                JSONObject installExtra = buildInstallExtra(downloadInfo, appInfo);
                if (installExtra != null) {
                    // Nothing is cached when buildInstallExtra returns null, which happens when no
                    // ad model exists for the download.
                    downloadInfo.getTempCacheData().put(decodeString(1898, 1909, 6527), installExtra);
                }
            }
        }
    }

    /**
     * When an install starts, it runs a foreground check if bit 2 of a per-download setting is
     * set. On failure, it launches a cached intent again and records whether one was there. Then
     * it sends a success or failure label event. On success it also calls the default download
     * callback with type 1.
     */
    @Override
    public void onInstallStarted(@Nullable final DownloadInfo downloadInfo, @Nullable String packageName) {
        if (downloadInfo == null) {
            AdErrorLogger.getInstance().reportError(decodeString(1909, 1921, 5703));
        } else if ((DownloadSettings.forDownload(downloadInfo).getIntValue(decodeString(1921, 1939, 7858)) & 2) != 0) {
            // May be null if nothing was cached. putJsonSafely is then handed that null object and
            // may add nothing.
            final JSONObject json = (JSONObject) downloadInfo.getTempCacheData().get(decodeString(1939, 1950, 2265));
            ForegroundCheckScheduler.getInstance().checkWithConfiguredDelay(new CheckCallback() {
                // Character codes for the temp cache keys, JSON key and event labels used by this
                // callback.
                private final short[] ENCODED_TABLE = {116, 115, 105, 120, 115, 105, 7814, 7809, 7835, 7818, 7809, 7835, 8077,
                        8078, 8076, 8068, 8090, 8095, 9139, 9140, 9129, 9134, 9147, 9142, 9142, 9151, 9128, 9093, 9150,
                        9151, 9142, 9147, 9123, 9093, 9129, 9135, 9145, 9145, 9151, 9129, 9129, 241, 242, 240, 248, 230,
                        227, 2301, 2298, 2279, 2272, 2293, 2296, 2296, 2289, 2278, 2251, 2288, 2289, 2296, 2293, 2285,
                        2251, 2290, 2293, 2301, 2296, 2289, 2288, 6066, 6075, 6131, 6077, 6066, 6055, 6074, 6053, 6070,
                        6046, 6076, 6071, 6070, 6079, 6126, 6077, 6054, 6079, 6079};

                @Override
                public void onCheck(boolean success) {
                    if (!success) {
                        // The cached intent is removed before it is started, so a second failure
                        // cannot launch it again.
                        Intent intent = (Intent) downloadInfo.getTempCacheData().get(decodeString(0, 6, 29));
                        if (intent != null) {
                            downloadInfo.getTempCacheData().remove(decodeString(6, 12, 7919));
                            DownloadUtils.startIntentActivity(AdDownloadGlobals.getContext(), intent);
                            AppUtils.putJsonSafely(json, decodeString(12, 18, 8175), Integer.valueOf(1));
                        } else {
                            AppUtils.putJsonSafely(json, decodeString(41, 47, 147), Integer.valueOf(2));
                        }
                    }
                    DownloadAdInfo adInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
                    if (adInfo != null) {
                        // The label depends on success; without a model, only a warning is logged,
                        // but the success callback still runs.
                        AdEventReporter.getInstance().sendLabelEvent(success ? decodeString(18, 41, 9178) : decodeString(47, 69, 2196), json, adInfo);
                    } else {
                        AdErrorLogger.getInstance().reportWarning(decodeString(69, 88, 6099));
                    }
                    if (success) {
                        // Only the context and the final type 1 are passed; the other arguments
                        // are null.
                        AdDownloadGlobals.getDefaultDownloadCallback().onDownload(AdDownloadGlobals.getContext(), null, null, null, null, 1);
                    }
                }

                // Decodes a string from this callback's XOR-encoded table.
                private String decodeString(int start, int end, int key) {
                    char[] chars = new char[(end - start)];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (ENCODED_TABLE[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    }

    /**
     * Reloads the ad model cache from its store, then cleans expired models on the outer instance.
     * A null map ends the task, and an empty map needs no scan.
     */
    @WorkerThread
    private class ExpiredCleanTask implements Runnable {
        /**
         * 5 when queued from onBackground and 6 from onForeground; cleanExpiredModels uses it as
         * the install type of events it sends.
         */
        private final int clearMode;

        @Override
        public void run() {
            try {
                AdDownloadCache.getInstance().loadFromStore();
                ConcurrentHashMap<Long, DownloadAdInfo> adModelMap = AdDownloadCache.getInstance().getAdModelMap();
                if (adModelMap == null) {
                    return;
                }
                if (!adModelMap.isEmpty()) {
                    DownloadActionTracker.this.cleanExpiredModels(adModelMap, this.clearMode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ExpiredCleanTask(int clearMode) {
            this.clearMode = clearMode;
        }
    }

    /**
     * Adds external free space and package size in MiB, and their ratio, to the given object,
     * returning it. Null inputs or a per-download switch of 0 (default 1) leave it unchanged. For
     * example, 2147483648 free and 104857600 total give 2048.0, 100.0 and 20.48.
     */
    public static JSONObject fillNetworkStats(JSONObject json, DownloadInfo downloadInfo) {
        if (json == null || downloadInfo == null) {
            return json;
        }
        if (DownloadSettings.getById(downloadInfo.getId()).getInt(decodeString(1094, 1112, 7078), 1) == 0) {
            return json;
        }
        try {
            long externalFreeBytes = AppUtils.getExternalFreeBytes(0L);
            json.put(decodeString(1112, 1127, 7144), ((double) externalFreeBytes) / 1048576.0d);
            long totalBytes = downloadInfo.getTotalBytes();
            json.put(decodeString(1127, 1135, 3517), ((double) totalBytes) / 1048576.0d);
            // The ratio needs both values positive, which avoids dividing by zero.
            if (externalFreeBytes > 0L && totalBytes > 0L) {
                json.put(decodeString(1135, 1156, 467), ((double) externalFreeBytes) / ((double) totalBytes));
            }
            return json;
        } catch (Throwable th) {
            th.printStackTrace();
            return json;
        }
    }

    /**
     * Builds the install event payload. It combines the install type and ad flags with download
     * metrics when a download record exists, the elapsed time since the install monitor started,
     * and an AppInfo cached as a string on the download. It ends with the install status and one
     * field derived from it. A Throwable stops building, and the partly filled object is returned.
     */
    private JSONObject buildInstallEvent(DownloadAdInfo downloadAdInfo, String packageName, int installType) {
        JSONObject json = new JSONObject();
        try {
            DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadAdInfo.getPosition());
            json.putOpt(decodeString(57, 62, 1690), Integer.valueOf(installType));
            EventExtras.putAppInfoList(json, downloadAdInfo.getPosition());
            EventExtras.putAdRecord(downloadAdInfo, json);
            json.put(decodeString(62, 80, 6321), downloadAdInfo.isAutoOpen() ? 1 : 2);
            // 1 when the model is pending and 2 otherwise.
            json.put(decodeString(80, 102, 8830), !downloadAdInfo.isPending() ? 2 : 1);
            // One of two single-character values, chosen by the ad's V3 event flag.
            json.putOpt(decodeString(102, 128, 7139), downloadAdInfo.isEnableV3Event() ? decodeString(128, 129, 4317) : decodeString(190, 191, 4853));
            if (downloadInfo != null) {
                fillDownloadInfo(json, downloadInfo);
                try {
                    json.put(decodeString(129, 151, 5451), downloadInfo.getUninstallResumeCount());
                    // getDuration is the millis stamp from startInstallMonitor, so this is the
                    // time from the install check's start until now.
                    if (downloadAdInfo.getDuration() > 0L) {
                        json.put(decodeString(151, 163, 7261), System.currentTimeMillis() - downloadAdInfo.getDuration());
                    }
                } catch (Throwable th) {
                }
                // The AppInfo is stored as a string; castToString yields null for other types, and
                // an empty or unparsable value is skipped.
                Object cachedValue = downloadInfo.getTempCacheData().get(decodeString(163, 173, 4841));
                String castToString = com.ss.android.socialbase.downloader.utils.DownloadUtils.castToString(cachedValue, null);
                if (!TextUtils.isEmpty(castToString)) {
                    AppInfo fromJson = AppInfo.fromJson(castToString);
                    if (fromJson != null) {
                        fromJson.writeTo(json);
                    }
                }
            }
            // Runs even without a download record; resolveInstallStatus then skips the file
            // fallback for the MD5.
            int installStatus = resolveInstallStatus(downloadAdInfo, downloadInfo, packageName, json);
            json.put(decodeString(173, 184, 4020), installStatus);
            // Status 3000 maps to 2, 3001 to 0, and every other status, including 3002, 3010 and
            // 3011, to 1.
            if (installStatus == 3000) {
                json.put(decodeString(184, 190, 1866), 2);
            } else if (installStatus == 3001) {
                json.put(decodeString(191, 197, 3556), 0);
            } else {
                json.put(decodeString(197, 203, 1653), 1);
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        return json;
    }

    /**
     * Compares the downloaded package with the installed one. Known, differing version codes give
     * 3011 when the installed one is newer and 3010 when it is older; for example, 5 downloaded
     * and 7 installed give 3011. Otherwise, with the MD5 switch on (default 1), a verify result of
     * 0 gives 3000 and 1 gives 3002. Every other case gives 3001.
     */
    private int resolveInstallStatus(DownloadAdInfo downloadAdInfo, DownloadInfo downloadInfo, String packageName, JSONObject json) {
        int apkVersionCode = DownloadUtils.getApkVersionCode(AdDownloadGlobals.getContext(), downloadInfo);
        int installedVersionCode = AppUtils.getInstalledVersionCode(AdDownloadGlobals.getContext(), packageName);
        int status;
        // Either version code being 0 or negative means unknown, so the MD5 path is used instead.
        if (apkVersionCode > 0 && installedVersionCode > 0 && apkVersionCode != installedVersionCode) {
            status = installedVersionCode > apkVersionCode ? 3011 : 3010;
        } else {
            if (DownloadSettings.getById(downloadAdInfo.getPosition()).getInt(decodeString(0, 26, 8949), 1) == 1) {
                // The MD5 that saveFileMd5 stored under the ad id when the download finished.
                String savedMd5 = AdDownloadGlobals.getContext().getSharedPreferences(decodeString(26, 45, 5159), 0).getString(String.valueOf(downloadAdInfo.getAdId()), null);
                // If no MD5 was stored, it is computed now from the downloaded file, as long as a
                // download record exists.
                if (TextUtils.isEmpty(savedMd5) && downloadInfo != null) {
                    savedMd5 = DownloadHookUtils.getFileMd5(downloadInfo.getTargetFilePath());
                }
                // The stored MD5 is checked against the installed package's source file; the
                // verify result is also written to the event.
                int verifyFileMd5 = DownloadHookUtils.verifyFileMd5(savedMd5, DownloadHookUtils.getApkSourcePath(packageName));
                try {
                    json.put(decodeString(45, 57, 6644), verifyFileMd5);
                } catch (Throwable th) {
                }
                if (verifyFileMd5 == 0) {
                    return 3000;
                }
                if (verifyFileMd5 == 1) {
                    return 3002;
                }
            }
            status = 3001;
        }
        return status;
    }

    /**
     * Decides whether a mode 1 model can expire. It returns -1 when the check is disabled, the
     * download record is gone or its status is -3 or -4. It returns 1 while the model is younger
     * than the limit (default 48 h), still downloading, or not reported by this call. It returns 0
     * when the stale-download event was sent before or is sent now.
     */
    private int checkStaleDownload(DownloadAdInfo downloadAdInfo) {
        int result = -1;
        double expireHours = DownloadSettings.getById(downloadAdInfo.getPosition()).getDouble(decodeString(1390, 1419, 9431), 48.0);
        // A limit of 0 or below disables the check, which returns -1.
        if (!(expireHours <= 0.0)) {
            // Hours become millis, so the default 48.0 gives 172800000 ms.
            if (System.currentTimeMillis() - downloadAdInfo.getCreateTime() < expireHours * 60.0 * 60.0 * 1000.0) {
                result = 1;
            } else if (downloadAdInfo.complianceShown.get()) {
                result = 0;
            } else {
                DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadAdInfo.getPosition());
                if (downloadInfo != null) {
                    int realStatus = downloadInfo.getStatus();
                    // Statuses -3 and -4 leave the result at -1 and send no event.
                    if (realStatus != -3 && realStatus != -4) {
                        if (DownloadStatus.isDownloading(realStatus)) {
                            result = 1;
                        } else {
                            // Only the thread that flips complianceShown sends the event; others
                            // fall through to 1.
                            if (downloadAdInfo.complianceShown.compareAndSet(false, true)) {
                                try {
                                    JSONObject json = new JSONObject();
                                    fillDownloadInfo(json, downloadInfo);
                                    json.putOpt(decodeString(1419, 1434, 3396), realStatus);
                                    json.putOpt(decodeString(1434, 1445, 8121), downloadAdInfo.getDownloadScene());
                                    json.putOpt(decodeString(1445, 1453, 2601), downloadAdInfo.getDownloadSource());
                                    json.put(decodeString(1453, 1474, 6660), downloadAdInfo.getStatus());
                                    if (downloadInfo.getTotalBytes() > 0L) {
                                        // Progress as a fraction, for example 30 of 120 bytes
                                        // gives 0.25; the positive total avoids dividing by zero.
                                        json.put(decodeString(1474, 1490, 7101), (double) downloadInfo.getCurBytes() / downloadInfo.getTotalBytes());
                                    }
                                    json.put(decodeString(1490, 1508, 190), downloadAdInfo.isAutoOpen() ? 1 : 2);
                                    AdEventReporter.getInstance().sendEvent(downloadAdInfo.getClickButtonTag(), decodeString(1508, 1531, 1202), json, downloadAdInfo);
                                    AdEventDispatcher.getInstance().save(downloadAdInfo);
                                    // Returning 0 right after reporting lets cleanExpiredModels
                                    // drop the model in this same pass once it is also old enough.
                                    return 0;
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                            // Reached when the event was sent before, or when sending it threw;
                            // the model is then kept for now.
                            result = 1;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects the ids of expired models and removes them from AdDownloadCache in one batch after
     * the scan. Checked models expire after configured hours (default 168, i.e. 604800000 ms).
     * Mode 1 models also need checkStaleDownload to return 0 or less. Mode 2 models are skipped
     * while cached; they are reported and removed once installed, and dropped when too old or
     * without a package name. Any other mode is dropped.
     */
    @WorkerThread
    private void cleanExpiredModels(@NonNull ConcurrentHashMap<Long, DownloadAdInfo> models, int mode) {
        List<Long> expiredIds = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        for (DownloadAdInfo downloadAdInfo : models.values()) {
            if (downloadAdInfo.complianceChecked.get()) {
                if (currentTimeMillis - downloadAdInfo.getCreateTime() >= ((long) (DownloadSettings.getById(downloadAdInfo.getPosition()).getInt(decodeString(987, 1011, 9410), 168) * 60 * 60 * 1000))) {
                    expiredIds.add(Long.valueOf(downloadAdInfo.getAdId()));
                }
            } else if (downloadAdInfo.getMode() == 1) {
                // checkStaleDownload is evaluated first and can send the stale-download event even
                // when the age test that follows keeps the model.
                if (checkStaleDownload(downloadAdInfo) <= 0 && currentTimeMillis - downloadAdInfo.getCreateTime() >= ((long) (DownloadSettings.getById(downloadAdInfo.getPosition()).getInt(decodeString(1011, 1035, 4728), 168) * 60 * 60 * 1000))) {
                    expiredIds.add(Long.valueOf(downloadAdInfo.getAdId()));
                }
            } else if (downloadAdInfo.getMode() == 2) {
                // Cached means pollInstallState is still polling for this model, so it is left
                // alone.
                if (!downloadAdInfo.isCached()) {
                    if (AppUtils.isAdInstalled(downloadAdInfo)) {
                        if (downloadAdInfo.getProgress() == 4) {
                            // Progress 4 replaces the install type from the scheduling mode with
                            // 4.
                            mode = downloadAdInfo.getProgress();
                        }
                        JSONObject installEvent = buildInstallEvent(downloadAdInfo, downloadAdInfo.getPackageName(), mode);
                        AdEventReporter.getInstance().sendModelEvent(installEvent, downloadAdInfo);
                        expiredIds.add(Long.valueOf(downloadAdInfo.getAdId()));
                        // The downloaded file is deleted together with the model, since the
                        // install is confirmed.
                        DownloadCache.deleteFileByAdModel(downloadAdInfo);
                    } else if (currentTimeMillis - downloadAdInfo.getCreateTime() >= ((long) (DownloadSettings.getById(downloadAdInfo.getPosition()).getInt(decodeString(1035, 1060, 4375), 168) * 60 * 60 * 1000))) {
                        expiredIds.add(Long.valueOf(downloadAdInfo.getAdId()));
                    } else if (TextUtils.isEmpty(downloadAdInfo.getPackageName())) {
                        expiredIds.add(Long.valueOf(downloadAdInfo.getAdId()));
                    }
                }
            } else {
                // Models in any mode other than 1 or 2 are dropped unconditionally.
                expiredIds.add(Long.valueOf(downloadAdInfo.getAdId()));
            }
        }
        AdDownloadCache.getInstance().removeAll(expiredIds);
    }

    /**
     * Starts a delayed install check for a download; both arguments must be non-null. Any pending
     * task is cancelled first, and the start time and free data space are stamped on the model. A
     * non-2000 code uses a 2000 ms delay. Otherwise the delay setting applies (default 120000 ms,
     * at least 30000, negative disables). The task is then recorded as pending and the model is
     * saved.
     */
    void startInstallMonitor(DownloadInfo downloadInfo, DownloadAdInfo downloadAdInfo, int checkResult) {
        if (downloadInfo != null && downloadAdInfo != null) {
            // Marks the previous task completed so that its eventual run reports 2003 or 2004
            // instead of 2000.
            cancelPendingTask();
            long currentTimeMillis = System.currentTimeMillis();
            downloadAdInfo.setDuration(currentTimeMillis);
            // -1 means the free space is unknown, which makes checkAndReport skip the space test.
            downloadAdInfo.setOpenTime(AppUtils.getFreeBytes(Environment.getDataDirectory(), -1L));
            long delay;
            if (checkResult != 2000) {
                delay = 2000L;
            } else {
                long configuredDelay = DownloadSettings.getById(downloadInfo.getId()).getLong(decodeString(1845, 1876, 1406), 120000L);
                // A negative setting returns here, after the model was stamped but before it is
                // saved.
                if (configuredDelay < 0L) {
                    return;
                }
                // Short settings are raised to 30000 ms; for example, 10000 becomes 30000.
                delay = Math.max(configuredDelay, 30000L);
            }
            InstallCheckTask task = new InstallCheckTask(downloadAdInfo.getAdId(), downloadInfo.getId(), currentTimeMillis, checkResult);
            DownloadThreadManager.getInstance().scheduleDelayed(task, delay);
            this.pendingTask = task;
            AdEventDispatcher.getInstance().save(downloadAdInfo);
        }
    }

    /**
     * Double-checked locking on the class; the first call also constructs the instance and
     * registers its listeners.
     */
    public static DownloadActionTracker getInstance() {
        if (sInstance == null) {
            synchronized (DownloadActionTracker.class) {
                if (sInstance == null) {
                    sInstance = new DownloadActionTracker();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registration happens in the constructor, so install and foreground callbacks start arriving
     * as soon as getInstance() is first called.
     */
    private DownloadActionTracker() {
        InstallHelper.setListener(this);
        ForegroundMonitor.getInstance().addListener(this);
    }

    /**
     * Marks the pending task completed and forgets it. The task still runs at its scheduled time
     * and then sees completeTime after startTime.
     */
    void cancelPendingTask() {
        synchronized (this) {
            if (this.pendingTask != null) {
                this.pendingTask.markCompleted();
                this.pendingTask = null;
            }
        }
    }

    /**
     * Returns null when the download has no ad model. Otherwise it builds the install extra from
     * the AppInfo plus the download id, name and app info list, sends it as an event and returns
     * it so the caller can cache it.
     */
    private JSONObject buildInstallExtra(@NonNull DownloadInfo downloadInfo, AppInfo appInfo) {
        DownloadAdInfo adInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        JSONObject json;
        if (adInfo == null) {
            json = null;
        } else {
            json = new JSONObject();
            appInfo.writeTo(json);
            try {
                json.put(decodeString(1060, 1071, 1206), downloadInfo.getId());
                json.put(decodeString(1071, 1075, 4358), downloadInfo.getName());
            } catch (Throwable th) {
                th.printStackTrace();
            }
            EventExtras.putAppInfoList(json, downloadInfo.getId());
            AdEventReporter.getInstance().sendEvent(decodeString(1075, 1085, 9092), decodeString(1085, 1094, 2918), json, adInfo);
        }
        return json;
    }

    /**
     * Hashes the finished file on the download pool and stores the MD5 under the ad id, which
     * resolveInstallStatus reads later. It is skipped for null arguments, an empty target path or
     * a per-download switch of 0 (default 1), and an empty hash is not stored.
     */
    public void saveFileMd5(DownloadInfo downloadInfo, final DownloadAdInfo downloadAdInfo) {
        if (downloadInfo != null && downloadAdInfo != null && DownloadSettings.getById(downloadInfo.getId()).getInt(decodeString(2125, 2151, 319), 1) != 0) {
            final String targetFilePath = downloadInfo.getTargetFilePath();
            if (!TextUtils.isEmpty(targetFilePath)) {
                DownloadThreadManager.getInstance().postToDownloadPool(new Runnable() {
                    // Character codes for the preference file name used by this runnable.
                    private final short[] ENCODED_TABLE = {-21629, -21632, -21585, -21628, -21628, -21612, -21601, -21625, -21602,
                            -21604, -21601, -21615, -21612, -21611, -21630, -21585, -21603, -21612, -21563};

                    @Override
                    public void run() {
                        String fileMd5 = DownloadHookUtils.getFileMd5(targetFilePath);
                        if (!TextUtils.isEmpty(fileMd5)) {
                            // apply() writes the preference asynchronously, so a read right after
                            // may still miss the value.
                            AdDownloadGlobals.getContext().getSharedPreferences(decodeString(0, 19, -21520), 0).edit().putString(String.valueOf(downloadAdInfo.getAdId()), fileMd5).apply();
                        }
                    }

                    // Decodes a string from this task's XOR-encoded table.
                    private String decodeString(int start, int end, int key) {
                        char[] chars = new char[(end - start)];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (ENCODED_TABLE[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }
        }
    }

    @Override
    public void onForeground() {
        DownloadLogger.debug(TAG, decodeString(2151, 2168, 4502));
        // Mode 6 marks cleanups triggered by coming to the foreground.
        scheduleModelCheck(6);
    }

    @Override
    public void onBackground() {
        DownloadLogger.debug(TAG, decodeString(2108, 2125, 603));
        // The pending install check is marked completed before the cleanup is scheduled. Its later
        // run then reports the 2003 or 2004 outcome.
        cancelPendingTask();
        scheduleModelCheck(5);
    }

    // Decodes a string from the XOR-encoded table.
    private static String decodeString(int start, int end, int key) {
        // The end index is exclusive and both bounds must lie within the table. An end below start
        // throws NegativeArraySizeException, and an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            // Each table entry is XORed with the key and narrowed to a 16-bit char.
            chars[index] = (char) (ENCODED_TABLE[start + index] ^ key);
        }
        return new String(chars);
    }
}
