/*
 * Schedules automatic retries for failed downloads and resumes them when a delay expires or a
 * trigger such as network, foreground or task-success events fires. A failure goes through
 * handleDownloadFailure, which builds a per-task RetryState from the task's settings, marks it
 * pending and either calls the global RetryListener or posts a Handler message whose what is the
 * task id. Triggers go through scheduleNetworkCheck, which throttles them and posts a what 0
 * message two seconds later. handleMessage turns either kind of message into work on the IO
 * executor, ending in resumeOrRetry, which clears the pending flag and then restarts, re-registers
 * or drops the task. The retryStates map, the pending flags and pendingCount are changed under the
 * retryStates monitor, and lastTriggerTime is changed under this.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.ReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.downloader.WifiReserveHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.DiskSpaceException;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 重试任务调度器。
 * 管理需要重试的下载任务，根据网络状态变化或延时消息恢复下载，并在重试前检测可用空间。
 */
public class RetryScheduler implements Handler.Callback, ForegroundMonitor.ForegroundListener {

    /**
     * 单例实例
     */
    private static volatile RetryScheduler instance;
    /**
     * 重试监听器（全局）
     */
    private static RetryListener listener;
    /**
     * 编码后的字符串数据
     */
    private static short[] ENCODED_STRINGS = {6449, 6406, 6423, 6417, 6426, 6448, 6400, 6411, 6406, 6407, 6422, 6415, 6406, 6417,
            8040, 8035, 8031, 8047, 8036, 8041, 8040, 8057, 8032, 8041, 8062, 8030, 8041, 8056, 8062, 8053, 8005, 8034,
            8031, 8057, 8046, 8024, 8036, 8062, 8041, 8045, 8040, 7990, 7980, 8040, 8035, 8059, 8034, 8032, 8035, 8045,
            8040, 8005, 8040, 7980, 7985, 7980, 3511, 3515, 3561, 3582, 3567, 3561, 3554, 3544, 3572, 3566, 3573, 3567,
            3515, 3494, 3515, 4850, 4862, 4787, 4745, 4799, 4791, 4778, 4791, 4784, 4793, 4748, 4795, 4778, 4780, 4775,
            4746, 4799, 4781, 4789, 4781, 4765, 4785, 4779, 4784, 4778, 4862, 4835, 4862, 8260, 8307, 8290, 8292, 8303,
            8261, 8309, 8318, 8307, 8306, 8291, 8314, 8307, 8292, 5071, 5060, 5112, 5064, 5059, 5070, 5071, 5086, 5063,
            5070, 5081, 5113, 5070, 5087, 5081, 5074, 5090, 5061, 5112, 5086, 5065, 5119, 5059, 5081, 5070, 5066, 5071,
            -4953, 5058, 5071, 5009, 4422, 4465, 4448, 4454, 4461, 4423, 4471, 4476, 4465, 4464, 4449, 4472, 4465, 4454,
            6200, 6195, 6159, 6207, 6196, 6201, 6200, 6185, 6192, 6201, 6190, 6158, 6201, 6184, 6190, 6181, 6246, 6268,
            6190, 6201, 6191, 6184, 6205, 6190, 6184, 6268, 6184, 6205, 6191, 6199, 6256, 6268, 6262, 6262, 6262, 6262,
            6262, 6262, 6268, 6197, 6200, 6268, 6241, 6268, 4008, 3999, 3982, 3976, 3971, 4009, 3993, 3986, 3999, 3998,
            3983, 3990, 3999, 3976, 3313, 3297, 3306, 3303, 3302, 3319, 3310, 3303, 3267, 3310, 3310, 3286, 3299, 3313,
            3305, 3280, 3303, 3318, 3312, 3323, 3246, 3234, 3310, 3303, 3316, 3303, 3310, 3234, 3263, 3234, 3289, 7731,
            7746, 7758, 7688, 7681, 7708, 7693, 7691, 7758, 7763, 7758, 7733, 4295, 1566, 1577, 1592, 1598, 1589, 1567,
            1583, 1572, 1577, 1576, 1593, 1568, 1577, 1598, 8050, 8052, 8063, 8021, 8050, 8039, 8052, 8050, 8021, 8037,
            8046, 8035, 8034, 8051, 8042, 8035, 8020, 8035, 8050, 8052, 8063, 7978, 7974, 8047, 8034, 7974, 7995, 7974,
            6170, 6166, 6235, 6244, 6227, 6210, 6212, 6223, 6261, 6233, 6211, 6232, 6210, 6166, 6155, 6166, 1353, 1349,
            1288, 1284, 1309, 1318, 1290, 1296, 1291, 1297, 1349, 1368, 1349, 93, 106, 123, 125, 118, 92, 108, 103, 106,
            107, 122, 99, 106, 125, 2061, 2048, 2048, 2051, 2075, 2124, 2057, 2078, 2078, 2051, 2078, 2124, 2063, 2051,
            2056, 2057, 2112, 2124, 2053, 2056, 2124, 2129, 2124, 8217, 8213, 8272, 8263, 8263, 8282, 8263, 8213, 8278,
            8282, 8273, 8272, 8213, 8200, 8213, 9518, 9497, 9480, 9486, 9477, 9519, 9503, 9492, 9497, 9496, 9481, 9488,
            9497, 9486, 8035, 8037, 8046, 8004, 8035, 8054, 8037, 8035, 8004, 8052, 8063, 8050, 8051, 8034, 8059, 8050,
            8005, 8050, 8035, 8037, 8046, 7981, 7991, 8062, 8051, 7991, 7978, 7991, 3367, 3371, 3439, 3438, 3431, 3434,
            3442, 3423, 3426, 3430, 3438, 3398, 3426, 3431, 3431, 3448, 3371, 3382, 3371, 2564, 2568, 2629, 2687, 2633,
            2625, 2652, 2625, 2630, 2639, 2682, 2637, 2652, 2650, 2641, 2684, 2633, 2651, 2627, 2651, 2568, 2581, 2568,
            5709, 5710, 5727, 5725, 5723, 5729, 5720, 5719, 5714, 5714, 5729, 5710, 5727, 5708, 5706, 5729, 5722, 5713,
            5705, 5712, 5714, 5713, 5727, 5722, 2436, 2439, 2454, 2452, 2450, 2472, 2449, 2462, 2459, 2459, 2472, 2458,
            2462, 2457, 2472, 2460, 2450, 2450, 2439, 2472, 2458, 2453, 5420, 5403, 5386, 5388, 5383, 5421, 5405, 5398,
            5403, 5402, 5387, 5394, 5403, 5388, 1038, 1049, 1032, 1038, 1029, 1116, 1039, 1055, 1044, 1049, 1048, 1033,
            1040, 1049, 1094, 1116, 1053, 1034, 1053, 1045, 1040, 1053, 1054, 1040, 1049, 1116, 1089, 1116, 3849, 3846,
            3944, 3940, 3881, 3885, 3882, 3855, 3873, 3873, 3892, 3940, 3961, 3940, 460, 451, 429, 417, 482, 480, 495,
            453, 494, 502, 495, 493, 494, 480, 485, 417, 444, 417, 1851, 1844, 9765, 9746, 9731, 9733, 9742, 9764, 9748,
            9759, 9746, 9747, 9730, 9755, 9746, 9733, 1695, 1684, 1704, 1688, 1683, 1694, 1695, 1678, 1687, 1694, 1673,
            1705, 1694, 1679, 1673, 1666, 1714, 1685, 1704, 1678, 1689, 1711, 1683, 1673, 1694, 1690, 1695, 1729, 1755,
            1688, 1690, 1685, 1727, 1684, 1676, 1685, 1687, 1684, 1690, 1695, 1755, 1735, 1734, 1755, 1739, 1755, 1751,
            1755, 1688, 1690, 1685, 1705, 1694, 1679, 1673, 1666, 1755, 1734, 1755, 1693, 1690, 1687, 1672, 1694, 1755,
            1754, 1754, 1754, 1754, 8892, 8887, 8879, 8886, 8884, 8887, 8889, 8892, 8839, 8879, 8880, 8893, 8886, 8839,
            8875, 8872, 8889, 8891, 8893, 8839, 8886, 8893, 8895, 8889, 8876, 8881, 8878, 8893, 2265, 2461, 2442, 2459,
            2461, 2454, 2480, 2460, 2444, 2439, 2442, 2443, 2458, 2435, 2442, 7220, 7203, 7218, 7220, 7231, 7193, 7221,
            7205, 7214, 7203, 7202, 7219, 7210, 7203, 7193, 7205, 7209, 7208, 7200, 7215, 7201, 6161, 6173, 6148, 6179,
            6175, 6163, 6153, 6162, 6152, 177, 182, 172, 189, 170, 174, 185, 180, 135, 171, 189, 187, 565, 562, 552,
            569, 558, 554, 573, 560, 515, 559, 569, 575, 515, 573, 575, 575, 569, 560, 569, 558, 573, 552, 565, 563,
            562, 4658, 4660, 4642, 4632, 4653, 4648, 4645, 4632, 4660, 4644, 4655, 4642, 4643, 4658, 4651, 4642, 4661,
            4309, 4312, 4312, 4315, 4291, 4331, 4305, 4294, 4294, 4315, 4294, 4331, 4311, 4315, 4304, 4305, 7585, 7591,
            7601, 7563, 7610, 7601, 7584, 7587, 7611, 7590, 7615, 7563, 7607, 7605, 7608, 7608, 7606, 7605, 7607, 7615,
            6197, 6201, 6200, 6200, 6195, 6197, 6178, 6207, 6176, 6207, 6178, 6191, 24873, 24862, 24847, 24841, 24834,
            24872, 24856, 24851, 24862, 24863, 24846, 24855, 24862, 24841, 27942, 27951, 27936, 27946, 27938, 27947,
            27907, 27947, 27965, 27965, 27951, 27945, 27947, 28002, 28014, 27946, 27937, 27933, 27949, 27942, 27947,
            27946, 27963, 27938, 27947, 27964, 27932, 27947, 27962, 27964, 27959, 28002, 28014, 27943, 27946, 28014,
            28019, 28014};
    /**
     * 回调后是否更新重试状态
     */
    private final boolean retryEnabled;
    /**
     * 重试状态表，key 为任务 id
     */
    private final SparseArray<RetryState> retryStates = new SparseArray<>();
    /**
     * 处理延迟重试的 Handler
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * 当前待重试任务数
     */
    private int pendingCount = 0;
    /**
     * 主 Context
     */
    private final Context context;
    /**
     * 最后一次网络变化触发时间
     */
    private long lastTriggerTime;

    /**
     * Filled lazily by getNetworkType, or set from the IO thread by registerNetworkCallback when
     * that feature is on.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Per-task retry limits plus mutable counters. Instances live in retryStates, keyed by task
     * id, until resumeOrRetry drops them.
     */
    private static class RetryState {
        /**
         * Source table for RetryState.decodeString, which builds its log text from it.
         */
        private static short[] ENCODED_STRINGS = {9978, 9933, 9948, 9946, 9937, 9979, 9931, 9920, 9933, 9932, 9949, 9924, 9933, 9946,
                8952, 8954, 8949, 8905, 8958, 8943, 8937, 8930, 8865, 8891, 8950, 8914, 8936, 8908, 8954, 8946, 8943,
                8946, 8949, 8956, 8905, 8958, 8943, 8937, 8930, 8891, 8946, 8936, 8891, 8957, 8954, 8951, 8936, 8958,
                8887, 8891, 8937, 8958, 8943, 8942, 8937, 8949, 8891, 8957, 8954, 8951, 8936, 8958, 8890, 8890, 8890};
        /**
         * Limits are fixed at construction from the task's settings; delays are in milliseconds.
         */
        final int taskId;
        /**
         * Compared with the trigger type in shouldRetry, not with the network type.
         */
        final int minNetworkType;
        final int maxRetries;
        final int baseDelay;
        final int backoffStep;
        final boolean callbackEnabled;
        final int[] errorCodes;
        /**
         * Grows once per attempt, in resumeOrRetry or in callback mode inside
         * handleDownloadFailure.
         */
        private int retryCount;
        private long lastRetryTime;
        /**
         * True while the task waits for a retry; each true flag is counted once in pendingCount.
         */
        private boolean pending;
        private int currentDelay;
        /**
         * Rewritten on every failure from the task's only-Wi-Fi or reserve-on-Wi-Fi flags.
         */
        private boolean wifiOnly;

        /**
         * Both delays arrive already multiplied to milliseconds by createRetryState. Values that
         * are too small are raised here, so a configured base of 2 s (2000 ms) becomes 3000 ms and
         * a step of 1 s becomes 5000 ms.
         */
        RetryState(int taskId, int minNetworkType, int maxRetries, int baseDelay, int backoffStep, boolean callbackEnabled, int[] errorCodes) {
            if (baseDelay < 3000) {
                baseDelay = 3000;
            }
            if (backoffStep < 5000) {
                backoffStep = 5000;
            }
            this.taskId = taskId;
            this.minNetworkType = minNetworkType;
            this.maxRetries = maxRetries;
            this.baseDelay = baseDelay;
            this.backoffStep = backoffStep;
            this.callbackEnabled = callbackEnabled;
            this.errorCodes = errorCodes;
            this.currentDelay = this.baseDelay;
        }

        /**
         * Locks on the state itself, so a timed retry and a batch retry for the same task cannot
         * lose an increment.
         */
        void incrementRetryCount() {
            synchronized (this) {
                retryCount++;
            }
        }

        void setLastRetryTime(long time) {
            synchronized (this) {
                lastRetryTime = time;
            }
        }

        /**
         * Restores the first-attempt delay; batch runs with backoff and callback mode without
         * network use it.
         */
        void resetDelay() {
            currentDelay = baseDelay;
        }

        /**
         * Linear backoff: with the default 60000 ms base and step, successive delays are 60000,
         * 120000, 180000 ms.
         */
        void increaseDelay() {
            synchronized (this) {
                currentDelay += backoffStep;
            }
        }

        /**
         * Checks run in order and any failure rejects the task. A state that is not pending, a
         * trigger type above minNetworkType, an exhausted count, or a Wi-Fi-only task off Wi-Fi
         * all reject it. When checkTime is true the timing test is skipped; otherwise at least
         * baseDelay must have passed, so with baseDelay 60000 a retry 30000 ms after the last one
         * is refused.
         */
        boolean shouldRetry(long now, int networkType, int currentNetworkType, boolean checkTime) {
           if(!pending){
               DownloadLogger.info(decodeString(0, 14, 9896), decodeString(14, 65, 8859));
               return false;
           }
            // With the default minNetworkType 0, every trigger type from 1 to 5 is rejected here;
            // a value of 3 accepts triggers 1 to 3 and rejects 4 and 5.
            if (minNetworkType <networkType) {
                return false;
            }
            if (retryCount >= maxRetries) {
                return false;
            }
            // Type 2 is what getNetworkType reports for Wi-Fi.
            if (wifiOnly && currentNetworkType != 2) {
                return false;
            }
            if (checkTime) {
                return true;
            }
            // Measured against baseDelay, not the grown currentDelay.
            long elapsed = now - lastRetryTime;
            return elapsed >= baseDelay;
        }

        int getDelay() {
            return currentDelay;
        }

        /**
         * XORs each entry in [start, end) with key to produce one character.
         */
        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * 重试监听器接口，业务层可监听重试调度事件。
     */
    public interface RetryListener {
        /**
         * 调度重试时回调
         *
         * @param info          下载信息
         * @param delay         延迟时间（毫秒）
         * @param wifiOnly      是否仅Wifi
         * @param currentNetType 当前网络类型
         */
        void onRetryScheduled(DownloadInfo info,
                              long delay,
                              boolean wifiOnly,
                              int currentNetType);
    }

    /**
     * 两次触发网络检查的最小间隔（毫秒）。
     */
    private static final int CONTROL_TIME_INTERVAL = 10000;

    /**
     * 获取单例实例
     */
    public static RetryScheduler getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (RetryScheduler.class) {
                if (instance == null) {
                    instance = new RetryScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Building the scheduler also starts the optional network callback and subscribes to
     * foreground and background changes. In callback mode, counters advance only when this is the
     * main process.
     */
    private RetryScheduler() {
        this.context = DownloadConfig.getAppContext();
        registerNetworkCallback();
        this.retryEnabled = DownloadUtils.isMainProcess();
        ForegroundMonitor.getInstance().addListener(this);
    }

    /**
     * 设置全局重试监听器
     */
    public static void setRetryListener(RetryListener retryListener) {
        // createRetryState reads this when a state is first built, so setting it later does not
        // turn on callback mode for states that already exist.
        RetryScheduler.listener = retryListener;
    }

    /**
     * 根据错误类型与配置决定是否登记重试，并回调监听器或延迟发送重试消息。
     *
     * @param info               下载信息
     * @param needAddToRetryList 是否仅在 Wi-Fi 下重试
     * @param currentNetworkType 当前网络类型
     */
    private void handleDownloadFailure(DownloadInfo info, boolean needAddToRetryList, int currentNetworkType) {
        // A task with no recorded exception is not registered.
        BaseException baseException = info.getFailedException();
        if (baseException == null) {
            return;
        }

        // On the first failure the state is built from the task's settings and stays cached.
        RetryState state = getOrCreateState(info.getId());
        // Only a count strictly above maxRetries stops here; the equal case is filtered later by
        // shouldRetry during batch runs.
        if (state.retryCount > state.maxRetries) {
            DownloadLogger.warn(decodeString(260, 274, 1612), decodeString(274, 302, 7942) + state.taskId + decodeString(302, 318, 6198) + state.retryCount + decodeString(318, 331, 1381) + state.maxRetries);
            return;
        }

        int errCode = baseException.getErrorCode();
        // Disk-space errors, network errors and a pause that is reserved for Wi-Fi always qualify.
        // Any other error qualifies only if its code is in the configured error-code list.
        if (!DownloadUtils.isInsufficientSpaceError(baseException) && !DownloadUtils.isNetworkError(baseException) &&
                !(info.statusInPause() && info.isPauseReserveOnWifi())) {
            if (!containsErrorCode(state, errCode)) {
                return;
            }
            DownloadLogger.info(decodeString(331, 345, 15), decodeString(345, 368, 2156) + state.taskId + decodeString(368, 383, 8245) + errCode);
        }
        state.wifiOnly = needAddToRetryList;
        // Flag and counter change together under the map lock, and a repeat failure of a task that
        // is already pending does not count twice.
        synchronized (retryStates) {
            if (!state.pending) {
                state.pending = true;
                pendingCount++;
            }
        }

        // Read before any reset or increase below, so the listener and the timed message get the
        // delay as it was before this failure.
        int delay = state.getDelay();
        DownloadLogger.info(decodeString(383, 397, 9596), decodeString(397, 425, 7959) + state.taskId + decodeString(425, 444, 3339) + delay + decodeString(444, 467, 2600) + pendingCount);

        // In callback mode the business layer does the retry itself and no Handler message is
        // posted. With no network the delay is reset for the next round, but this call still
        // reports the value read earlier.
        if (state.callbackEnabled) {
            if (currentNetworkType == 0) {
                state.resetDelay();
            }
            RetryListener retryListener = listener;
            if (retryListener != null) {
                retryListener.onRetryScheduled(info, delay, needAddToRetryList, currentNetworkType);
            }
            // Advancing the count, time and delay here makes maxRetries cap retries done through
            // the listener too.
            if (retryEnabled) {
                state.setLastRetryTime(System.currentTimeMillis());
                state.incrementRetryCount();
                state.increaseDelay();
            }
        } else {
            // Wi-Fi-only tasks get no timed message; they wait for a batch run triggered by an
            // event.
            if (!needAddToRetryList) {
                // 延迟后重试该任务
                handler.removeMessages(info.getId());
                handler.sendEmptyMessageDelayed(info.getId(), delay);
            }
        }
    }

    /**
     * 检查可用空间，返回是否可以重试
     */
    private boolean checkFreeSpaceForRetry(DownloadInfo downloadInfo, BaseException exception) {
        // Needed space is the byte count carried by a DiskSpaceException, or else total minus
        // downloaded bytes. If the free-space query throws, freeSpace stays 0 and the zero-space
        // branch decides.
        long totalNeedSpace;
        long freeSpace = 0;
        try {
            freeSpace = DownloadUtils.getAvailableSpace(downloadInfo.getTempPath());
        } catch (BaseException e) {
            e.printStackTrace();
        }
        if (exception instanceof DiskSpaceException) {
            totalNeedSpace = ((DiskSpaceException) exception).getRequiredBytes();
        } else {
           totalNeedSpace=downloadInfo.getTotalBytes() - downloadInfo.getCurBytes() ;
        }
        // When space is short, a per-task setting must be 1 for any retry to be allowed.
        if(freeSpace< totalNeedSpace ){//空间不足
            DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
            if(downloadSettings.getInt(decodeString(467, 491, 5694), 0)!=1){
                return false;
            }else {
                // Keeps a reserve of spaceLimit MB (default 100). With 150 MB free, 50 MB stays
                // after the reserve and the retry goes ahead; with 80 MB free the result is -20 MB
                // and it is refused. A limit of 0 or less allows the retry.
                if(freeSpace>0){
                    int spaceLimit = downloadSettings.getInt(decodeString(491, 513, 2551), 100);
                    if (spaceLimit>0){
                        long spaceLimitBytes = ((long) spaceLimit) * 1024 * 1024;
                        long residueSpace = freeSpace - spaceLimitBytes;
                        DownloadLogger.info(decodeString(513, 527, 5502), decodeString(527, 555, 1148)+ DownloadUtils.bytesToMb(freeSpace)+
                                decodeString(555, 569, 3908) + spaceLimit + decodeString(569, 587, 385) + DownloadUtils.bytesToMb(residueSpace) + decodeString(587, 589, 1910));
                        if(residueSpace<=0){
                            DownloadLogger.warn(decodeString(589, 603, 9847), decodeString(603, 672, 1787));
                            return false;
                        }else {
                            return true;
                        }
                    }else {
                        return true;
                    }
                }else {
                    // With no free space measured, a second setting decides alone: only a value of
                    // 1 allows the retry.
                    int integer = downloadSettings.getInt(decodeString(672, 700, 8920), 0);
                    if(integer!=1){
                        return false;
                    }else {
                        return true;
                    }
                }
            }
        }else {//有空间直接返回
            return true;
        }
    }

    /**
     * Reads without the lock first and looks again under the lock, so two threads cannot each
     * build a state for the same task.
     */
    private RetryState getOrCreateState(int taskId) {
        RetryState state = retryStates.get(taskId);
        if (state == null) {
            synchronized (retryStates) {
                state = retryStates.get(taskId);
                if (state == null) {
                    state = createRetryState(taskId);
                }
                retryStates.put(taskId, state);
            }
        }
        return state;
    }

    /**
     * Does not touch pendingCount; resumeOrRetry clears the pending flag before it calls this.
     */
    private void removeRetryState(int taskId) {
        synchronized (retryStates) {
            retryStates.remove(taskId);
        }
    }

    /** 执行自重试或由业务层重试 */
    private void resumeOrRetry(int info, int currentNetworkType, boolean needAdd) {

        // Without a context the task cannot be looked up, so the state is left as it is.
        if (context == null) {
            return;
        }
        RetryState state;
        // The pending flag is cleared before anything else, so a batch run that overlaps this call
        // does not pick the task up twice. The count is kept at zero or above.
        synchronized (retryStates) {
            state = retryStates.get(info);
            if (state == null) {
                return; // 任务可能已被取消
            }
            if (state.pending) {
                state.pending = false;
                pendingCount--;
                if (pendingCount < 0) pendingCount = 0;
            }
        }
        DownloadLogger.info(decodeString(0, 14, 6499), decodeString(14, 56, 7948) + info + decodeString(56, 71, 3483) + state.retryCount + decodeString(71, 99, 4830) + pendingCount);

        // A task the downloader no longer knows is dropped from the retry table.
        DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(info);
        if (downloadInfo == null) {
            removeRetryState(info);
            return;
        }
        // 检测重试过程中任务状态是否有被暂停取消
        DownloadLogger.error(decodeString(99, 113, 8214), decodeString(113, 144, 5035) + info);
        // Status -3 or -4 ends retrying for good.
        int status = downloadInfo.getStatus();
        if (status == -3 || status == -4) {
            removeRetryState(info);
            return;
        }
        // Status -5, or -2 with reserve-on-Wi-Fi, hands the task to the Wi-Fi reservation
        // callbacks and drops its retry state.
        if (status == -5 || (status == -2 && downloadInfo.isPauseReserveOnWifi())) {
            if (status == -2) {
                // 通知暂停保留在wifi的回调
                ReserveWifiStatusListener reserveWifiStatusListener = Downloader.getInstance(DownloadConfig.getAppContext()).getReserveWifiStatusListener();
                if (reserveWifiStatusListener != null) {
                    reserveWifiStatusListener.onStatusChanged(downloadInfo, 4, 3);
                }
            }

            // 统一回调，暂停保留在wifi的监听
            WifiReserveHandler wifiReserveHandler = DownloadConfig.getWifiReserveHandler();
            if (wifiReserveHandler != null) {
                List<DownloadInfo> downloadInfoList = Collections.singletonList(downloadInfo);
                wifiReserveHandler.handleReserveWifiInfos(downloadInfoList, 3);
            }
            removeRetryState(info);
            return;
        }
        // Only status -1 is handled below; for any other status the state is kept but is no longer
        // pending.
        boolean canRetry;
        if (status == -1) {
            // With no network, callback-mode tasks go back through handleDownloadFailure. Other
            // tasks return with the state left not pending.
            if (currentNetworkType == 0) {
                if(state.callbackEnabled){
                    canRetry=false;
                }else {
                    return;
                }
            }else {
                canRetry=true;
            }
            BaseException baseException = downloadInfo.getFailedException();
            // The disk check runs only for a space error on a task that could otherwise retry.
            if(canRetry && DownloadUtils.isInsufficientSpaceError(baseException)){
                canRetry = checkFreeSpaceForRetry(downloadInfo, baseException);
            }
            // Counted whether or not the restart happens, so refused attempts still use up
            // maxRetries.
            state.incrementRetryCount();
            if (canRetry) {
                DownloadLogger.info(decodeString(144, 158, 4372), decodeString(158, 202, 6236)+ state.taskId);
                state.setLastRetryTime(System.currentTimeMillis());
                // needAdd is true only for timed retries from retryTask, so batch runs restart
                // without growing the delay.
                if(needAdd){
                    state.increaseDelay();
                }
                downloadInfo.setRetryScheduleCount(state.retryCount);
                // Status is read again because it may have changed since the check above; restart
                // is only requested for a task that is still at -1.
                if (downloadInfo.getStatus() == -1) {
                    Downloader.getInstance(context).restart(downloadInfo.getId());
                }
            } else {
                if(needAdd){
                    state.increaseDelay();
                }
                // A refused retry registers the task again as pending, with Wi-Fi-only taken from
                // the task's own flags.
                handleDownloadFailure(downloadInfo,downloadInfo.isOnlyWifi()||downloadInfo.isPauseReserveOnWifi()?true:false,currentNetworkType);
            }
        }
    }

    /**
     * Reads the minimum trigger setting and an optional JSON config. Missing entries default to 60
     * retries, a 60 s base and a 60 s step; seconds become milliseconds in the constructor call.
     * Callback mode needs a listener, Android 5.0 or later and a config flag of 1. With no config
     * the error-code list is null, so only space and network errors qualify.
     */
    private RetryState createRetryState(int taskId) {
        DownloadSettings settings = DownloadSettings.getById(taskId);
        int minNetworkType = settings.getInt(decodeString(701, 715, 2543), 0);
        JSONObject config = settings.getJsonObject(decodeString(715, 736, 7238));
        int maxRetries = 60;
        int baseDelay = 60;
        int backoffStep = 60;
        boolean callbackEnabled = false;
        int[] errCodes = null;
        if (config != null) {
            maxRetries = config.optInt(decodeString(736, 745, 6268), 60);
            baseDelay = config.optInt(decodeString(745, 757, 216), 60);
            backoffStep = config.optInt(decodeString(757, 782, 604), 60);
            callbackEnabled = listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    config.optInt(decodeString(782, 799, 4679), 0) == 1;
            errCodes = parseErrorCodes(config.optString(decodeString(799, 815, 4276)));
        }
        return new RetryState(taskId, minNetworkType, maxRetries, baseDelay * 1000, backoffStep * 1000, callbackEnabled, errCodes);
    }

    /**
     * 获取当前网络类型。
     *
     * @return 0 表示无网络，1 表示移动网络，2 表示 Wi-Fi
     */
    private int getNetworkType() {
        // Returns 0, 1 or 2 as documented; any exception, including a missing service, is reported
        // as 0, no network.
        int networkType = 0;
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(decodeString(835, 847, 6230));
            }
            NetworkInfo net = connectivityManager.getActiveNetworkInfo();
            if (net == null || !net.isConnected()) {
                networkType = 0;
            } else if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 2;
            } else {
                networkType = 1;
            }
        } catch (Exception e) {
        }
        return networkType;
    }

    /**
     * 对 MIME 类型匹配的下载任务登记重试。
     *
     * @param info 下载信息
     */
    public void onTaskStarted(DownloadInfo info) {
        // Only tasks whose MIME type equals the configured constant go on, and
        // handleDownloadFailure still ignores them unless a failed exception is recorded.
        if (info!= null && !TextUtils.isEmpty(DownloadConstants.MIME_TYPE)
                && DownloadConstants.MIME_TYPE.equals(info.getMimeType())) {
            handleDownloadFailure(info, info.isOnlyWifi()||info.isPauseReserveOnWifi(),getNetworkType());
        }
    }

    /**
     * 解析错误码字符串为整型数组。
     *
     * @param errorCodesStr 分隔的错误码字符串
     * @return 错误码数组，解析失败返回 null
     */
    private int[] parseErrorCodes(String errorCodesStr) {
        // Any token that does not parse discards the whole list, so one bad entry gives null and
        // no error codes match.
        int[] errCodes = null;
        if (!TextUtils.isEmpty(errorCodesStr)){
            try {
                String[] strArr = errorCodesStr.split(decodeString(700, 701, 2293));
                if (strArr.length > 0) {
                    int[] parsedCodes = new int[strArr.length];
                    for (int i = 0; i < strArr.length; i++) {
                        parsedCodes[i] = Integer.parseInt(strArr[i]);
                    }
                    errCodes = parsedCodes;
                }
            } catch (Throwable e) {
            }
        }
        return errCodes;
    }

    /**
     * A null or empty list matches nothing.
     */
    private boolean containsErrorCode(RetryState state, int errCode) {
        int[] errCodes = state.errorCodes;
        if (errCodes != null && errCodes.length != 0) {
            for (int i : errCodes) {
                if (i == errCode) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 由状态监听接口触发，延时检查并重试。
     */
    @Override
    public void onForeground() {
        // Trigger type 4 with throttling; shouldRetry rejects it unless the task's minNetworkType
        // is at least 4.
        scheduleNetworkCheck(4, false);

    }

    /**
     * Trigger type 3, throttled like the other non-backoff triggers.
     */
    @Override
    public void onBackground() {
        scheduleNetworkCheck(3, false);
    }

    /**
     * Trigger type 2 with backoff, which skips the 10 s throttle, replaces any queued batch
     * message, skips the elapsed-time check and resets delays.
     */
    public void onTaskSucceeded() {
        scheduleNetworkCheck(2, true);
    }

    /**
     * Trigger type 5, throttled.
     */
    public void onRetryCancelled() {
        scheduleNetworkCheck(5, false);
    }

    /**
     * 处理 Handler 消息：如果 msg.what 为 0 则执行批量重试，否则执行单任务重试。
     *
     * @param msg 消息对象
     * @return 是否处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        // what 0 is only a batch run; any other what is a task id posted by handleDownloadFailure,
        // retried with delay growth.
        if (msg.what == 0) {
            runPendingRetries(msg.arg1, msg.arg2 == 1);
        } else {
            DownloadLogger.info(decodeString(847, 861, 24955), decodeString(861, 899, 27982) + msg.what);
            retryTask(msg.what);
        }
        return true;
    }

    /**
     * 执行所有待重试任务。一次性遍历所有 pending 状态的重试状态，
     * 并对满足条件的任务调用 {@link #resumeOrRetry(int, int, boolean)}。
     *
     * @param type  触发类型
     * @param backoff 是否忽略重试间隔并重置延迟
     */
    private void runPendingRetries(int type, boolean backoff) {
        // Work is moved off the main-looper Handler to the IO executor, since restarts and
        // settings lookups may block.
        DownloadConfig.getIoExecutor().execute(new Runnable() {
            private final short[] encodedStrings = {-16722, -16743, -16760, -16754, -16763, -16721, -16737, -16748, -16743, -16744,
                    -16759, -16752, -16743, -16754, -18570, -18563, -18623, -18575, -18566, -18569, -18570, -18585,
                    -18562, -18569, -18605, -18562, -18562, -18618, -18573, -18591, -18567, -18624, -18569, -18586,
                    -18592, -18581, -18648, -18638, -18561, -18619, -18573, -18565, -18586, -18565, -18564, -18571,
                    -18624, -18569, -18586, -18592, -18581, -18618, -18573, -18591, -18567, -18591, -18607, -18563,
                    -18585, -18564, -18586, -18638, -18641, -18638};

            @Override
            public void run() {
                try {
                    // 如果还有需要重试的任务
                    if (pendingCount > 0) {
                        int networkType = getNetworkType();
                        // 且有网络
                        if (networkType != 0) {
                            DownloadLogger.info(decodeString(0, 14, -16644), decodeString(14, 64, -18670) + pendingCount);
                            long now = System.currentTimeMillis();
                            // Ready states are gathered under the lock but retried after it is
                            // released. resumeOrRetry may remove entries, which would shift
                            // SparseArray indices during the loop, and holding the lock across
                            // restarts would block failure handling.
                            List<RetryState> readyStates = new ArrayList<>();
                            synchronized (retryStates) {
                                for (int i = 0; i < retryStates.size(); i++) {
                                    RetryState state = retryStates.valueAt(i);
                                    if (state == null) {
                                        continue;
                                    }
                                    if (!state.shouldRetry(now, type, networkType, backoff)) {
                                        continue;
                                    }
                                    // A backoff trigger, such as success or network return, starts
                                    // these tasks over from the base delay.
                                    if(backoff){
                                        state.resetDelay();
                                    }
                                    readyStates.add(state);
                                }
                            }
                            if (readyStates.size() > 0) {
                                for (RetryState state : readyStates) {
                                    resumeOrRetry(state.taskId, networkType,false);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    private void scheduleNetworkCheck(int type, boolean backoff) {
        // Nothing is scheduled while no task is pending, so triggers are cheap when idle.
        if (pendingCount > 0) {
            long nowTime = System.currentTimeMillis();
            synchronized (this) {
                // Non-backoff triggers within 10 s of the last accepted one are dropped. For
                // example, foreground at t and background at t+4 s leave only the first, while a
                // network trigger at t+4 s still passes and resets the window.
                if (!backoff && nowTime - lastTriggerTime < CONTROL_TIME_INTERVAL) {
                    return;
                }
                lastTriggerTime = nowTime;
            }
            DownloadLogger.info(decodeString(202, 216, 4090), decodeString(216, 247, 3202) + type + decodeString(247, 259, 7790) + backoff + decodeString(259, 260, 4250));
            if (backoff) {
                // A backoff trigger replaces any queued batch message, so only one batch run fires
                // for a burst of such triggers.
                handler.removeMessages(0);
            }
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = type;
            msg.arg2 = backoff ? 1 : 0;
            // Batch runs start 2 s after the trigger.
            handler.sendMessageDelayed(msg, 2000L);
        }
    }

    /**
     * Runs resumeOrRetry on the IO executor with needAdd true, so timed retries grow the task's
     * delay.
     */
    public void retryTask(int downloadId) {
        DownloadConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    resumeOrRetry(downloadId, getNetworkType(),true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a global setting value of 1 turns on the network callback; otherwise network return is
     * noticed only through other triggers.
     */
    private void registerNetworkCallback() {
        DownloadSettings downloadSettings = DownloadSettings.getEmpty();
        int flushMode = downloadSettings.getInt(decodeString(815, 835, 7636), 0);
        if (flushMode==1){
            // Registration happens on the IO executor, so it may finish after the constructor
            // returns.
            DownloadConfig.getIoExecutor().execute(new Runnable() {
                private final short[] encodedStrings = {-19016, -19020, -19019, -19019, -19010, -19016, -19025, -19022, -19027,
                        -19022, -19025, -19038};

                @Override
                public void run() {
                    try {
                        if (context != null &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            connectivityManager = (ConnectivityManager) context.getApplicationContext()
                                    .getSystemService(decodeString(0, 12, -18981));
                            NetworkRequest request = new NetworkRequest.Builder().build();
                            // An empty NetworkRequest matches any network, and each onAvailable
                            // sends a backoff trigger of type 1.
                            connectivityManager.registerNetworkCallback(request,
                                    new ConnectivityManager.NetworkCallback() {
                                        private final short[] encodedStrings = {-16070, -16115, -16100, -16102, -16111, -16069, -16117,
                                                -16128, -16115, -16116, -16099, -16124, -16115, -16102, -7052, -7041, -7058,
                                                -7059, -7051, -7064, -7055, -7110, -7051, -7052, -7077, -7060, -7045, -7053,
                                                -7050, -7045, -7048, -7050, -7041, -7136, -7110};

                                        @Override
                                        public void onAvailable(Network network) {
                                            DownloadLogger.debug(decodeString(0, 14, -16024), decodeString(14, 35, -7142));
                                            scheduleNetworkCheck(1, true);
                                        }

                                        private String decodeString(int start, int end, int key) {
                                            char[] chars = new char[end - start];
                                            for (int index = 0; index < end - start; index++) {
                                                chars[index] = (char) (encodedStrings[start + index] ^ key);
                                            }
                                            return new String(chars);
                                        }
                                    });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }

                private String decodeString(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encodedStrings[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
        }

    /**
     * Same XOR routine as in RetryState, reading the outer class's table.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
