package com.ss.android.socialbase.appdownloader.util;

/**
 * Reveals a runtime config value hidden with a key; the hiding's algorithm is not in this program,
 * so the value passes through unchanged.
 */
public class StringCipher {
    public static String decrypt(String value, String key) {
        return value;
    }
}
