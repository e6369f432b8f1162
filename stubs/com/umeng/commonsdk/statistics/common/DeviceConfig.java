/*
 * Stand-in for the umeng analytics SDK's device facts (com.umeng.umsdk:common, not served here):
 * read from the context's configuration and display metrics.
 */
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceConfig {
    /** [language, country] of the context's current locale. */
    public static String[] getLocaleInfo(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new String[] {locale.getLanguage(), locale.getCountry()};
    }

    /** [width, height] of the display in pixels. */
    public static int[] getResolutionArray(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
