/*
 * Reads download and ad switches, limits and timeouts from three sources: the shared empty
 * DownloadSettings, per-download DownloadSettings looked up by id, and the global extra JSON in
 * AdDownloadGlobals. Each key name is rebuilt at call time by decrypt from a slice of the shared
 * ENCODED table, so every reader depends on its start, end and key arguments matching that table.
 * getSettings and getSettingsForModel choose which DownloadSettings applies to an ad data source
 * or a model. The other readers either compare the stored number with 1 or replace a missing value
 * with a default.
 */
package com.ss.android.downloadlib.jump;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONObject;

public class AdInfoUtils {

    /**
     * Character table shared by every decrypt call in this class. The slices used by the readers
     * tile indexes 0 to 336 with no overlap, so inserting or removing an entry shifts every key
     * that comes after it.
     */
    private static short[] ENCODED = {2117, 2122, 2115, 2119, 2120, 2169, 2123, 2127, 2120, 2169, 2127, 2120, 2133, 2130,
            2119, 2122, 2122, 2169, 2133, 2127, 2140, 2115, 4748, 4753, 4765, 4748, 4763, 4743, 4744, 4741, 4790, 4762,
            4765, 4742, 4763, 4744, 4750, 4748, 4790, 4761, 4748, 4763, 4740, 4736, 4762, 4762, 4736, 4742, 4743, 4790,
            4761, 4744, 4765, 4737, 4790, 4765, 4752, 4761, 4748, 4174, 4171, 3381, 3378, 3369, 3380, 3367, 3361, 3363,
            3353, 3371, 3375, 3368, 3353, 3381, 3375, 3388, 3363, 5210, 5205, 5188, 5219, 5202, 5203, 5192, 5205, 5210,
            5205, 5215, 5213, 5192, 5205, 5203, 5202, 5219, 5213, 5202, 5198, 5935, 5950, 5930, 5932, 5946, 5888, 5933,
            5946, 5932, 5946, 5933, 5929, 5946, 5888, 5936, 5937, 5888, 5928, 5942, 5945, 5942, 1576, 1583, 1583, 1576,
            1564, 1581, 1574, 1574, 1575, 1564, 1585, 1574, 1581, 1570, 1582, 1574, 1564, 1570, 1587, 1576, 5974, 5977,
            5968, 5972, 5979, 5994, 5971, 5968, 5953, 5974, 5981, 5994, 5972, 5957, 5982, 5994, 5981, 5968, 5972, 5969,
            5994, 5953, 5980, 5976, 5968, 5994, 5978, 5952, 5953, 6096, 6090, 6118, 6108, 6103, 6104, 6107, 6101, 6108,
            6118, 6090, 6093, 6104, 6091, 6093, 6118, 6096, 6103, 6090, 6093, 6104, 6101, 6101, 6118, 6104, 6110, 6104,
            6096, 6103, 9638, 9633, 9652, 9639, 9633, 9610, 9660, 9659, 9638, 9633, 9652, 9657, 9657, 9610, 9660, 9659,
            9633, 9648, 9639, 9635, 9652, 9657, 6164, 6171, 6162, 6166, 6169, 6184, 6161, 6162, 6147, 6164, 6175, 6184,
            6166, 6151, 6172, 6184, 6148, 6144, 6174, 6147, 6164, 6175, 4293, 4302, 4307, 4319, 4340, 4290, 4293, 4312,
            4319, 4298, 4295, 4295, 4340, 4294, 4290, 4293, 4340, 4290, 4293, 4319, 4302, 4313, 4317, 4298, 4295, 8191,
            8176, 8185, 8189, 8178, 8131, 8175, 8172, 8189, 8191, 8185, 8131, 8190, 8185, 8186, 8179, 8174, 8185, 8131,
            8184, 8179, 8171, 8178, 8176, 8179, 8189, 8184, 8131, 8175, 8171, 8181, 8168, 8191, 8180, 6278, 6281, 6272,
            6276, 6283, 6330, 6294, 6293, 6284, 6278, 6272, 6330, 6294, 6290, 6284, 6289, 6278, 6285, 4251, 4244, 4253,
            4249, 4246, 4263, 4249, 4232, 4232, 4263, 4251, 4249, 4251, 4240, 4253, 4263, 4252, 4241, 4234};

    public static boolean needAppVersionCode() {
        // Reads from the shared empty settings object rather than a per-download one, so the
        // result does not depend on any download id. The key is end - start = 20 characters long.
        return DownloadSettings.getEmpty().getBoolean(decrypt(77, 97, 5180));
    }

    @Nullable
    public static JSONObject getAdSettings() {
        // optJSONObject returns null when the key is missing or holds a non-object value, so
        // callers such as getSettings and getDownloadSettings may receive null here.
        return AdDownloadGlobals.getExtraJson().optJSONObject(decrypt(59, 61, 4143));
    }

    public static boolean isFeatureEnabled() {
        // optInt yields 0 for a missing or non-numeric value, so only an explicit 1 enables the
        // feature.
        return AdDownloadGlobals.getExtraJson().optInt(decrypt(167, 196, 6073)) == 1;
    }

    public static boolean isCheckBeforeDownload(int downloadId) {
        // The setting is read as a long with a default of 0, so a download with no such entry
        // counts as off.
        return DownloadSettings.getById(downloadId).getLong(decrypt(265, 299, 8092), 0) == 1;
    }

    public static long getExtraSpace(int downloadId) {
        // Returns 0 when the download has no such setting.
        return DownloadSettings.getById(downloadId).getLong(decrypt(61, 77, 3398), 0);
    }

    public static boolean needRenameApk(DownloadSettings downloadSettings) {
        // A null settings object counts as disabled instead of throwing.
        return downloadSettings != null && downloadSettings.getInt(decrypt(118, 138, 1603), 0) == 1;
    }

    /**
     * Never returns null. The first matching case wins: a null source gives the empty settings,
     * and a non-zero position looks settings up by that id. Otherwise an ad source wraps the
     * global ad JSON, and a non-ad source wraps its own settings JSON, or gets the empty settings
     * when that JSON is null. Example: position 0 with isAd true gives forJson(getAdSettings()).
     */
    @NonNull
    public static DownloadSettings getSettings(AdDataSource adDataSource) {
        if (adDataSource == null) {
            return DownloadSettings.getEmpty();
        } else {
            return adDataSource.getPosition() != 0 ? DownloadSettings.getById(adDataSource.getPosition()) : adDataSource.isAd() ? DownloadSettings.forJson(getAdSettings()) : adDataSource.getDownloadSettings() != null ? DownloadSettings.forJson(adDataSource.getDownloadSettings()) : DownloadSettings.getEmpty();
        }
    }

    public static boolean shouldPauseOnWifi(AdDataSource adDataSource) {
        // Both conditions must hold. isEnabled is evaluated only when the resolved setting equals
        // 1.
        return getSettings(adDataSource).getInt(decrypt(97, 118, 5983), 0) == 1 && adDataSource.isEnabled();
    }

    public static double getSettingDouble(int downloadId) {
        // Per-download double with a default of 0.
        return DownloadSettings.getById(downloadId).getDouble(decrypt(0, 22, 2086), 0);
    }

    public static long getAdTimeout() {
        // optLong gives 0 for a missing key.
        long timeout = AdDownloadGlobals.getExtraJson().optLong(decrypt(196, 218, 9685));
        // Both a missing value and an explicit 0 become 300 * 1000 = 300000, so 0 cannot be
        // configured.
        return timeout == 0 ? 300 * 1000 : timeout;
    }

    public static boolean isCleanSpaceEnabled(int downloadId) {
        // Only a stored 1 enables the check; the default 0 disables it.
        return DownloadSettings.getById(downloadId).getLong(decrypt(218, 240, 6263), 0) == 1;
    }

    public static JSONObject getDownloadSettings(DownloadModel model) {
        // A null model yields null. Otherwise an ad model takes the global ad JSON and a non-ad
        // model takes its own settings JSON, which mirrors the non-position branches of
        // getSettings.
        if (model == null) {
            return null;
        }
        return model.isAd() ? getAdSettings() : model.getDownloadSettings();
    }

    public static boolean isSettingEnabledFor(int downloadId) {
        // Per-download int that must equal exactly 1; 0 is the default.
        return DownloadSettings.getById(downloadId).getInt(decrypt(317, 336, 4344), 0) == 1;
    }

    public static boolean isFetchLengthEnabled(int downloadId) {
        return DownloadSettings.getById(downloadId).getInt(decrypt(299, 317, 6373), 0) == 1;
    }

    public static long getCheckTimeout(int downloadId) {
        // Falls back to 800 when the download has no such setting.
        return DownloadSettings.getById(downloadId).getLong(decrypt(138, 167, 5941), 800);
    }

    public static int getIntSetting(@NonNull DownloadSettings downloadSettings) {
        // Reads from the settings passed in, which must be non-null; the default is 0.
        return downloadSettings.getInt(decrypt(22, 59, 4841), 0);
    }

    public static long getAdDelayTimeout() {
        // Uses the same fallback as getAdTimeout, but with a different key and default.
        long timeout = AdDownloadGlobals.getExtraJson().optLong(decrypt(240, 265, 4267));
        // A missing value or 0 becomes 10 * 1000 = 10000.
        return timeout == 0 ? 10 * 1000 : timeout;
    }

    public static int getModelSetting(
            @NonNull DownloadModel model) {
        // Resolves the model's settings through getSettingsForModel, then reads the same int as
        // getIntSetting.
        return getIntSetting(getSettingsForModel(model));
    }

    @NonNull
    public static DownloadSettings getSettingsForModel(DownloadModel downloadModel) {
        // Wraps whatever getDownloadSettings returns, which is null for a null model or when the
        // ad object is absent.
        return DownloadSettings.forJson(getDownloadSettings(downloadModel));
    }

    // XORs the table slice [start, end) with the key to rebuild a string
    private static String decrypt(int start, int end, int key) {
        // The output length is end - start. For example, decrypt(59, 61, 4143) builds two
        // characters: ENCODED[59] ^ 4143 and ENCODED[60] ^ 4143.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each XOR result is narrowed to a char, keeping the low 16 bits. Requires 0 <= start
            // <= end <= ENCODED.length, otherwise the array access throws.
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
