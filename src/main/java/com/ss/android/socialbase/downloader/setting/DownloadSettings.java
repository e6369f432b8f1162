/*
 * Resolves per-download settings values on top of the global settings JSON that DownloadConfig
 * supplies. Each instance wraps one per-download JSON object. Typed getters read a key from it
 * unless the key is absent there or the globalSettings sub-object marks it with 1; in those cases
 * they read the global JSON. Boolean getters instead walk the instance's sub-object, then the
 * static local settings, then the caller's default. Instances are cached by download id in a
 * 16-entry LruCache plus a lock-free single-entry shortcut (lastSettings); getOrCreate,
 * bindSettings and remove keep both in step, and loadSettings refreshes the static layers from
 * DownloadConfig.
 */
package com.ss.android.socialbase.downloader.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.LruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSettings {
    /**
     * Read only through decode, in slices chosen by each call's start and end arguments.
     */
    private static short[] encodedChars = {2702, 2713, 2699, 2698, 2693, 2708, 6542, 6553, 6539, 6538, 6533, 6548,
            9490, 9491, 9488, 9495, 9475, 9498, 9474, 3226, 3227, 3224, 3231, 3211, 3218, 3210, 4017, 4016, 4019, 4020,
            4000, 4025, 4001, 3120, 3133, 3111, 3125, 3126, 3128, 3121, 3083, 3104, 3125, 3111, 3135, 3083, 3111, 3121,
            3104, 3104, 3133, 3130, 3123, 2188, 2177, 2203, 2185, 2186, 2180, 2189, 2188, 2231, 2204, 2185, 2203, 2179,
            2231, 2179, 2189, 2193, 2203, 4333, 4346, 4328, 4329, 4326, 4343, 9346, 9347, 9344, 9351, 9363, 9354, 9362,
            5601, 5600, 5603, 5604, 5616, 5609, 5617};
    /**
     * When true, every factory returns EMPTY and bindSettings does nothing, so only the global
     * settings apply.
     */
    private static boolean controlDisabled;
    private static final DownloadSettings EMPTY;
    /**
     * Map of keys whose value 1 makes lookups skip per-download values; null means nothing is
     * forced.
     */
    private static JSONObject globalSettings;
    /**
     * Single-entry shortcut read without the cache lock; factories check it before settingsCache
     * and overwrite it with whatever they return.
     */
    private static DownloadSettings lastSettings;
    private static JSONObject localSettings;
    /**
     * Tri-state: null when the local object has no enable key, so getBooleanWithDefault falls
     * through to its default.
     */
    private static Boolean localEnabled;
    private static final LruCache<Integer, DownloadSettings> settingsCache;
    /**
     * Download id this instance was last looked up or bound under; the lastSettings fast path
     * matches on it.
     */
    private int cacheId;
    /**
     * Compared by reference (==) in forJson and bindSettings, not by content.
     */
    private final JSONObject settingsJson;
    private final JSONObject subSettings;
    private final Boolean subEnabled;

    static {
        controlDisabled = false;
        settingsCache = new LruCache<>(16, 16);
        EMPTY = new DownloadSettings(null);
        loadSettings();
    }

    private DownloadSettings(JSONObject json) {
        JSONObject subJson = null;
        this.settingsJson = json;
        Boolean subEnabledTmp = null;
        // The sub-object is taken only when a per-download JSON exists and the global map does not
        // force one decoded key to global.
        if (json != null && !isControlled(decode(0, 6, 2796))) {
            subJson = json.optJSONObject(decode(6, 12, 6636));
            if (subJson != null && subJson.has(decode(12, 19, 9590)) && !isControlled(decode(19, 26, 3326))) {
                // subEnabled stays null unless the sub-object has the enable key and a second
                // decoded key is not forced; any value other than 1 gives false.
                subEnabledTmp = subJson.optInt(decode(26, 33, 4053), 0) == 1;
            }
        }
        this.subSettings = subJson;
        this.subEnabled = subEnabledTmp;
    }

    public static void loadSettings() {
        JSONObject settings = DownloadConfig.getSettingsJson();
        // Every field is recomputed from the current DownloadConfig JSON, so values written by
        // putLocalBoolean are replaced on the next call.
        controlDisabled = settings.optInt(decode(33, 53, 3156), 0) == 1;
        globalSettings = settings.optJSONObject(decode(53, 71, 2280));
        JSONObject localSettingsTmp = settings.optJSONObject(decode(71, 77, 4239));
        // Both local fields are computed first and assigned together at the end.
        Boolean localEnabledTmp = (localSettingsTmp == null || !localSettingsTmp.has(decode(77, 84, 9446))) ? null : Boolean.valueOf(localSettingsTmp.optInt(decode(84, 91, 5509), 0) == 1);
        localSettings = localSettingsTmp;
        localEnabled = localEnabledTmp;
    }

    public static boolean isControlled(String key) {
        // Only an int value of exactly 1 counts; a missing map or a missing key yields false.
        return globalSettings != null && globalSettings.optInt(key, 0) == 1;
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        boolean z = true;
        // The sub-object layer is skipped when there is none or when the key is forced to global.
        if (!(this.subSettings == null || isControlled(key))) {
            if (this.subSettings.has(key)) {
                // A stored value other than 1 (0, 2, -1) reads as false; the default only matters
                // when the stored value is not numeric.
                if (this.subSettings.optInt(key, defaultValue ? 1 : 0) != 1) {
                    z = false;
                }
                return z;
            } else if (this.subEnabled != null) {
                return this.subEnabled.booleanValue();
            }
        }
        if (localSettings != null) {
            // Same rule as the sub-object layer. Example: local {k:1} with no sub-object gives
            // true; local {} with localEnabled null returns defaultValue.
            if (localSettings.has(key)) {
                if (localSettings.optInt(key, defaultValue ? 1 : 0) != 1) {
                    z = false;
                }
                return z;
            } else if (localEnabled != null) {
                return localEnabled.booleanValue();
            }
        }
        return defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBooleanWithDefault(key, false);
    }

    public static void putLocalBoolean(String key, boolean defaultValue) {
        try {
            // The local object is created on first write and shared by all instances.
            if (localSettings == null) {
                localSettings = new JSONObject();
            }
            localSettings.put(key, defaultValue ? 1 : 0);
        } catch (JSONException e) {
        }
    }

    public int getInt(String k, int value) {
        // Falls back to the global JSON when the key is missing here or forced. Example:
        // per-download {a:5} gives 5 for "a" unless the global map holds a:1, in which case the
        // global "a" (or value) is returned.
        if (this.settingsJson == null || !this.settingsJson.has(k) || isControlled(k)) {
            return getGlobalSettings().optInt(k, value);
        }
        return this.settingsJson.optInt(k, value);
    }

    public long getLong(String k, long value) {
        if (this.settingsJson == null || !this.settingsJson.has(k) || isControlled(k)) {
            return getGlobalSettings().optLong(k, value);
        }
        return this.settingsJson.optLong(k, value);
    }

    public int getIntValue(String k) {
        return getInt(k, 0);
    }

    public String getString(String k, String value) {
        if (this.settingsJson == null || !this.settingsJson.has(k) || isControlled(k)) {
            return getGlobalSettings().optString(k, value);
        }
        return this.settingsJson.optString(k, value);
    }

    public String getStringOrEmpty(String k) {
        return getString(k, "");
    }

    public double getDouble(String k, double value) {
        if (this.settingsJson == null || !this.settingsJson.has(k) || isControlled(k)) {
            return getGlobalSettings().optDouble(k, value);
        }
        return this.settingsJson.optDouble(k, value);
    }

    public JSONArray getJsonArray(String k) {
        if (this.settingsJson == null || !this.settingsJson.has(k) || isControlled(k)) {
            // Returns null when neither JSON holds an array under the key.
            return getGlobalSettings().optJSONArray(k);
        }
        return this.settingsJson.optJSONArray(k);
    }

    public JSONObject getJsonObject(String k) {
        if (this.settingsJson == null || !this.settingsJson.has(k) || isControlled(k)) {
            return getGlobalSettings().optJSONObject(k);
        }
        return this.settingsJson.optJSONObject(k);
    }

    @NonNull
    public static JSONObject getGlobalSettings() {
        // Returns the object DownloadConfig hands out; forJson and bindSettings compare against it
        // by reference.
        return DownloadConfig.getSettingsJson();
    }

    @NonNull
    public static DownloadSettings forDownload(DownloadInfo downloadInfo) {
        // A null DownloadInfo gets the shared EMPTY instance without touching the cache.
        if (downloadInfo == null) {
            return EMPTY;
        }
        return getOrCreate(downloadInfo.getId(), downloadInfo);
    }

    @NonNull
    public static DownloadSettings forJson(JSONObject json) {
        // The global JSON itself, a null argument or disabled control all map to EMPTY.
        if (json == null || json == getGlobalSettings() || controlDisabled) {
            return EMPTY;
        }
        DownloadSettings cached = lastSettings;
        if (cached != null && cached.settingsJson == json) {
            return cached;
        }
        // The cache is searched by value because it is keyed by id and this call only has the JSON
        // object.
        synchronized (settingsCache) {
            for (DownloadSettings settings : settingsCache.values()) {
                if (settings.settingsJson == json) {
                    lastSettings = settings;
                    return settings;
                }
            }
        }
        // A newly built instance is kept only in lastSettings, not in settingsCache.
        DownloadSettings settings2 = new DownloadSettings(json);
        lastSettings = settings2;
        return settings2;
    }

    @NonNull
    public static DownloadSettings getById(int downloadId) {
        return getOrCreate(downloadId, null);
    }

    private static DownloadSettings getOrCreate(int downloadId, DownloadInfo downloadInfo) {
        DownloadSettings downloadSettings = lastSettings;
        // Fast path without locking; the last instance handed out is reused when its cacheId
        // matches.
        if (downloadSettings != null && downloadSettings.cacheId == downloadId) {
            return downloadSettings;
        }
        synchronized (settingsCache) {
            downloadSettings = settingsCache.get(Integer.valueOf(downloadId));
        }
        // EMPTY results are cached too, so the load is not retried for that id until remove is
        // called.
        if (downloadSettings == null) {
            if (downloadInfo == null) {
                downloadSettings = fromDownloadId(downloadId);
            } else {
                downloadSettings = fromDownloadInfo(downloadInfo);
            }
            synchronized (settingsCache) {
                settingsCache.put(Integer.valueOf(downloadId), downloadSettings);
            }
        }
        // cacheId is reassigned each time so the next lookup for this id hits the fast path.
        downloadSettings.cacheId = downloadId;
        lastSettings = downloadSettings;
        return downloadSettings;
    }

    private static DownloadSettings fromDownloadId(int downloadId) {
        if (controlDisabled) {
            return EMPTY;
        }
        Context context = DownloadConfig.getAppContext();
        if (context == null) {
            return EMPTY;
        }
        // The DownloadInfo is fetched from the downloader by id; an unknown id gives EMPTY.
        DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(downloadId);
        if (downloadInfo == null) {
            return EMPTY;
        }
        return fromDownloadInfo(downloadInfo);
    }

    private static DownloadSettings fromDownloadInfo(DownloadInfo downloadInfo) {
        if (controlDisabled) {
            return EMPTY;
        }
        try {
            String settingsJson = downloadInfo.getDownloadSettingString();
            // An empty settings string, or one that fails to parse (the exception is caught),
            // gives EMPTY.
            if (!TextUtils.isEmpty(settingsJson)) {
                return new DownloadSettings(new JSONObject(settingsJson));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return EMPTY;
    }

    @NonNull
    public static DownloadSettings getEmpty() {
        return EMPTY;
    }

    public static void bindSettings(int downloadId, JSONObject settings) {
        if (settings != null && settings != getGlobalSettings()) {
            if (!controlDisabled) {
                DownloadSettings downloadSettings;
                synchronized (settingsCache) {
                    downloadSettings = lastSettings;
                    // Reuses an instance already wrapping this exact object: lastSettings first,
                    // then a cache scan; only when none is found is a new one built. In every case
                    // it is retagged with downloadId and mapped to it.
                    if (downloadSettings == null || downloadSettings.settingsJson != settings) {
                        downloadSettings = null;
                        for (DownloadSettings tmp : settingsCache.values()) {
                            if (tmp.settingsJson == settings) {
                                tmp.cacheId = downloadId;
                                downloadSettings = tmp;
                                break;
                            }
                        }
                        if (downloadSettings == null) {
                            downloadSettings = new DownloadSettings(settings);
                            downloadSettings.cacheId = downloadId;
                        }
                        lastSettings = downloadSettings;
                    } else {
                        downloadSettings.cacheId = downloadId;
                    }
                    settingsCache.put(Integer.valueOf(downloadId), downloadSettings);
                }
            }
        }
    }

    public static void remove(int downloadId) {
        DownloadSettings cached = lastSettings;
        // The shortcut is cleared only if it belongs to this id, so other downloads keep their
        // fast path.
        if (cached != null && cached.cacheId == downloadId) {
            lastSettings = null;
        }
        synchronized (settingsCache) {
            settingsCache.remove(Integer.valueOf(downloadId));
        }
    }

    // Restores a string kept XOR-encoded in encodedChars[start, end).
    private static String decode(int start, int end, int key) {
        // The result has end - start chars, each entry XORed with key; start greater than end
        // throws NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
