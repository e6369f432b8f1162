/*
 * Builds an intent entirely from a JSON module config: action, category, flags, a data URI
 * formatted with the file path, an extra key for the path, and typed extras. buildIntent returns
 * null when the config has no action. putAllExtras walks the extras and, for each key, passes its
 * type name to putTypedExtra, which picks the matching Intent.putExtra overload.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * 由JSON配置创建Intent构造逻辑
 *
 */
public class JsonConfiguredIntentProvider extends AbstractIntentProvider {

    /**
     * Masked type names and config keys; the first slices are type names, the later ones config
     * field names.
     */
    private static short[] ENCODED = {4836, 4835, 4857, 4839, 4842, 4842, 4841, 4832, 4836, 4843, 9476, 9479, 9478, 9487,
            3162, 3153, 3147, 3164, 3154, 3163, 257, 262, 256, 283, 284, 277, 9729, 9731, 9748, 9737, 9743, 9742, 3486,
            3484, 3465, 3480, 3482, 3474, 3471, 3460, 1130, 1120, 1133, 1131, 1151, 2177, 2192, 2181, 2201, 2222, 2196,
            2185, 2181, 2179, 2192, 2222, 2202, 2196, 2184, 5615, 5630, 5611, 5623, 5568, 5627, 5630, 5611, 5630, 5568,
            5620, 5626, 5606, 4094, 4067, 4079, 4073, 4090, 4542, 4515, 4527, 4521, 4538, 4484, 4527, 4514, 4523, 4542};

    /**
     * Read on every buildIntent call and never copied, so later edits to this object change the
     * next intent built.
     */
    private final JSONObject config;

    public JsonConfiguredIntentProvider(
            Context context,
            DownloadSettings downloadInfo,
            String filePath,
            JSONObject moduleConfig
    ) {
        super(context, downloadInfo, filePath);
        this.config = moduleConfig;
    }

    @Override
    public Intent buildIntent() {
        // optString returns an empty string for a missing key, which the emptiness checks below
        // treat as absent.
        String action = config.optString(decode(26, 32, 9824));
        String category = config.optString(decode(32, 40, 3581));
        // The second argument is the fallback flag set, used when the flags key is missing or not
        // a number.
        int flags = config.optInt(decode(40, 45, 1036), 1342210048);
        String extraKey = config.optString(decode(45, 59, 2289));
        String dataFormat = config.optString(decode(59, 72, 5535));
        JSONObject extras = config.optJSONObject(decode(72, 77, 3995));
        JSONObject extraTypes = config.optJSONObject(decode(77, 87, 4571));

        Intent intent = null;

        if (!TextUtils.isEmpty(action)) {
            intent = new Intent(action);

            if (!TextUtils.isEmpty(category)) {
                intent.addCategory(category);
            }

            if (!TextUtils.isEmpty(dataFormat)) {
                try {
                    // The path is substituted into the format; a bad format or URI is swallowed
                    // and the intent keeps no data.
                    intent.setData(Uri.parse(String.format(dataFormat, filePath)));
                } catch (Throwable ignored) {
                }
            }

            // setFlags replaces all flags rather than adding to them, so the config value is the
            // complete set.
            intent.setFlags(flags);

            if (!TextUtils.isEmpty(extraKey)) {
                intent.putExtra(extraKey, filePath);
            }

            // Runs after the path extra, so a typed extra with the same key overwrites the path.
            putAllExtras(intent, extras, extraTypes);
        }

        return intent;
    }

    private static void putAllExtras(
            @NonNull Intent intent,
            JSONObject extras,
            JSONObject extraTypes
    ) {
        // Extras are added only when both objects exist and have the same number of keys; e.g. two
        // extras with three type entries add nothing.
        if (
                extras != null
                        && extraTypes != null
                        && extras.length() == extraTypes.length()
                        && intent != null
        ) {
            Iterator<String> keys = extras.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A key with no type entry yields an empty string, which matches no type in
                    // putTypedExtra and is skipped.
                    String type = extraTypes.optString(key);
                    if (type != null) {
                        putTypedExtra(extras, key, type, intent);
                    }
                }
            }
        }
    }

    /**
     * Each opt getter coerces the stored value and returns 0, false, 0L, NaN or an empty string
     * when it cannot; an unknown type name adds nothing.
     */
    private static void putTypedExtra(JSONObject extras, String key, String type, Intent intent) {
        if (type.equals(decode(0, 3, 4749))) {
            intent.putExtra(key, extras.optInt(key));
        } else if (type.equals(decode(3, 10, 4741))) {
            intent.putExtra(key, extras.optBoolean(key));
        } else if (type.equals(decode(10, 14, 9576))) {
            intent.putExtra(key, extras.optLong(key));
        } else if (type.equals(decode(14, 20, 3134))) {
            intent.putExtra(key, extras.optDouble(key));
        } else if (type.equals(decode(20, 26, 370))) {
            intent.putExtra(key, extras.optString(key));
        }
    }

    // 按异或密钥还原加密的字符片段
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
