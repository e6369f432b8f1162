/*
 * Builds JSON payloads from the SDK's app and device data. buildEnvelope turns one ActivityWatcher
 * event into an array that holds that event first, followed by the envelopes read back by
 * loadCachedEnvelopes. cacheEnvelopes appends envelopes to that cache, and buildDeviceInfo gathers
 * device fields into one object. loadCachedEnvelopes and cacheEnvelopes keep the cache as a JSON
 * array of JSON-object strings under the preference key from decode(200, 227, 6782). The public
 * methods are static synchronized on the class, so their reads and writes of preferences do not
 * interleave.
 */
package com.umeng.cconfig.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.cconfig.database.PreferenceUtils;
import com.umeng.commonsdk.framework.UMEnvelopeBuild;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.commonsdk.statistics.common.ULog;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信封数据组装
 */
public final class EnvelopeBuilder {
    /**
     * 在本地存储的数据信封
     */
    private static List<JSONObject> loadCachedEnvelopes(final Context context) {
        // Kept in stored order; it stays empty when preferences are missing, the stored value is
        // empty, or parsing fails at the first entry.
        List<JSONObject> result = new ArrayList();
        try {
            SharedPreferences preferences = PreferenceUtils.getPreferences(context);
            if (preferences != null) {
                String dataStr = preferences.getString(decode(200, 227, 6782), "");
                if (!TextUtils.isEmpty(dataStr)) {
                    try {
                        // A JSONException stops parsing at the bad entry but keeps the entries
                        // parsed before it. For example, if the second of three entries is bad,
                        // only the first is returned.
                        JSONArray arr = new JSONArray(dataStr);
                        int len = arr.length();
                        for (int i = 0; i < len; i++) {
                            String tmp = arr.getString(i);
                            if (!TextUtils.isEmpty(tmp)) {//不为空，添加
                                result.add(new JSONObject(tmp));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            //donothing
        }
        return result;
    }

    /**
     * 缓存发送失败的数据信封: puts envelopes whose send failed back into the cache, after the ones
     * already there, so that buildEnvelope sends them with the next event.
     */
    public synchronized static void cacheEnvelopes(final JSONArray envelopes, final Context context) {
        // With no preferences the given envelopes are dropped without notice.
        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        if (preferences != null) {
            JSONArray cache = new JSONArray();
            // Cached entries go first and new ones after them. For example, 2 cached plus 1 new
            // stores 3 strings in that order.
            for (JSONObject cached : loadCachedEnvelopes(context)) {
                cache.put(cached.toString());
            }
            for (int i = 0; i < envelopes.length(); i++) {
                // optString gives each element's string form, so a JSONObject is stored as JSON
                // text that loadCachedEnvelopes parses back.
                cache.put(envelopes.optString(i));
            }
            // commit writes synchronously and replaces the whole stored array.
            preferences.edit().putString(decode(200, 227, 6782), cache.toString()).commit();
        }
    }

    /**
     * 组装数据信封
     */
    public synchronized static JSONArray buildEnvelope(final ActivityWatcher data,
                                                       final Context context) {
        // A missing event or context gives null.
        if (data == null || context == null) {
            return null;
        }
        try {
            JSONArray jsonArray = null;
            EnvelopeInfo envelope = new EnvelopeInfo();//信封对象初始化
            String umId = UMUtils.getUMId(context);
            // jsonArray is still null here, so an empty umId or appkey returns null.
            if (TextUtils.isEmpty(umId)) {
                return jsonArray;
            }
            envelope.umId = umId;
            envelope.appkey = UMUtils.getAppkey(context);
            if (TextUtils.isEmpty(envelope.appkey)) {
                return jsonArray;
            }
            envelope.timestamp = System.currentTimeMillis();

            // A null or non-numeric type or subtype throws NumberFormatException, which the outer
            // catch logs before returning null.
            envelope.typeCode = Integer.parseInt(data.type);
            envelope.subtypeCode = Integer.parseInt(data.subtype);
            envelope.label = data.label;
            envelope.detail = data.detail;

            JSONObject jsonObject = new JSONObject();
            jsonArray = new JSONArray();
            try {
                jsonObject.put(EnvelopeInfo.appkeyKey, envelope.appkey);
                jsonObject.put(EnvelopeInfo.timestampKey, envelope.timestamp);
                jsonObject.put(EnvelopeInfo.typeKey, envelope.typeCode);
                jsonObject.put(EnvelopeInfo.subtypeKey, envelope.subtypeCode);
                jsonObject.put(EnvelopeInfo.umIdKey, envelope.umId);
                jsonObject.put(EnvelopeInfo.sourceKey, envelope.label);
                jsonObject.put(EnvelopeInfo.extraKey, envelope.detail);

                // The current event always sits at index 0.
                jsonArray.put(0, jsonObject);

                List<JSONObject> cacheList = loadCachedEnvelopes(context);//读取缓存中数据
                if (cacheList.size() > 0) {
                    // Cached entry k goes to index k + 1. For example, two cached entries give an
                    // array of three.
                    for (int i = 1; i <= cacheList.size(); i++) {
                        jsonArray.put(i, cacheList.get(i - 1));
                    }
                }
            } catch (Exception e) {
                // Returns whatever array was built so far and skips the step below, so stored
                // preferences are left as they were.
                ULog.i(decode(27, 33, 1000), decode(33, 67, 4515));
                return jsonArray;
            }
            try {
                // Runs only after the array is complete. A failure here is ignored, and the array
                // is still returned.
                SharedPreferences prefs = PreferenceUtils.getPreferences(context);//清除缓存中数据
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(decode(0, 27, 7745), "");
                    editor.commit();
                }
            } catch (Exception e) {
                //donothing
            }
            return jsonArray;
        } catch (Exception e) {
            ULog.i(decode(67, 73, 7093), decode(73, 108, 591));
        }
        return null;
    }

    /**
     * 组装设备信息信封
     */
    public synchronized static JSONObject buildDeviceInfo(final Context context) {
        // Stays null when umId or appkey is empty, or when a failure happens before the object is
        // created.
        JSONObject jsonObject = null;
        try {
            DeviceInfo deviceInfo = new DeviceInfo();//信封对象初始化
            String umId = UMUtils.getUMId(context);
            if (TextUtils.isEmpty(umId)) {
                return jsonObject;
            }
            deviceInfo.umId = umId;
            deviceInfo.appkey = UMUtils.getAppkey(context);
            if (TextUtils.isEmpty(deviceInfo.appkey)) {
                return jsonObject;
            }
            deviceInfo.appVersion = UMUtils.getAppVersionName(context);
            deviceInfo.platform = decode(108, 113, 7327);
            deviceInfo.channel = UMUtils.getChannel(context);
            // SDK_INT as decimal text.
            deviceInfo.osVersion = Build.VERSION.SDK_INT + "";
            deviceInfo.brand = Build.BRAND;
            deviceInfo.model = Build.MODEL;
            // Index 0 is read as language and index 1 as country.
            String[] locale = DeviceConfig.getLocaleInfo(context);
            deviceInfo.country = locale[1];
            deviceInfo.language = locale[0];
            // Index 0 is read as width and index 1 as height.
            int[] resolution = DeviceConfig.getResolutionArray(context);
            deviceInfo.height = resolution[1];
            deviceInfo.width = resolution[0];

            String prop = decode(113, 129, 3408);
            // Reads the imprint property named by the decoded string, defaulting to an empty
            // string.
            deviceInfo.imprint = context != null ? UMEnvelopeBuild.imprintProperty(context, prop, "") : "";
            jsonObject = new JSONObject();
            try {
                jsonObject.put(DeviceInfo.umIdKey, deviceInfo.umId);
                jsonObject.put(DeviceInfo.appVersionKey, deviceInfo.appVersion);
                jsonObject.put(DeviceInfo.appkeyKey, deviceInfo.appkey);
                jsonObject.put(DeviceInfo.platformKey, deviceInfo.platform);
                jsonObject.put(DeviceInfo.channelKey, deviceInfo.channel);
                jsonObject.put(DeviceInfo.osVersionKey, deviceInfo.osVersion);
                jsonObject.put(DeviceInfo.brandKey, deviceInfo.brand);
                jsonObject.put(DeviceInfo.modelKey, deviceInfo.model);
                jsonObject.put(DeviceInfo.heightKey, deviceInfo.height);
                jsonObject.put(DeviceInfo.widthKey, deviceInfo.width);
                jsonObject.put(DeviceInfo.languageKey, deviceInfo.language);
                jsonObject.put(DeviceInfo.countryKey, deviceInfo.country);
                jsonObject.put(DeviceInfo.imprintKey, deviceInfo.imprint);
            } catch (JSONException e) {
                // Returns the partly filled object, with the keys after the failing put missing.
                ULog.i(decode(129, 135, 1155), decode(135, 164, 4667));
                return jsonObject;
            }
        } catch (Exception e) {
            // A failure before the object exists returns null; one after it was created returns
            // that object.
            ULog.i(decode(164, 170, 5817), decode(170, 200, 1834));
            return jsonObject;
        }
        return jsonObject;
    }

    /**
     * Holds the slices for this class's preference keys, log tags and messages, platform value and
     * property name.
     */
    private static short[] encoded = new short[] { 7712,
            7715, 7733, 7716, 7730, 7733, 7710, 7730, 7729, 7710, 7725, 7712, 7730, 7733, 7710, 7731, 7716, 7728, 7732,
            7716, 7730, 7733, 7710, 7717, 7712, 7733, 7712, 898, 909, 923, 923, 897, 909, 4600, 4548, 4550, 4567, 4598,
            4563, 4551, 4546, 4567, 4550, 4578, 4545, 4582, 4565, 4550, 4557, 4567, 4591, 4556, 4548, 4595, 4546, 4561,
            4546, 4558, 4606, 4483, 4550, 4561, 4561, 4556, 4561, 4483, 4554, 7135, 7120, 7110, 7110, 7132, 7120, 532,
            552, 554, 571, 538, 575, 555, 558, 571, 554, 526, 557, 522, 569, 554, 545, 571, 515, 544, 552, 543, 558, 573,
            558, 546, 530, 623, 554, 573, 573, 544, 573, 623, 550, 550, 7334, 7345, 7340, 7345, 7340, 3385, 3390, 3363,
            3364, 3377, 3388, 3388, 3343, 3380, 3377, 3364, 3381, 3364, 3385, 3389, 3381, 1257, 1254, 1264, 1264, 1258,
            1254, 4704, 4700, 4702, 4687, 4728, 4695, 4692, 4686, 4703, 4728, 4692, 4693, 4701, 4690, 4700, 4715, 4698,
            4681, 4698, 4694, 4710, 4635, 4702, 4681, 4681, 4692, 4681, 4635, 4690, 5843, 5852, 5834, 5834, 5840, 5852,
            1905, 1869, 1871, 1886, 1897, 1862, 1861, 1887, 1870, 1897, 1861, 1860, 1868, 1859, 1869, 1914, 1867, 1880,
            1867, 1863, 1911, 1802, 1871, 1880, 1880, 1861, 1880, 1802, 1859, 1859, 6687, 6684, 6666, 6683, 6669, 6666,
            6689, 6669, 6670, 6689, 6674, 6687, 6669, 6666, 6689, 6668, 6683, 6671, 6667, 6683, 6669, 6666, 6689, 6682,
            6687, 6666, 6687 };

    /**
     * Same scheme as in the model classes: char i is encoded[start + i] XOR key, over end - start
     * chars.
     */
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
