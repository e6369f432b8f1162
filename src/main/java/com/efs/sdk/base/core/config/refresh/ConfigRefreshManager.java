/*
 * Holds the current ConfigParams in memory and drives its loading, fetching, saving and
 * broadcasting through one Handler on the worker thread. start queues an init message, which
 * adopts the saved config or, when a cache file existed, sends an apply message, and a delayed
 * refresh message that fetches only when the file lock is held and the stored save time is older
 * than the configured interval. A parsed config replaces the in-memory one only when its priority
 * is strictly higher; it is then saved and change listeners and key callbacks are notified. Key
 * callbacks run on the main thread and the callback map is cleared after each pass.
 */
package com.efs.sdk.base.core.config.refresh;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.efs.sdk.base.IConfigRefreshAction;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.lock.FileLocker;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.WorkerThreadHolder;
import com.efs.sdk.base.observer.IConfigCallback;
import com.efs.sdk.base.observer.IEfsReporterObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Remote configuration manager responsible for remote configuration control
 */
public final class ConfigRefreshManager implements Handler.Callback {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and its constructor reads
     * the worker thread's looper and the global environment, so both must be ready by then.
     */
    private static class InstanceHolder {
        private final static ConfigRefreshManager INSTANCE =
                new ConfigRefreshManager();
    }

    public static ConfigRefreshManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ConfigRefreshManager() {
        handler = new Handler(WorkerThreadHolder.thread.getLooper(), this);
        prefsStore = new ConfigPrefsStore();
        configData = ConfigParams.create();
        refreshDelay = ControllerCenter.getGlobalEnvStruct().configRefreshDelayMills;

    }

    /**
     * When null, getRefreshAction falls back to RemoteConfigRefresher.
     */
    public IConfigRefreshAction refreshAction;
    /**
     * Handler running on the worker thread.
     */
    private Handler handler;

    private ConfigPrefsStore prefsStore;

    /**
     * Current config values.
     */
    public ConfigParams configData;

    /**
     * Enable or disable the refresh action.
     */
    public boolean refreshEnabled = true;

    /**
     * Delay before the first refresh check.
     */
    private long refreshDelay;

    /**
     * Callbacks waiting for one notification, each with the keys it asked for; notifyCallbacks
     * reads and clears this map on the main thread.
     */
    public Map<IConfigCallback, String[]> callbackKeys = new HashMap<>();
    public static final Random random = new Random();

    /**
     * For each callback, builds a map of only the requested keys present in the current config and
     * calls onChange, even with an empty map when nothing matches or no keys were given. Example:
     * keys {a, b} against config {a=1} yield {a=1}. configData is read when the runnable runs, not
     * when it is posted. An exception ends the pass silently before the map is cleared, so the
     * callbacks stay registered.
     */
    public void notifyCallbacks() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Table for this runnable's own decode, used only for its log line.
            private short[] encodedChars = {-23537, -23540, -23527, -23484, -23543, -23547, -23548, -23540, -23549, -23539,
                    -16518, -16518, -16518, -16535, -16535, -16535, -16521, -16588, -16584, -16583, -16591, -16578,
                    -16592, -16620, -16586, -16581, -16581, -16587, -16586, -16588, -16580, -16521, -16580, -16590,
                    -16594, -16521, -16578, -16604, -16521, -24234, -24235, -24235, -24234, -24320, -24297, -24294,
                    -24317, -24301, -24234, -24289, -24315, -24234};

            @Override
            public void run() {
                try {
                    for (IConfigCallback callback : callbackKeys.keySet()) {
                        String[] callbackKeyArray = callbackKeys.get(callback);
                        Map<String, String> result = new HashMap<>();
                        if (callbackKeyArray != null && callbackKeyArray.length != 0) {
                            for (String key : callbackKeyArray) {
                                if (configData.rawParams.containsKey(key)) {
                                    // getConfigMap copies the whole config on each call; the value
                                    // equals the one in rawParams.
                                    result.put(key, getConfigMap().get(key));
                                    Log.i(decode(0, 10, -23446), decode(10, 39, -16553) + key + decode(39, 52, -24202) + getConfigMap().get(key));
                                }
                            }
                        }
                        callback.onChange(result);
                    }
                    callbackKeys.clear();
                } catch (Throwable e) {
                    // ignore
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Check whether it is necessary to begin a refresh request.
     */
    private boolean shouldRefresh() {
        // Every check also deletes the old-format cache file.
        ConfigPrefsStore.deleteCacheFile();
        long lastRefreshTime = 0L;
        try {
            prefsStore.ensurePrefsSafe();
            if (prefsStore.prefs != null) {
                lastRefreshTime = prefsStore.prefs.getLong(decode(198, 215, 4843), 0L);

            }
        } catch (Throwable e) {
            // ignore
        }
        // The interval is in minutes. Example: interval 30 means a refresh once at least 1,800,000
        // ms have passed since the last save; with no stored time the baseline 0 makes the check
        // true.
        return System.currentTimeMillis() - lastRefreshTime >= configData.interval * 60L * 1000L;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Every message is reported as handled by returning true.
        switch (msg.what) {

            case MESSAGE_WHAT_INIT_PARAMS:
                // hasCacheFile deletes the file when it finds one, so this branch is taken once
                // per file.
                boolean hasCacheFile = ConfigPrefsStore.hasCacheFile();
                Log.i(decode(289, 299, 29391), decode(299, 320, 26910) + String.valueOf(hasCacheFile));
                if (hasCacheFile) {
                    // An empty message has arg1 0, so the apply step fetches only when the
                    // in-memory priority is below 0.
                    handler.sendEmptyMessage(MESSAGE_WHAT_APPLY_CONFIG);
                } else {
                    prefsStore.ensurePrefsSafe();
                    ConfigParams paramsLoaded = (prefsStore.prefs == null) ? null : loadConfigParams(prefsStore.prefs);
                    if (paramsLoaded == null) {
                        Log.i(decode(320, 330, 28309), decode(330, 360, 32524));
                    } else if (isOlderOrSame(paramsLoaded)) {
                        Log.i(decode(364, 374, 25243), decode(374, 397, 25002));
                    } else {
                        configData = paramsLoaded;
                        String message = decode(397, 421, 18975);
                        // Listeners hear of the loaded config only when its priority is not -1,
                        // the value loadConfigParams uses when no priority is stored.
                        if (-1 != configData.priority) {
                            notifyChange();
                            notifyCallbacks();
                            message += decode(421, 441, 31977);
                        }
                        Log.i(decode(441, 451, 27862), message);
                    }
                }

                break;
            case MESSAGE_WHAT_APPLY_CONFIG: {

                int newPriority = msg.arg1;
                // The same test as in refreshIfNewer runs again here because configData may have
                // changed while the message waited in the queue.
                if (newPriority <= configData.priority) {

                    Log.i(decode(451, 461, 24889), new StringBuilder().append(decode(461, 487, 32238)).append(newPriority).append(decode(487, 507, 26893)).toString());
                    Log.i(decode(507, 517, 31874), new StringBuilder().append(decode(517, 540, 32568)).append(configData.priority).append(decode(540, 545, 30951)).append(newPriority).append(decode(545, 565, 28311)).toString());
                } else {
                    fetchConfig();
                }

                break;
            }
            case MESSAGE_WHAT_PERSIST_CONFIG:
                persistConfig();

                break;
            case MESSAGE_WHAT_REFRESH_CONFIG:
                try {
                    // When the file lock is not held, this message is dropped and no refresh is
                    // rescheduled.
                    if (FileLocker.Holder.getInstance().isLocked()) {
                        if (shouldRefresh()) {
                            fetchConfig();
                        } else {
                            Log.i(decode(565, 575, 28855), decode(575, 632, 31501));
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;

        }
        return true;
    }

    /**
     * Load config from shared prefs.
     */
    private ConfigParams loadConfigParams(SharedPreferences prefs) {
        ConfigParams params = ConfigParams.create();

        // -1 marks a missing priority.
        params.priority = prefs.getInt(decode(360, 364, 32072), -1);
        Map<String, ?> stored = prefs.getAll();
        Set<String> keysSet = stored.keySet();
        Map<String, String> values = new HashMap<>();
        for (String key : keysSet) {
            // Entries that are not strings (the priority and the save time) read as the empty
            // default; getString would throw on them. Empty entries are dropped.
            String currentValue = stored.get(key) instanceof String ? (String) stored.get(key) : "";
            if (!TextUtils.isEmpty(currentValue)) {
                values.put(key, currentValue);
            }
        }
        params.update(values);

        return params;
    }

    /**
     * Requests a refresh when the given priority is newer than the one in memory.
     */
    public void refreshIfNewer(int newPriority) {
        // Only strictly higher priorities are queued; the priority travels in arg1 and is checked
        // again on the worker thread.
        if (newPriority <= configData.priority) {
            Log.i(decode(233, 243, 8383), new StringBuilder().append(decode(243, 269, 2341)).append(newPriority).append(decode(269, 289, 5470)).toString());
        } else {
            Message msg = Message.obtain();
            msg.arg1 = newPriority;
            msg.what = MESSAGE_WHAT_APPLY_CONFIG;
            handler.sendMessage(msg);
        }
    }

    /**
     * Compare the configuration priority with the version in memory to judge whether it is out of date.
     *
     * @param paramsLoaded config to compare
     * @return true if the config in memory has the same or a higher priority
     */
    private boolean isOlderOrSame(ConfigParams paramsLoaded) {

        // Equal priorities count as not newer, so a config with the same priority is never applied
        // twice.
        boolean bRet = configData.priority >= paramsLoaded.priority;
        if (!bRet) {
            String msg = new StringBuilder().append(decode(0, 24, 2950)).append(configData.priority).append(decode(24, 49, 1002)).append(paramsLoaded.priority).append(decode(49, 50, 456)).toString();
            Log.i(decode(50, 60, 5959), msg);
        }
        return bRet;
    }

    /**
     * Try to persist config parameters.
     */
    private void persistConfig() {
        boolean success = false;
        try {
            success = prefsStore.save(configData);
        } catch (Throwable e) {
            // ignore
        }
        // A failed or thrown save, for example when prefs cannot be created yet, retries every 3
        // seconds until one succeeds; configData is read at retry time, so the latest config is
        // the one saved.
        if (!success) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_PERSIST_CONFIG, 3000);
        }
    }

    /**
     * Notify config changed.
     */
    private void notifyChange() {
        try {
            // Each listener gets a fresh pair: the first message carries the config as JSON text,
            // the second is empty; both are recycled right after the call, so listeners must not
            // keep them.
            Set<ValueCallback<Pair<Message, Message>>> callbacks = ControllerCenter.getGlobalEnvStruct().getCallback(WHAT_CONFIG_CHANGE);
            for (ValueCallback<Pair<Message, Message>> callback : callbacks) {
                Message msg = Message.obtain(null, WHAT_CONFIG_CHANGE, new JSONObject(configData.rawParams).toString());
                Message extra = Message.obtain();
                callback.onReceiveValue(new Pair<>(msg, extra));
                msg.recycle();
                extra.recycle();
            }
            // callback for efs_reporter
            List<IEfsReporterObserver> efsReporterCallbacks = ControllerCenter.getGlobalEnvStruct().getEfsReporterObservers();
            for (IEfsReporterObserver callback : efsReporterCallbacks) {
                callback.onConfigChange();
            }
        } catch (Throwable e) {

            // An exception from one listener ends both loops, so later listeners miss this change.
            Log.e(decode(215, 225, 6812), e);
        }
    }

    public void start() {
        // Init runs at once and the refresh check after refreshDelay; each call queues both again,
        // and ConfigPrefsStore calls this on every prefs change.
        handler.sendEmptyMessage(MESSAGE_WHAT_INIT_PARAMS);
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_CONFIG, refreshDelay);


    }

    /**
     * The server's address: the configured host after a fixed scheme, or after the configured
     * scheme (switchState).
     */
    public String getVersionTag(boolean isOldVersion) {
        if (isOldVersion) {
            return decode(225, 233, 8863) + configData.host;
        } else {
            // The empty string literal turns switchState into text whatever its type.
            return configData.switchState + "" + configData.host;
        }
    }

    /**
     * Try fetching configuration from remote.
     */
    private void fetchConfig() {
        // Requires the file lock and refreshEnabled; refresh() runs synchronously on the caller's
        // thread, which is the worker thread when reached through a handler message.
        if (FileLocker.Holder.getInstance().isLocked()) {
            if (!refreshEnabled) {
                Log.i(decode(117, 127, 3312), decode(127, 161, 501));
                return;
            }
            String configJson = getRefreshAction().refresh();
            Log.i(decode(161, 171, 2619), decode(171, 198, 4541) + configJson);
            // A null or empty result leaves the config as it is, with no retry.
            if (!TextUtils.isEmpty(configJson)) {
                applyConfig(configJson);
            }
        } else {
            Log.i(decode(60, 70, 9164), decode(70, 117, 7034));
        }
    }

    /**
     * Apply the newest config received; on a parse failure a retry is scheduled.
     */
    public void applyConfig(String configJson) {
        ConfigParams newParams = ConfigParams.create();
        boolean parseSuccess = ConfigParser.parseConfig(configJson, newParams);
        if (parseSuccess) {
            if (!isOlderOrSame(newParams)) {
                // The new config is saved before listeners hear of it; a failed save schedules its
                // own retry.
                configData = newParams;
                persistConfig();
                notifyChange();
                notifyCallbacks();
            }
        } else {
            // The retry is an apply message with arg1 0, so it fetches again only when the
            // in-memory priority is below 0.
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_APPLY_CONFIG, 3000);
        }
    }

    @NonNull
    private IConfigRefreshAction getRefreshAction() {
        return refreshAction == null ? RemoteConfigRefresher.getInstance() : refreshAction;
    }

    /**
     * Returns a copy, so callers can change it without touching configData.
     */
    public Map<String, String> getConfigMap() {
        return new HashMap<>(configData.rawParams);
    }

    /**
     * Handler message codes; the four values must differ from one another.
     */
    private static final int MESSAGE_WHAT_APPLY_CONFIG = 1;
    private static final int MESSAGE_WHAT_INIT_PARAMS = 0;
    private static final int MESSAGE_WHAT_REFRESH_CONFIG = 2;
    private static final int MESSAGE_WHAT_PERSIST_CONFIG = 3;

    /**
     * Listener group id passed to getCallback and set as the what of change messages; it shares
     * the value 1 with the apply code but is never sent to this handler.
     */
    private static final int WHAT_CONFIG_CHANGE = 1;
    private static short[] encodedChars = new short[]{3045, 3059, 3060, 3060, 3043, 3048, 3058, 2982, 3045, 3049, 3048, 3040, 3055, 3041, 2982, 3056, 3043, 3060, 3061, 3055, 3049, 3048, 2982, 2990, 963, 970, 899, 921, 970, 901, 902, 910, 911, 920, 970, 926, 898, 907, 900, 970, 907, 900, 901, 926, 898, 911, 920, 970, 962, 481, 5922, 5921, 5940, 5993, 5924, 5928, 5929, 5921, 5934, 5920, 9129, 9130, 9151, 9186, 9135, 9123, 9122, 9130, 9125, 9131, 6930, 6939, 6921, 7002, 6932, 6933, 7002, 6922, 6943, 6920, 6935, 6931, 6921, 6921, 6931, 6933, 6932, 7002, 6926, 6933, 7002, 6920, 6943, 6940, 6920, 6943, 6921, 6930, 7002, 6937, 6933, 6932, 6940, 6931, 6941, 7002, 6940, 6920, 6933, 6935, 7002, 6920, 6943, 6935, 6933, 6926, 6943, 3221, 3222, 3203, 3294, 3219, 3231, 3230, 3222, 3225, 3223, 401, 412, 390, 404, 407, 409, 400, 469, 391, 400, 403, 391, 400, 390, 413, 469, 406, 410, 411, 403, 412, 402, 469, 403, 391, 410, 408, 469, 391, 400, 408, 410, 385, 400, 2654, 2653, 2632, 2581, 2648, 2644, 2645, 2653, 2642, 2652, 4571, 4559, 4562, 4560, 4509, 4558, 4568, 4559, 4555, 4568, 4559, 4499, 4509, 4568, 4571, 4558, 4509, 4574, 4562, 4563, 4571, 4564, 4570, 4509, 4564, 4558, 4509, 4743, 4746, 4760, 4767, 4788, 4761, 4750, 4749, 4761, 4750, 4760, 4739, 4788, 4767, 4738, 4742, 4750, 6905, 6906, 6895, 6834, 6911, 6899, 6898, 6906, 6901, 6907, 8951, 8939, 8939, 8943, 8940, 8869, 8880, 8880, 8410, 8409, 8396, 8337, 8412, 8400, 8401, 8409, 8406, 8408, 2374, 2384, 2391, 2391, 2368, 2379, 2385, 2309, 2374, 2378, 2379, 2371, 2380, 2370, 2309, 2387, 2368, 2391, 2390, 2380, 2378, 2379, 2309, 2380, 2390, 2309, 5490, 5502, 5424, 5425, 5502, 5424, 5435, 5435, 5434, 5502, 5418, 5425, 5502, 5420, 5435, 5432, 5420, 5435, 5421, 5430, 29354, 29353, 29372, 29409, 29356, 29344, 29345, 29353, 29350, 29352, 27002, 27003, 26994, 27003, 26986, 27003, 26942, 26993, 26994, 27002, 26942, 27005, 26993, 26992, 27000, 26999, 27001, 26942, 26999, 26989, 26942, 28400, 28403, 28390, 28347, 28406, 28410, 28411, 28403, 28412, 28402, 32618, 32613, 32638, 32639, 32632, 32556, 32608, 32611, 32621, 32616, 32556, 32608, 32611, 32623, 32621, 32608, 32556, 32623, 32611, 32610, 32618, 32613, 32619, 32556, 32618, 32621, 32608, 32639, 32617, 32546, 32043, 32062, 32045, 32058, 25342, 25341, 25320, 25269, 25336, 25332, 25333, 25341, 25330, 25340, 25033, 25055, 25048, 25048, 25039, 25028, 25054, 24970, 25033, 25029, 25028, 25036, 25027, 25037, 24970, 25054, 25029, 24970, 25049, 25035, 25031, 25039, 24964, 19059, 19056, 19070, 19067, 19007, 19068, 19056, 19057, 19065, 19062, 19064, 19007, 19065, 19053, 19056, 19058, 19007, 19052, 19051, 19056, 19053, 19070, 19064, 19066, 31945, 31880, 31879, 31885, 31945, 31879, 31878, 31901, 31872, 31887, 31888, 31945, 31878, 31883, 31898, 31884, 31899, 31903, 31884, 31899, 27827, 27824, 27813, 27896, 27829, 27833, 27832, 27824, 27839, 27825, 24924, 24927, 24906, 24855, 24922, 24918, 24919, 24927, 24912, 24926, 32141, 32155, 32156, 32156, 32139, 32128, 32154, 32206, 32141, 32129, 32128, 32136, 32135, 32137, 32206, 32152, 32139, 32156, 32157, 32135, 32129, 32128, 32206, 32135, 32157, 32206, 26913, 26925, 26979, 26978, 26925, 26979, 26984, 26984, 26985, 26925, 27001, 26978, 26925, 27007, 26984, 26987, 27007, 26984, 27006, 26981, 31975, 31972, 31985, 31916, 31969, 31981, 31980, 31972, 31979, 31973, 32603, 32589, 32586, 32586, 32605, 32598, 32588, 32536, 32603, 32599, 32598, 32606, 32593, 32607, 32536, 32590, 32605, 32586, 32587, 32593, 32599, 32598, 32528, 30926, 30919, 30862, 30868, 30919, 28347, 28343, 28409, 28408, 28343, 28409, 28402, 28402, 28403, 28343, 28387, 28408, 28343, 28389, 28402, 28401, 28389, 28402, 28388, 28415, 28882, 28881, 28868, 28825, 28884, 28888, 28889, 28881, 28894, 28880, 31555, 31586, 31533, 31608, 31613, 31593, 31596, 31609, 31592, 31533, 31588, 31614, 31533, 31615, 31592, 31612, 31608, 31588, 31615, 31592, 31593, 31521, 31533, 31585, 31592, 31614, 31614, 31533, 31609, 31589, 31596, 31587, 31533, 31541, 31589, 31533, 31614, 31588, 31587, 31598, 31592, 31533, 31609, 31589, 31592, 31533, 31585, 31596, 31614, 31609, 31533, 31608, 31613, 31593, 31596, 31609, 31592};

    /**
     * Same XOR decoding as in the other classes, reading this class's own table; each slice must
     * lie within its bounds.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
