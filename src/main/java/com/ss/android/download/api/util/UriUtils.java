package com.ss.android.download.api.util;

import android.net.Uri;

/**
 * The app-market URIs (market://details?id=&lt;package&gt;) that openUri takes.
 */
public class UriUtils {
    public static boolean isSupportedUri(Uri uri) {
        return uri != null && "market".equalsIgnoreCase(uri.getScheme());
    }

    public static String getPackageName(Uri uri) {
        // getQueryParameter throws on an opaque URI, so those answer null instead.
        return uri == null || uri.isOpaque() ? null : uri.getQueryParameter("id");
    }
}
