package com.ss.android.socialbase.appdownloader.environment;

import android.content.Context;

import org.json.JSONObject;

/**
 * The install list's entries and the package an install is opened under.
 */
public class PackageHelper {
    /**
     * An entry of the settings' install list applies on this device. The settings name no
     * conditions that the program reads, so every present entry applies.
     */
    public static boolean isValidEntry(JSONObject entry) {
        // Only a null entry is turned down.
        return entry != null;
    }

    /**
     * Opens the following install under the given package. This program has no way to do so:
     * answers false, and the install path that asks reports it (status 11).
     */
    public static boolean setPackageEnabled(JSONObject settings, Context context, String packageName) {
        // Always false whatever the arguments; the settings, context and package are not read.
        return false;
    }
}
