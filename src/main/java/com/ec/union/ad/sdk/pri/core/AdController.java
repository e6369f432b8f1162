/*
 * Runs ads of one ad type per instance. Each request is checked, turned into an AdSlotConfig and
 * sent through PayRequests.queryProducts. The returned ConfigEnvelope is cached by position id and
 * passed to performAction, which takes a platform ad object from AdFactory (or, for video types,
 * from the cache) and calls show, load or loadAndShow with an EventHook. The permission-wrapped
 * entry points first call ECAdEntry.requestPermission, and on success may swap the caller's
 * position id for a per-type key. Activity lifecycle calls go to currentAd, which each later
 * request may replace. For splash ads, a main-thread runnable polls every 500 ms and forces a
 * dismiss once the timeout has passed.
 */
package com.ec.union.ad.sdk.pri.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ec.ke.shen.AdConfigManager;
import com.ec.ke.shen.AdConfigResponse;
import com.ec.ke.shen.AdFactory;
import com.ec.ke.shen.AdSlotConfig;
import com.ec.ke.shen.ConfigEnvelope;
import com.ec.ke.shen.Constants;
import com.ec.ke.shen.PayRequests;
import com.ec.ke.shen.PayStateStore;
import com.ec.union.ecu.spg.tool.PermissionTool;
import com.ec.ke.shen.ResultCallback;
import com.ec.ke.shen.AdSource;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECAdEntry;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAd;
import com.ec.union.ad.sdk.platform.IECAdFeedAdDataListener;
import com.ec.union.ad.sdk.platform.IECAdListener;
import com.ec.union.ad.sdk.platform.IECAdSync;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Loads and shows ads of one ad type, creating the platform ad object
 * through {@link AdFactory}.
 */
public class AdController {

    /**
     * Action codes that drive onEntryResult and performAction. The callers pass the literals 1, 2
     * and 3 rather than these names, so the values must stay equal to those literals.
     */
    private static final int ACTION_SHOW = 1;
    private static final int ACTION_LOAD = 2;
    private static final int ACTION_LOAD_AND_SHOW = 3;

    /**
     * Character table read only through decode. Each message is a start/end slice XORed with a
     * per-call key, so inserting or removing entries shifts every later slice used across the
     * class.
     */
    private static short[] encoded = {27488, 20791, 21147, 31519, 30800, -22118, 16873, 16873, -19989, -9449, 20468, 24013,
            -9450, 16944, -9467, 6729, 6729, 6729, 6729, 6729, 6729, 1786, 1779, 1756, 1748, 1783, 1759, 1762, 1696,
            1783, 1758, 1770, 1777, 1783, 1728, 1732, 1766, 1783, 1780, 1699, 1765, 1786, 1779, 1732, 1760, 1783, 1728,
            1778, 1791, 1783, 1758, 1727, 1768, 1783, 1780, 1699, 1782, 1783, 1763, 1770, 1782, 1731, 1696, 1764, 1756,
            3973, 3990, 3976, 4050, 3973, 3990, 4053, 4055, 3973, 4012, 3980, 3980, 3973, 4012, 4049, 3974, 4017, 4027,
            4049, 4009, 4050, 3981, 4018, 4005, 4055, 4027, 4018, 4052, 3989, 4011, 4014, 4027, 4059, 4011, 4014, 3975,
            4041, 4023, 4016, 4007, 4016, 4003, 4063, 4063, 4778, 4838, 4862, 4861, 4778, 4834, 4765, 4782, 4778, 4739,
            4791, 4780, 4778, 4765, 4761, 4795, 4778, 4777, 4775, 4770, 4737, 4750, 4746, 4751, 4862, 4777, 4838, 4750,
            4791, 4739, 4853, 4848, 1202, 1199, 1181, 1173, 1215, 1191, 1206, 1188, 1158, 1191, 1210, 1177, 1161, 1207,
            1202, 1233, 1226, 1191, 1210, 1181, 1228, 1169, 1210, 1230, 1225, 1226, 1202, 1195, 1229, 1169, 1210, 1225,
            1225, 1169, 1206, 1178, 1229, 1226, 1202, 1203, 1229, 1161, 1219, 1219, 9316, 9320, 9322, 9257, 9314, 9316,
            9257, 9330, 9321, 9326, 9320, 9321, 9257, 9314, 9316, 9318, 9315, 9327, 9314, 9323, 9335, 9314, 9333, 9257,
            9284, 9320, 9321, 9313, 9326, 9312, 22936, 19392, 28335, 18922, 17375, -5991, 24929, 29744, 17476, 20163,
            17700, 10135, 3226, 3251, 3207, 3228, 3226, 3245, 3241, 3211, 3226, 3251, 3241, 3210, 3226, 3214, 3253,
            3227, 3226, 3248, 3253, 3240, 3223, 3225, 3253, 3260, 3237, 3210, 3264, 3264, 4113, 4119, 4122, 4139, 4111,
            4140, 4103, 4151, 4200, 4106, 4103, 4096, 4212, 4140, 4103, 4147, 4219, 4215, 4103, 4097, 4210, 4106, 4208,
            4113, 4148, 4102, 4151, 4111, 4112, 4148, 4222, 4222, 4156, 607, 596, 590, 584, 579, 613, 601, 598, 603,
            585, 585, 613, 596, 603, 599, 607, 5908, 5906, 5934, 5889, 5892, 5917, 5934, 5890, 5906, 5908, 5919, 5908,
            5934, 5912, 5909, 1145, 1105, 1106, 1140, 1145, 1107, 1110, 1143, 1145, 1104, 1098, 1129, 1145, 1133, 1110,
            1144, 2244, 2275, 2255, 2303, 2285, 2300, 2213, 2274, 1037, 1060, 1040, 1035, 1037, 1082, 1086, 1052, 1081,
            1080, 1087, 1057, 1068, 1027, 1053, 1064, 1074, 1053, 1111, 1111, 8938, 8898, 8897, 8935, 8938, 8896, 8901,
            8932, 8938, 8898, 8866, 8907, 8935, 8937, 8935, 8916, 427, 396, 416, 400, 386, 403, 458, 397, 5595, 5618,
            5574, 5597, 5595, 5612, 5608, 5578, 5615, 5614, 5609, 5623, 5626, 5589, 5579, 5630, 5604, 5579, 5505, 5505,
            7972, 7996, 8062, 7982, 7994, 8048, 8048, 8048, 8048, 3483, 3459, 3521, 3469, 3470, 3456, 3461, 3488, 3471,
            3461, 3506, 3465, 3470, 3478, 3521, 44, 11, 39, 23, 5, 20, 77, 10, 4354, 4395, 4383, 4356, 4354, 4405, 4401,
            4371, 4406, 4407, 4400, 4398, 4387, 4364, 4370, 4391, 4413, 4370, 4440, 4440, 529, 534, 614, 531, 598, 536,
            600, 614, 530, 632, 622, 588, 530, 595, 576, 528, 595, 536, 610, 592, 594, 535, 587, 619, 528, 536, 587,
            626, 531, 623, 621, 623, 601, 594, 588, 586, 603, 535, 595, 624, 531, 632, 591, 633, 587, 612, 597, 621,
            626, 598, 540, 540, 8116, 8118, 8123, 8123, 8183, 8067, 8110, 8103, 8114, 8183, 8114, 8101, 8101, 8120,
            8101, 8185, 5395, 5434, 5390, 5397, 5395, 5412, 5408, 5378, 5426, 5395, 5425, 5435, 5395, 5392, 5382, 5425,
            5395, 5471, 5408, 5439, 5395, 5392, 5447, 5394, 5395, 5383, 5390, 5394, 5415, 5413, 5449, 5449, 6886, 6895,
            6848, 6856, 6891, 6851, 6910, 6844, 6891, 6850, 6902, 6893, 6891, 6876, 6872, 6906, 6891, 6888, 6847, 6905,
            6886, 6895, 6872, 6908, 6891, 6876, 6894, 6883, 6891, 6850, 6819, 6900, 6861, 6877, 6877, 6878, 6862, 6853,
            6852, 6893, 6900, 6853, 6876, 6887, 6901, 6883, 6852, 6888, 6847, 6840, 6848, 6849, 6847, 6844, 6887, 6833,
            7567, 7577, 7560, 7610, 7577, 7577, 7576, 7613, 7576, 7608, 7581, 7560, 7581, 7600, 7573, 7567, 7560, 7577,
            7570, 7577, 7566, 1653, 1662, 1636, 1634, 1641, 1617, 1652, 1603, 1651, 1653, 1662, 1649, 1634, 1657, 1663};

    private ViewGroup container;
    private ECAdType adType;
    private IECAdListener listener;
    public IECAd currentAd;
    private Handler mainHandler;
    private Runnable splashTimeoutTask;
    private Activity activity;
    /**
     * Time counted by the splash poller. It grows by 500 on each repost and is reset to 0 when the
     * poller fires.
     */
    private int elapsedMs;
    /**
     * Defaults to 5000 ms. For splash ads the constructor replaces it with the stored count when
     * that count is positive.
     */
    private int splashTimeoutMs;
    /**
     * Set from the config extra in performAction. While true, isReady reports true even with no ad
     * object.
     */
    public boolean rewardReady;
    /**
     * Looked up by findCachedAd with any key from adKeys, and by performAction with posId, a
     * one-character separator from the table, and adId. Nothing in this class adds entries.
     */
    public Map<String, IECAd> adCache;
    /**
     * Keys scanned by findCachedAd with a substring match, not an exact one.
     */
    public Set<String> adKeys;
    /**
     * Last envelope received for each position id. It is stored in onEntryResult and reused by the
     * cached path of displayAd.
     */
    public Map<String, ConfigEnvelope> entryCache;
    /**
     * Static, so the last non-empty value is shared by every controller in the process.
     */
    private static String extraData;

    private IECAdFeedAdDataListener feedListener;

    public AdController(Activity activity, ViewGroup container,
        IECAdListener listener, ECAdType adType) {
        this.adCache = new HashMap<>();
        this.adKeys = new HashSet<>();
        this.entryCache = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Default splash timeout. For splash ads it may be replaced further down from the stored
        // count.
        this.splashTimeoutMs = 5000;
        // Polls every 500 ms and dismisses the splash ad once the timeout has passed
        this.splashTimeoutTask = new Runnable() {
            private final short[] encoded = {-1259, -1958, 10640, -15901, -804, -8223, -645, -10220, -466, -671, -175, -2716,
                    -4184, 24098, -4317, -11258, -2006, -10968, -2668, -10583, 9621, 9994, -6432, 22378, -6549, -8882,
                    -3742, -9120, 8852, -361, 14857, -1734, 9191, 20712, -3868, -2513, 8727, 8328, 20712, -361, 14857,
                    -3868, -3157, -20902, -20900, -20916, -20881, -20877, -20866, -20884, -20873, -20909, -20874, -20884,
                    -20885, -20870, -20879, -20870, -20883, -20929, -20874, -20884, -20929, -20879, -20886, -20877, -20877};

            @Override
            public void run() {
                // Timing: elapsedMs starts at 0, and each run that is not yet due reposts itself
                // 500 ms later and adds 500. With the 5000 ms default, the run at 4500 ms raises
                // elapsedMs to 5000, so the run at about 5000 ms, after ten reposts, is the one
                // that fires.
                if (elapsedMs >= splashTimeoutMs) {
                    Ut.logI(decode(0, 4, -23531));
                    // Only splash controllers act on the timeout. The cast assumes that a SPLASH
                    // controller was built with an ECSplashAd.ECSplashListener; any other listener
                    // type would throw here.
                    if (adType == ECAdType.SPLASH) {
                        ECSplashAd.ECSplashListener sl = (ECSplashAd.ECSplashListener) listener;
                        if (sl != null) {
                            // The splash is dismissed only when it has neither shown nor already
                            // closed, so an ad that already appeared or closed gets no second
                            // dismiss.
                            if (sl.shown) {
                                Ut.logI(decode(4, 18, -24274));
                            } else if (sl.dismissed) {
                                Ut.logI(decode(18, 28, -22426));
                            } else {
                                Ut.logI(decode(28, 43, -20508));
                                sl.onAdDismissed();
                            }
                        } else {
                            Ut.logI(decode(43, 67, -20961));
                        }
                    }
                    // removeCallbacks drops any duplicate pending posts of this runnable. Nulling
                    // the handler and task makes showAdWithPermission skip the poller from then
                    // on, so it fires at most once per controller.
                    mainHandler.removeCallbacks(this);
                    elapsedMs = 0;
                    mainHandler = null;
                    splashTimeoutTask = null;
                } else {
                    mainHandler.postDelayed(this, 500L);
                    elapsedMs += 500;
                }
            }

            // Same XOR slice decoding as the outer decode, but over this runnable's own table.
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        };
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        this.adType = adType;
        if (adType == ECAdType.SPLASH) {
            // A stored value of zero or less keeps the 5000 ms default.
            int stored = AdConfigManager.getInstance().getStoredCount(activity);
            if (stored > 0) {
                this.splashTimeoutMs = stored;
            }
            Ut.logI(decode(0, 15, 9247) + this.splashTimeoutMs);
        }
    }

    /**
     * This and the lifecycle methods below forward to currentAd with the held activity, and do
     * nothing while no ad object exists.
     */
    public void stop() {
        if (this.currentAd != null) {
            this.currentAd.onStop(activity);
        }
    }

    public void destroy() {
        if (this.currentAd != null) {
            this.currentAd.onDestroy(activity);
        }
    }

    public void pause() {
        if (this.currentAd != null) {
            this.currentAd.onPause(activity);
        }
    }

    public void resume() {
        if (this.currentAd != null) {
            this.currentAd.onResume(activity);
        }
    }

    public void restart() {
        if (this.currentAd != null) {
            this.currentAd.onRestart(activity);
        }
    }

    public void start() {
        if (this.currentAd != null) {
            this.currentAd.onStart(activity);
        }
    }

    /**
     * Empty values are ignored, so the shared extra data can be replaced but never cleared through
     * this method.
     */
    public void setExtraData(String extraData2) {
        if (!Ut.isStringEmpty(extraData2)) {
            extraData = extraData2;
        }
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * The listener is kept so that performAction can hand it again to a FEED ad object created
     * later. The reflective lookup uses getDeclaredMethod, so only a method declared on the
     * concrete ad class itself is found. If the method is missing, a NoSuchMethodException goes to
     * the catch and only its stack trace is printed.
     */
    public void setFeedAdDataListener(IECAdFeedAdDataListener dataListener) {
        this.feedListener = dataListener;
        if (this.currentAd != null) {
            try {
                Class<?> cls = this.currentAd.getClass();
                String methodName = decode(615, 636, 7676);
                Method method = cls.getDeclaredMethod(methodName, IECAdFeedAdDataListener.class);
                if (method != null) {
                    method.invoke(this.currentAd, dataListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleNewIntent(Intent intent) {
        if (this.currentAd != null) {
            this.currentAd.onNewIntent(activity, intent);
        }
    }

    public void saveInstanceState(Bundle state) {
        if (this.currentAd != null) {
            this.currentAd.onSaveInstanceState(activity, state);
        }
    }

    public void handleConfigChange(Configuration newConfig) {
        if (this.currentAd != null) {
            this.currentAd.onConfigurationChanged(activity, newConfig);
        }
    }

    /**
     * Any exception from the ad object is printed and swallowed, so callers never see a failure
     * here.
     */
    public void setVisibility(boolean visible) {
        if (this.currentAd != null) {
            try {
                this.currentAd.setVisibility(visible);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the shared extra data as a class name and loads it through the activity's class
     * loader. Returns null when no extra data is set.
     */
    public Class<?> getAdClass() {
        String clsName = getExtraData();
        return !Ut.isStringEmpty(clsName) ? Ut.getCls(this.activity.getClassLoader(), clsName) : null;
    }

    /**
     * True when the config marked the reward as ready, even with no ad object, or when the current
     * ad reports itself ready.
     */
    public boolean isReady() {
        return this.rewardReady || (this.currentAd != null && this.currentAd.isReady());
    }

    /**
     * The reflective lookup only checks that the concrete class declares a one-String method named
     * from the table; the call itself goes through the IECAd interface. If that method is not
     * declared, the exception is caught and the scenario is not passed on.
     */
    public void setScenario(String scenario) {
        if (this.currentAd != null) {
            try {
                Class<?> cls = this.currentAd.getClass();
                String methodName = decode(636, 651, 1552);
                Method method = cls.getDeclaredMethod(methodName, String.class);
                if (method != null) {
                    this.currentAd.entryAdScenario(scenario);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the permission path with no scenario, unlike displayAdSimple, which calls
     * displayAd directly.
     */
    public void showAd(String posId) {
        showAdWithPermission(posId, null);
    }

    public void displayAdSimple(String posId) {
        displayAd(posId, null);
    }

    /**
     * After validation, queries the slot config and finishes as a load (action 2) in the callback.
     */
    public void loadAd(String posId) {
        if (validateRequest(posId)) {
            final String posId2 = posId;
            ResultCallback<ConfigEnvelope> cb = new ResultCallback<ConfigEnvelope>() {
                @Override
                public void onResult(ConfigEnvelope result) {
                    onEntryResult(result, posId2, 2, null);
                }
            };
            PayRequests.queryProducts(this.activity, createRequest(posId), cb);
        }
    }

    /**
     * Action 3. The loadParams map is carried unchanged to IECAdSync.loadAndShow.
     */
    public void loadAndShowAd(String posId, Map<String, String> loadParams) {
        if (validateRequest(posId)) {
            final String posId2 = posId;
            final Map<String, String> map = loadParams;
            ResultCallback<ConfigEnvelope> cb = new ResultCallback<ConfigEnvelope>() {
                @Override
                public void onResult(ConfigEnvelope result) {
                    onEntryResult(result, posId2, 3, map);
                }
            };
            PayRequests.queryProducts(this.activity, createRequest(posId), cb);
        }
    }

    /**
     * For reward and full video, an ad cached under a key containing posId skips the query and
     * reuses the envelope from entryCache. If no envelope was cached for posId, onEntryResult gets
     * null and reports error 108.
     */
    public void displayAd(String posId, String scenario) {
        if (validateRequest(posId)) {
            if (this.adType == ECAdType.REWARDVIDEO || this.adType == ECAdType.FULLVIDEO) {
                // On a cache miss this sets currentAd to null before the query runs. performAction
                // then finds or creates the ad object.
                this.currentAd = findCachedAd(posId);
                if (this.currentAd != null) {
                    onEntryResult(this.entryCache.get(posId), posId, 1, null, scenario);
                    return;
                }
            }
            final String posId2 = posId;
            final String str = scenario;
            ResultCallback<ConfigEnvelope> cb = new ResultCallback<ConfigEnvelope>() {
                @Override
                public void onResult(ConfigEnvelope result) {
                    onEntryResult(result, posId2, 1, null, str);
                }
            };
            PayRequests.queryProducts(this.activity, createRequest(posId), cb);
        }
    }

    /**
     * This and the other two permission wrappers follow the same pattern. On success, the position
     * id is replaced by the per-type key whenever isPlatformAvailable is true; otherwise the
     * caller's id is kept. On failure, the listener gets error 103.
     */
    public void loadAndShowWithPermission(String posId, final Map<String, String> loadParams) {
        final String posId3 = posId;
        ECAdEntry.requestPermission(this.activity, new PermissionTool.OnApplyPermissionListener() {
            private final short[] encoded = {-15978, -15951, -15971, -15955, -15990, -15999, -15992, -15892, -15891, -15945,
                    -15966, -15904, -15903, -15999, -15893, -15958, -15896, -15945, -15972, -15959, -15904, -15892,
                    -15972, -15998, -15891, -15892, -15972, -15940, -15893, -15987, -15947, -15978, -15967, -15956,
                    -15981, -15978, -15967, -15903, -15955, -15973, -15894, -15979, -15955, -15975, -15893, -15881,
                    -15969, -15973, -15904, -15941, -15894, -15973, -15881, -15885, -15969, -15972, -15885, -15977,
                    -15943, -15979, -15880, -15881, -15992, -15986, -15971, -15990, -15971, -15991, -15899};

            @Override
            public void onPermissionReqSuccess() {
                String posToUse;
                AdController adController = AdController.this;
                // The per-type key from getAdTypeKey takes the place of the caller's id whenever
                // the class checked by isPlatformAvailable loads.
                if (adController.isPlatformAvailable()) {
                    AdController adController2 = AdController.this;
                    String adTypeKey = adController2.getAdTypeKey(adController2.adType);
                    posToUse = adTypeKey;
                } else {
                    posToUse = posId3;
                }
                adController.loadAndShowAd(posToUse, loadParams);
            }

            @Override
            public void onPermissionReqFail() {
                if (AdController.this.listener != null) {
                    // The message is built from this listener's own table and then passed through
                    // Ut.deCode.
                    AdController.this.listener.onAdFailed(new ECAdError(103, Ut.deCode(decode(0, 69, -15912))));
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Load-only version of the permission wrapper. It ends in loadAd, so no scenario or loadParams
     * are involved.
     */
    public void loadAdWithPermission(String posId) {
        final String posId2 = posId;
        ECAdEntry.requestPermission(this.activity, new PermissionTool.OnApplyPermissionListener() {
            private final short[] encoded = {-5552, -5513, -5541, -5525, -5556, -5561, -5554, -5590, -5589, -5519, -5532,
                    -5594, -5593, -5561, -5587, -5524, -5586, -5519, -5542, -5521, -5594, -5590, -5542, -5564, -5589,
                    -5590, -5542, -5510, -5587, -5557, -5517, -5552, -5529, -5526, -5547, -5552, -5529, -5593, -5525,
                    -5539, -5588, -5549, -5525, -5537, -5587, -5583, -5543, -5539, -5594, -5507, -5588, -5539, -5583,
                    -5579, -5543, -5542, -5579, -5551, -5505, -5549, -5570, -5583, -5554, -5560, -5541, -5556, -5541,
                    -5553, -5597};

            @Override
            public void onPermissionReqSuccess() {
                String posId;
                AdController adController = AdController.this;
                if (adController.isPlatformAvailable()) {
                    AdController adController2 = AdController.this;
                    String adTypeKey = adController2.getAdTypeKey(adController2.adType);
                    posId = adTypeKey;
                } else {
                    posId = posId2;
                }
                adController.loadAd(posId);
            }

            @Override
            public void onPermissionReqFail() {
                if (AdController.this.listener != null) {
                    AdController.this.listener.onAdFailed(new ECAdError(103, Ut.deCode(decode(0, 69, -5602))));
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Show version of the permission wrapper. It is also the only place that starts the splash
     * timeout poller.
     */
    public void showAdWithPermission(String posId, final String scenario) {
        final String posId3 = posId;
        ECAdEntry.requestPermission(this.activity, new PermissionTool.OnApplyPermissionListener() {
            private final short[] encoded = {-14045, -14076, -14040, -14056, -14017, -14028, -14019, -13991, -13992, -14078,
                    -14057, -13995, -13996, -14028, -13986, -14049, -13987, -14078, -14039, -14052, -13995, -13991,
                    -14039, -14025, -13992, -13991, -14039, -14071, -13986, -14024, -14080, -14045, -14060, -14055,
                    -14042, -14045, -14060, -13996, -14056, -14034, -13985, -14048, -14056, -14036, -13986, -14014,
                    -14038, -14034, -13995, -14066, -13985, -14034, -14014, -14010, -14038, -14039, -14010, -14046,
                    -14068, -14048, -14003, -14014, -14019, -14021, -14040, -14017, -14040, -14020, -14000, 2833, 2142,
                    1027, -8272, 12775, 2833, 3546, 5387, 5700, -14450, 12285, 4879, 15885, 12285, -19193, 19045, 19070,
                    19047, 19047, 18987, 18998, 18998, 18987, 19046, 19011, 19050, 19045, 19055, 19047, 19054, 19065,
                    18987, 19063, 19063, 18987, 19045, 19070, 19047, 19047, 18987, 18998, 18998, 18987, 19046, 19039,
                    19042, 19046, 19054, 19016, 19044, 19070, 19045, 19071, 19054, 19065, 19033, 19070, 19045, 19045,
                    19050, 19049, 19047, 19054};

            @Override
            public void onPermissionReqSuccess() {
                String pos;
                AdController adController = AdController.this;
                if (adController.isPlatformAvailable()) {
                    AdController adController2 = AdController.this;
                    String adTypeKey = adController2.getAdTypeKey(adController2.adType);
                    pos = adTypeKey;
                } else {
                    pos = posId3;
                }
                // The poller is posted right after displayAd returns, so the timeout counts from
                // the request and not from any ad callback.
                adController.displayAd(pos, scenario);
                if (AdController.this.adType == ECAdType.SPLASH) {
                    // Both are null once the poller has fired on this controller, so a later
                    // splash show only logs and skips the timer.
                    if (AdController.this.mainHandler == null || AdController.this.splashTimeoutTask == null) {
                        Ut.logI(decode(76, 132, 18955));
                        return;
                    }
                    Ut.logI(decode(69, 76, 21521));
                    AdController.this.mainHandler.post(AdController.this.splashTimeoutTask);
                }
            }

            @Override
            public void onPermissionReqFail() {
                if (AdController.this.listener != null) {
                    AdController.this.listener.onAdFailed(new ECAdError(103, Ut.deCode(decode(0, 69, -13971))));
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Maps each known ad type to its key in Constants. Any other type gets a fixed string taken
     * from the class table.
     */
    private String getAdTypeKey(ECAdType type) {
        String key;
        switch (type) {
            case FEED:
                key = Constants.keyK;
                break;
            case BANNER:
                key = Constants.keyI;
                break;
            case SPLASH:
                key = Constants.keyH;
                break;
            case FULLVIDEO:
                key = Constants.keyM;
                break;
            case INTERSTITIAL:
                key = Constants.keyJ;
                break;
            case REWARDVIDEO:
                key = Constants.keyN;
                break;
            default:
                key = decode(15, 21, 6777);
                break;
        }
        return key;
    }

    /**
     * True when the class named by a table slice can be loaded. Any Exception, such as
     * ClassNotFoundException, gives false.
     */
    private boolean isPlatformAvailable() {
        try {
            Class.forName(decode(185, 215, 9223));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The key set is copied into a list first. The first key that contains posId and maps to a
     * non-null ad wins. HashSet order is unspecified, so with several matches any of them may be
     * returned, and a posId of "12" also matches a key such as "123…".
     */
    private IECAd findCachedAd(String posId) {
        List<String> keys = new ArrayList<>();
        keys.addAll(this.adKeys);
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            if (keys.get(i).contains(posId) && this.adCache.get(keys.get(i)) != null) {
                return this.adCache.get(keys.get(i));
            }
        }
        return null;
    }

    /**
     * Checks run in order: network (114), empty posId (105), then null adType (105). The first
     * failing check reports its error and returns false. With no listener, a failed request is
     * dropped silently.
     */
    private boolean validateRequest(String posId) {
        if (!Ut.isNetConnect(this.activity)) {
            if (this.listener != null) {
                this.listener.onAdFailed(new ECAdError(114, Ut.deCode(decode(65, 109, 4066))));
            }
            return false;
        } else if (Ut.isStringEmpty(posId)) {
            if (this.listener != null) {
                this.listener.onAdFailed(new ECAdError(105, Ut.deCode(decode(109, 141, 4813))));
            }
            return false;
        } else if (this.adType == null) {
            if (this.listener != null) {
                this.listener.onAdFailed(new ECAdError(105, Ut.deCode(decode(141, 185, 1278))));
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The request carries the ad type string, the position id and the SDK infos from ECAdEntryMgr.
     */
    private AdSlotConfig createRequest(String posId) {
        AdSlotConfig entry = new AdSlotConfig();
        entry.setAdType(this.adType.getAdType());
        entry.setPosId(posId);
        entry.setSdkInfos(ECAdEntryMgr.getSdkInfos());
        return entry;
    }

    private void onEntryResult(ConfigEnvelope envelope, String posId, int action, Map<String, String> loadParams) {
        onEntryResult(envelope, posId, action, loadParams, null);
    }

    /**
     * The envelope is cached before the action runs so that a later cached displayAd can reuse it.
     * The valid data is registered with PayStateStore under this ad type before performAction,
     * because performAction reads the current product back from that store. A null envelope
     * reports error 108.
     */
    private void onEntryResult(ConfigEnvelope envelope, String posId, int action, Map<String, String> loadParams, String scenario) {
        if (envelope != null) {
            this.entryCache.put(posId, envelope);
            AdConfigResponse response = envelope.getValidData();
            PayStateStore.register(this.adType.getAdType(), response);
            performAction(response, envelope.getProductId(), posId, action, loadParams, scenario);
            return;
        }
        if (this.listener != null) {
            this.listener.onAdFailed(new ECAdError(108, Ut.deCode(decode(21, 65, 1680))));
        }
    }

    public void performAction(AdConfigResponse config, String productId, String posId, int action, Map<String, String> loadParams) {
        performAction(config, productId, posId, action, loadParams, null);
    }

    /**
     * Order of steps: a missing config gives error 109; a reward-ready reward video ends early;
     * otherwise a product with a usable comId and a successful entry is required. Then the ad
     * object is chosen, key/values are built, and the action is dispatched. Any exception along
     * the way becomes error 109 with its message appended.
     */
    public void performAction(AdConfigResponse config, String productId, String posId, int action, Map<String, String> loadParams, String scenario) {
        try {
            boolean isVideoAd = true;
            if (config == null) {
                if (this.listener != null) {
                    this.listener.onAdFailed(new ECAdError(109, Ut.deCode(decode(559, 615, 6796)) + productId));
                }
                return;
            }
            this.rewardReady = config.getExtra().isRewardReady();
            // For a reward video that the config marks as ready, no ad is shown. Show and
            // load-and-show report dismiss followed by reward, while load reports ready.
            if (ECAdType.REWARDVIDEO.getAdType().equals(this.adType.getAdType()) && this.rewardReady) {
                Ut.logI(decode(215, 227, 6037));
                if (action == 1) {
                    if (this.listener != null) {
                        this.listener.onAdDismissed();
                        this.listener.onAdReward();
                    }
                } else if (action == 2) {
                    if (this.listener != null) {
                        this.listener.onAdReady();
                    }
                } else if (action == 3 && this.listener != null) {
                    this.listener.onAdDismissed();
                    this.listener.onAdReward();
                }
                return;
            }
            AdSource product = PayStateStore.currentProduct(this.adType.getAdType());
            // A missing product or an empty comId gives error 109 with productId appended. A comId
            // without a successful entry in ECAdEntryMgr gives error 102.
            if (product == null || Ut.isStringEmpty(product.getComId())) {
                if (this.listener != null) {
                    this.listener.onAdFailed(new ECAdError(109, Ut.deCode(decode(527, 559, 5492)) + productId));
                }
            } else if (!ECAdEntryMgr.hasSuccessEntry(product.getComId())) {
                if (this.listener != null) {
                    this.listener.onAdFailed(new ECAdError(102, product.getComId() + Ut.deCode(decode(255, 287, 4163))));
                }
            } else {
                String comId = product.getComId();
                String adId = product.getAdId();
                JSONObject keyValues = new JSONObject();
                // isVideoAd stays true only for REWARDVIDEO and FULLVIDEO. Only those types look
                // in adCache.
                if (this.adType != ECAdType.REWARDVIDEO) {
                    if (this.adType != ECAdType.FULLVIDEO) {
                        isVideoAd = false;
                    }
                }
                if (isVideoAd) {
                    // Cache key example: posId "p1" with adId "a9" becomes "p1", then the
                    // one-character separator, then "a9".
                    this.currentAd = this.adCache.get(posId + decode(287, 288, 4195) + adId);
                }
                // An existing ad object is reused only if its class name equals the one AdFactory
                // gives for this comId and type; otherwise a new object is created. For non-video
                // types this means the previous request's object can carry over.
                if (this.currentAd == null || !this.currentAd.getClass().getName().equals(AdFactory.getAdClassName(comId, this.adType))) {
                    this.currentAd = AdFactory.createAd(this.activity, comId, this.adType);
                }
                try {
                    // If the product's key/values fail to parse, the stack trace is printed and
                    // the request goes on with an empty object.
                    keyValues = new JSONObject(product.getKeyValues());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String extra = getExtraData();
                if (!Ut.isStringEmpty(extra)) {
                    // Extra data and scenario are added under fixed keys from the table, and only
                    // when they are non-empty.
                    keyValues.put(decode(288, 304, 570), extra);
                }
                if (!TextUtils.isEmpty(scenario)) {
                    keyValues.put(decode(304, 319, 6001), scenario);
                }
                // The ad object may have just been replaced, so the stored feed listener is
                // applied again to the new one.
                if (this.feedListener != null && this.adType == ECAdType.FEED) {
                    setFeedAdDataListener(this.feedListener);
                }
                // The hook receives this controller, the action and loadParams alongside the
                // listener and config. It goes to the ad object for every action below.
                EventHook hook = new EventHook(this.activity, this.adType, posId, config, this.listener, this, action, loadParams, adId);
                if (action == 1) {
                    Ut.logI(Ut.deCode(decode(319, 335, 1054)) + comId + Ut.deCode(decode(335, 343, 2186)) + this.adType.getAdType() + Ut.deCode(decode(343, 363, 1130)) + adId);
                    this.currentAd.show(this.activity, this.container, adId, keyValues, hook);
                } else if (action == 2) {
                    Ut.logI(Ut.deCode(decode(363, 379, 8845)) + comId + Ut.deCode(decode(379, 387, 485)) + this.adType.getAdType() + Ut.deCode(decode(387, 407, 5564)) + adId);
                    this.currentAd.load(this.activity, this.container, adId, keyValues, hook);
                } else if (action == 3) {
                    Ut.logI(decode(407, 416, 8030));
                    // Load-and-show needs an ad object that implements IECAdSync; otherwise error
                    // 109 is reported.
                    if (this.currentAd instanceof IECAdSync) {
                        Ut.logI(decode(416, 431, 3553) + comId + Ut.deCode(decode(431, 439, 98)) + this.adType.getAdType() + Ut.deCode(decode(439, 459, 4453)) + adId);
                        ((IECAdSync) this.currentAd).loadAndShow(this.activity, this.container, adId, keyValues, hook, loadParams);
                    } else {
                        this.listener.onAdFailed(new ECAdError(109, Ut.deCode(decode(459, 511, 545))));
                    }
                } else {
                    // An unknown action code is only logged; the listener gets no callback.
                    Ut.logI(decode(511, 527, 8151));
                }
            }
        } catch (Exception e2) {
            // Any failure inside performAction, including in the ad object's own calls, is
            // reported as error 109 with the exception message appended.
            e2.printStackTrace();
            if (this.listener != null) {
                this.listener.onAdFailed(new ECAdError(109, Ut.deCode(decode(227, 255, 3325)) + e2.getMessage()));
            }
        }
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        // end is exclusive, so decode(0, 15, k) yields 15 characters. Each short is XORed with the
        // key and its low 16 bits become one char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
