/*
 * Enforces per-period byte quotas on log uploads, with counters kept in SharedPreferences.
 * tryAcquire checks each period in intervals against counters for keys built from the period name,
 * the packet type and the ConfigStore state, and refuses as soon as one counter plus the requested
 * bytes would exceed its limit. Counters change only on the worker thread through handleMessage: a
 * what 0 message adds bytes to every key of every period, and a what 1 message zeroes a period's
 * keys once it has elapsed. prefs and editor are created lazily and shared by callers and the
 * handler.
 */
package com.efs.sdk.base.core.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.efs.sdk.base.core.config.ConfigStore;
import com.efs.sdk.base.core.config.refresh.ConfigRefreshManager;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.stat.MetricsCenter;
import com.efs.sdk.base.core.util.FileHelper;
import com.efs.sdk.base.core.util.FileUtils;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.WorkerThreadHolder;
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 频控限制
 */
public class FrequencyLimiter extends Handler {

    /**
     * 频控周期
     */
    private static final Map<String, Long> intervals = new HashMap<String, Long>(3) {
        // Maps three period names, built by the inner $ helper from this table, to period lengths
        // in milliseconds.
        private static short[] $ = {848, 858, 857, 833, 873, 771, 859, 863, 856, 1362, 1368, 1371, 1347, 1387, 1372,
                1371, 1345, 1350, 4995, 5001, 5002, 5010, 5050, 4993, 4996, 5020};

        {
            // 5 * 60 * 1000 = 300,000 ms; the next two are 3,600,000 and 86,400,000 ms.
            put($(0, 9, 822), 5L * 60 * 1000);
            put($(9, 18, 1332), 3600L * 1000);
            put($(18, 26, 5093), 86400L * 1000);
        }

        // Builds a string of n2 - n chars, each being the table entry at n + i XORed with n3.
        private static String $(int n, int n2, int n3) {
            char[] chArray = new char[n2 - n];
            for (int i = 0; i < n2 - n; ++i) {
                chArray[i] = (char)($[n + i] ^ n3);
            }
            return new String(chArray);
        }
    };

    /**
     * 默认的频率限制
     */
    private static final Map<String, Long> sizeLimits = new HashMap<String, Long>(3) {
        // Default byte limit per period; resolveInterval looks these up by the keys of intervals
        // and unboxes the result, so each intervals key needs an entry here.
        private static short[] $ = {3027, 3033, 3034, 3010, 3050, 2944, 3032, 3036, 3035, 6994, 7000, 7003, 6979, 7019,
                7004, 7003, 6977, 6982, 5912, 5906, 5905, 5897, 5921, 5914, 5919, 5895};

        {
            // 1 * 1024 * 1024 = 1,048,576 bytes; the last entry allows 2,097,152.
            put($(0, 9, 2997), 1L * 1024 * 1024);
            put($(9, 18, 6964), 1L * 1024 * 1024);
            put($(18, 26, 6014), 2L * 1024 * 1024);

        }

        private static String $(int n, int n2, int n3) {
            char[] chArray = new char[n2 - n];
            for (int i = 0; i < n2 - n; ++i) {
                chArray[i] = (char)($[n + i] ^ n3);
            }
            return new String(chArray);
        }
    };

    /**
     * sp
     */
    private volatile SharedPreferences prefs;

    /**
     * 频控文件编辑类
     */
    private volatile SharedPreferences.Editor editor;

    /**
     * 每个key的频控记录次数
     */
    private Map<String, AtomicInteger> counts = new ConcurrentHashMap<>(5);

    /**
     * context
     */
    private Context context;

    /**
     * appid
     */
    private String appId;

    /**
     * 获取实例
     */
    public static FrequencyLimiter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * SingleInstance
     */
    static final class InstanceHolder {
        /**
         * Created on the first getInstance call, and construction reads the global env struct from
         * ControllerCenter.
         */
        private static final FrequencyLimiter INSTANCE = new FrequencyLimiter();
    }

    /**
     * Binding the Handler to the worker looper makes every handleMessage call run on that one
     * thread.
     */
    private FrequencyLimiter() {
        // 在工作线程执行
        super(WorkerThreadHolder.thread.getLooper());
        this.context = ControllerCenter.getGlobalEnvStruct().mAppContext;
        this.appId = ControllerCenter.getGlobalEnvStruct().getAppid();
        initSafely();

        // 兼容,移除旧文件
        File file = FileUtils.getLegacyFile(ControllerCenter.getGlobalEnvStruct().mAppContext, ControllerCenter.getGlobalEnvStruct().getAppid());
        // The legacy file is removed on construction if it still exists.
        if (file.exists()) {
            FileHelper.deleteFile(file);
        }
    }

    /**
     * 构建包含的频率
     *
     * @param interval    周期key
     * @param type        指定type
     * @param initiatorId initiatorId
     */
    private static List<String> buildKeys(String interval, String type, String initiatorId) {
        // Every key starts with the period name, which the prefix reset in handleMessage relies
        // on; for period P, type t and state s there are up to four keys: P, P+sep+t, P+sep+s and
        // P+sep+t+sep+s.
        List<String> keys = new ArrayList();
        keys.add(interval); // 默认包含单周期
        // key + type
        if (!TextUtils.isEmpty(type)) {
            keys.add(interval + $(26, 27, 6558) + type);
        }
        // key + initiatorId
        if (!TextUtils.isEmpty(initiatorId) && !$(27, 34, 4917).equalsIgnoreCase(initiatorId)) {
            keys.add(interval + $(34, 35, 9130) + initiatorId);
        }
        // key + type + initiatorId
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(initiatorId)) {
            keys.add(interval + $(35, 36, 8508) + type + $(36, 37, 2318) + initiatorId);
        }
        return keys;
    }

    /**
     * 判断能否获取到执行控制
     */
    public final boolean tryAcquire(@NonNull String size, long delta) {
        // Uses the same state source as the update path, so checks and updates address the same
        // keys.
        String initiatorId = ConfigStore.getInstance().getState();
        boolean acquire = true;
        // Starts as allowed, so an empty map allows everything; iteration order of the HashMap is
        // unspecified, so which period refuses first is not fixed.
        for (Map.Entry<String, Long> entry : intervals.entrySet()) {
            acquire = isAllowed(entry.getKey(), entry.getValue(), size, initiatorId, delta);
            if (!acquire) {
                break;
            }
        }
        return acquire;
    }

    /**
     * 判断是否在规定周期内处理
     */
    private boolean isAllowed(@NonNull String limitK, long limitI, @NonNull String size, @NonNull String initiatorId, long iValue) {

        // 延迟初始化
        initSafely();
        // If the preferences could not be opened, the check refuses rather than allowing an
        // uncounted send.
        if (prefs == null) {
            Log.w($(45, 53, 4294), $(53, 105, 1932));
            return false;
        }

        List<String> keys = buildKeys(limitK, size, initiatorId);
        // 来自配置（任意频控周期）
        Map<String, String> configMap = ConfigRefreshManager.getInstance().getConfigMap();

        // 每个key都需要判断
        for (String k : keys) {
            // Last reset time of this period; a missing entry defaults to now, so no reset is
            // requested before the first update seeds it.
            long lastTime = prefs.getLong($(105, 115, 1908).concat(String.valueOf(limitK)), System.currentTimeMillis());
            // 周期已过期,发送重置消息
            if (Math.abs(System.currentTimeMillis() - lastTime) > limitI) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = limitK;
                // arg1 is an int; the longest period, 86,400,000 ms, fits well below
                // Integer.MAX_VALUE.
                message.arg1 = Long.valueOf(limitI).intValue();
                sendMessage(message);
            }
            // Limit for this key comes from the config map if it has a usable value, else from
            // sizeLimits.
            long limitV = resolveInterval(configMap, limitK, k);
            long currentVal = prefs.getLong(k, 0L);
            // Equal to the limit still passes; with limit 1,048,576, counter 1,000,000 and delta
            // 50,000 the sum 1,050,000 is refused.
            if (currentVal + iValue <= limitV) {
                continue;
            }
            String msg = new StringBuilder().append($(115, 132, 565)).append(k)
                    .append($(132, 139, 9769)).append(limitV).append($(139, 146, 7486))
                    .append(currentVal).append($(146, 154, 3878)).append(iValue).toString();
            Log.i($(154, 162, 2304), msg);
            // The refusal is reported before returning false, so the caller skips this packet.
            recordSend(k);
            return false;
        }
        return true;
    }

    /**
     * 更新数据
     */
    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Adds msg.arg1 bytes to every key of every period for the type in msg.obj; arg1 being
            // an int bounds one update to about 2 GB.
            case 0: {
                initSafely();
                if (prefs == null) {
                    Log.w($(251, 259, 25881), $(259, 311, 27017));
                    break;
                }
                if (editor == null) {
                    Log.w($(311, 319, 18496), $(319, 377, 19036));
                    break;
                }
                String size = String.valueOf(msg.obj);
                long iSize = msg.arg1;

                // 更新每个周期
                String initiatorId = ConfigStore.getInstance().getState();
                for (String key : intervals.keySet()) {
                    String limitLeakTimeKey = $(377, 387, 27511).concat(String.valueOf(key));
                    // The reset timestamp is written only once, on the first update, which starts
                    // the period's clock.
                    if (!prefs.contains(limitLeakTimeKey)) {
                        editor.putLong(limitLeakTimeKey, System.currentTimeMillis());
                    }

                    // Same key scheme as isAllowed, so the counters checked there are the ones
                    // incremented here.
                    List<String> keys = buildKeys(key, size, initiatorId);
                    for (String k : keys) {
                        long currentValue = prefs.getLong(k, 0L);
                        editor.putLong(k, currentValue + iSize); // 更新
                    }
                }
                // apply updates the in-memory values at once, so later reads through prefs see the
                // new counters before the disk write ends.
                editor.apply(); // 提交
                break;
            }

            // Several reset messages can be queued for one period; the elapsed time is checked
            // again here, and the first reset writes a fresh timestamp so later ones do nothing.
            case 1: {
                String limitK = String.valueOf(msg.obj);
                long limitI = msg.arg1;
                initSafely();
                if (prefs == null) {
                    Log.w($(387, 395, 25536), $(395, 455, 30567));
                    break;
                }
                if (editor == null) {
                    Log.w($(455, 463, 27579), $(463, 521, 30861));
                    break;
                }
                // 拼接最后重置的记录key
                String limitLeakTimeKey = $(521, 531, 32622).concat(String.valueOf(limitK));
                long lastTime = prefs.getLong(limitLeakTimeKey, System.currentTimeMillis());
                long delta = Math.abs(System.currentTimeMillis() - lastTime);
                if (delta >= limitI) {
                    Map<String, ?> allMaps = prefs.getAll();
                    Set<String> keys = allMaps.keySet();
                    for (String key : keys) {
                        // Prefix matching zeroes the plain period counter and every type and state
                        // variant of it in one pass.
                        if (key.startsWith(limitK)) {
                            editor.putLong(key, 0); // 重置
                        }
                    }
                    editor.putLong(limitLeakTimeKey, System.currentTimeMillis());
                    editor.apply(); // 提交
                    // Clearing the counts lets refusals be reported again in the new period.
                    counts.clear();
                }
                break;
            }
            default:
                Log.w($(203, 211, 28152), $(211, 250, 31135) + msg.what + $(250, 251, 18833));
                break;
        }
    }

    /**
     * 记录频控次数
     */
    private void recordSend(String key) {
        // Reporting is throttled per key: counts 0 through 10 report, so each key reports at most
        // 11 times until the next reset clears counts.
        if ((counts.containsKey(key) && counts.get(key) != null && counts.get(key).get() > 10)) {
            return; // 不频繁记录
        }
        MetricsCenter.getInstance().reportLimitedKey(ConfigRefreshManager.getInstance().configData.priority, key);
        // A refusal on this one key is also reported as an overall limit event.
        if (key.equals($(37, 45, 9338))) {
            MetricsCenter.getInstance().reportLimited(ConfigRefreshManager.getInstance().configData.priority);
        }
        if (!counts.containsKey(key)) {
            counts.put(key, new AtomicInteger());
        }
        counts.get(key).incrementAndGet();
    }

    /**
     * 获取周期频率
     *
     * @param configMap configMap
     * @param interval  频控周期名词
     * @param key       频控key
     */
    private static long resolveInterval(Map<String, String> configMap, @NonNull String interval, @NonNull String key) {
        // Default limit for the period; unboxing fails if sizeLimits lacks the period.
        long limiter = sizeLimits.get(interval);
        // An override is per full key, so a type or state variant can have its own limit; a value
        // that fails to parse is logged and the default kept.
        if (configMap != null && configMap.containsKey(key) && !TextUtils.isEmpty(configMap.get(key))) {
            try {
                limiter = Long.parseLong(configMap.get(key));
            } catch (Throwable ex) {
                Log.w($(0, 8, 2239), $(8, 26, 5203), ex);
            }
        }
        return limiter;
    }

    /**
     * 初始化
     */
    private void initPrefs() {
        // Double-checked locking on the class lock with volatile fields; the preference file name
        // is the lowercased appId plus a suffix from $.
        if (prefs == null) {
            synchronized (FrequencyLimiter.class) {
                if (prefs == null) {
                    String name = appId.toLowerCase() + $(198, 203, 9045);
                    prefs = SharedPreferencesUtils.getSharedPreferences(context, name);
                }
            }
        }
        if (editor == null) {
            synchronized (FrequencyLimiter.class) {
                if (editor == null) {
                    // If prefs is still null here the call throws, which initSafely catches and
                    // logs.
                    editor = prefs.edit();
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void initSafely() {
        // Any failure is logged and swallowed, so callers test prefs and editor for null
        // afterwards, and the next call tries again.
        try {
            initPrefs();
        } catch (Throwable t) {
            Log.e($(162, 170, 7803), $(170, 198, 8156), t);
        }
    }



    private static short[] $ = {2266, 2265, 2252, 2193, 2265, 2259, 2256, 2248, 5172, 5174, 5159, 5235, 5182, 5170,
            5163, 5235, 5173, 5183, 5180, 5156, 5235, 5174, 5153, 5153, 5180, 5153, 6593, 4928, 4955, 4958, 4955, 4954,
            4930, 4955, 9205, 8547, 2385, 9244, 9238, 9237, 9229, 9253, 9246, 9243, 9219, 4259, 4256, 4277, 4328, 4256,
            4266, 4265, 4273, 2047, 2020, 2029, 2046, 2025, 2024, 2044, 2046, 2025, 2026, 2025, 2046, 2025, 2018, 2031,
            2025, 2047, 1964, 2021, 2047, 1964, 2018, 2041, 2016, 2016, 1952, 1964, 2031, 2029, 2018, 2018, 1963, 2040,
            1964, 2027, 2025, 2040, 1964, 2016, 2029, 2047, 2040, 1964, 2026, 2016, 2019, 2043, 1964, 2047, 2040, 2029,
            2040, 1815, 1793, 1798, 1798, 1835, 1792, 1821, 1817, 1809, 1835, 595, 601, 602, 578, 533, 601, 604, 600,
            604, 577, 537, 533, 606, 592, 588, 527, 533, 9733, 9737, 9796, 9800, 9809, 9747, 9737, 7442, 7454, 7504,
            7505, 7497, 7428, 7454, 3850, 3846, 3925, 3919, 3932, 3907, 3868, 3846, 2405, 2406, 2419, 2350, 2406, 2412,
            2415, 2423, 7710, 7709, 7688, 7765, 7709, 7703, 7700, 7692, 8117, 8114, 8117, 8104, 8188, 8111, 8116, 8125,
            8110, 8121, 8120, 8108, 8110, 8121, 8122, 8121, 8110, 8121, 8114, 8127, 8121, 8111, 8188, 8121, 8110, 8110,
            8115, 8110, 8970, 9011, 9017, 9018, 8994, 28061, 28062, 28043, 28118, 28062, 28052, 28055, 28047, 31225,
            31219, 31216, 31208, 31167, 31212, 31211, 31230, 31211, 31167, 31219, 31222, 31212, 31211, 31226, 31217,
            31226, 31213, 31167, 31217, 31216, 31211, 31167, 31212, 31210, 31215, 31215, 31216, 31213, 31211, 31167,
            31230, 31228, 31211, 31222, 31216, 31217, 31167, 31160, 18870, 25980, 25983, 25962, 25911, 25983, 25973,
            25974, 25966, 27130, 27105, 27112, 27131, 27116, 27117, 27129, 27131, 27116, 27119, 27116, 27131, 27116,
            27111, 27114, 27116, 27130, 27049, 27104, 27130, 27049, 27111, 27132, 27109, 27109, 27045, 27049, 27114,
            27112, 27111, 27111, 27054, 27133, 27049, 27118, 27116, 27133, 27049, 27109, 27112, 27130, 27133, 27049,
            27119, 27109, 27110, 27134, 27049, 27130, 27133, 27112, 27133, 18469, 18470, 18483, 18542, 18470, 18476,
            18479, 18487, 18991, 18996, 19005, 18990, 19001, 19000, 18988, 18990, 19001, 19002, 19001, 18990, 19001,
            18994, 19007, 19001, 18991, 19068, 19001, 19000, 18997, 18984, 18995, 18990, 19068, 18997, 18991, 19068,
            18994, 18985, 18992, 18992, 19056, 19068, 19007, 19005, 18994, 18994, 19067, 18984, 19068, 18990, 19001,
            19002, 18990, 19001, 18991, 18996, 19068, 19002, 18992, 18995, 18987, 19068, 18991, 18984, 19005, 18984,
            27412, 27394, 27397, 27397, 27432, 27395, 27422, 27418, 27410, 27432, 25509, 25510, 25523, 25582, 25510,
            25516, 25519, 25527, 30484, 30479, 30470, 30485, 30466, 30467, 30487, 30485, 30466, 30465, 30466, 30485,
            30466, 30473, 30468, 30466, 30484, 30535, 30478, 30484, 30535, 30473, 30482, 30475, 30475, 30539, 30535,
            30468, 30470, 30473, 30473, 30528, 30483, 30535, 30464, 30466, 30483, 30535, 30475, 30470, 30484, 30483,
            30535, 30485, 30466, 30465, 30485, 30466, 30484, 30479, 30535, 30483, 30478, 30474, 30466, 30484, 30483,
            30470, 30474, 30487, 27614, 27613, 27592, 27541, 27613, 27607, 27604, 27596, 30974, 30949, 30956, 30975,
            30952, 30953, 30973, 30975, 30952, 30955, 30952, 30975, 30952, 30947, 30958, 30952, 30974, 30893, 30952,
            30953, 30948, 30969, 30946, 30975, 30893, 30948, 30974, 30893, 30947, 30968, 30945, 30945, 30881, 30893,
            30958, 30956, 30947, 30947, 30890, 30969, 30893, 30975, 30952, 30955, 30975, 30952, 30974, 30949, 30893,
            30969, 30948, 30944, 30952, 30974, 30969, 30956, 30944, 30973, 32525, 32539, 32540, 32540, 32561, 32538,
            32519, 32515, 32523, 32561};

    /**
     * Same XOR decoding as the inner helpers, reading the class-level table.
     */
    private static String $(int n, int n2, int n3) {
        char[] chArray = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            chArray[i] = (char)(FrequencyLimiter.$[n + i] ^ n3);
        }
        return new String(chArray);
    }

}
