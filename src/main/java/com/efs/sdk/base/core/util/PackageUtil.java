package com.efs.sdk.base.core.util;

import android.content.Context;

/**
 * The host app's package facts.
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    /**
     * The app's versionName, or "" when the package manager does not know it.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The manifest may leave versionName unset. Returning "" spares callers a null.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
