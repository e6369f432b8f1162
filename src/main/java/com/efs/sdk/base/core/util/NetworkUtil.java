package com.efs.sdk.base.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * wifi, mobile or unknown while connected; disconnected without a network; denied when the
     * app may not read the network state.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info;
        try {
            info = activeNetwork(context);
        } catch (SecurityException e) {
            return "denied";
        }
        // A network that is present but not yet connected counts as disconnected.
        if (info == null || !info.isConnected()) {
            return "disconnected";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Other network types, such as ethernet, land here.
                return "unknown";
        }
    }

    public static boolean isConnected(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // An unreadable state counts as not connected, so callers behave as when offline.
            return false;
        }
    }

    /**
     * Throws SecurityException when the app may not read the network state.
     */
    private static NetworkInfo activeNetwork(Context context) {
        // getActiveNetworkInfo gives null when no network is active.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
