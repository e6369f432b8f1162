/*
 * Stand-in for the plug-in framework's SDK-level helper (the framework core is outside this
 * project).
 */
package com.bytedance.pangle.util;

import android.os.Build;

public class SdkUtils {
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
