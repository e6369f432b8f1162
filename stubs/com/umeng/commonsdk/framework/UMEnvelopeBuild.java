/*
 * Stand-in for the umeng analytics SDK's envelope builder (com.umeng.umsdk:common, not served
 * here). The imprint is what the umeng server sends back; with no server there is none, so every
 * property answers its default.
 */
package com.umeng.commonsdk.framework;

import android.content.Context;

public class UMEnvelopeBuild {
    public static String imprintProperty(Context context, String key, String defaultValue) {
        return defaultValue;
    }
}
