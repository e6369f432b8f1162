package com.ss.android.socialbase.appdownloader.environment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the jump settings of the market jumps.
 */
public class JumpConfigUtils {
    /** True when the array holds the value (a null array holds nothing). */
    public static boolean arrayContains(JSONArray array, String value) {
        if (array != null && value != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns a non-string element into its string form, so the number 5
                // matches "5".
                if (value.equals(array.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the app that the jump settings name is installed on this device. */
    public static boolean isAppSupported(JSONObject config, Context context, String packageName) {
        // config is not read; only whether the package is installed decides.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a missing package rather than
            // returning null.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
