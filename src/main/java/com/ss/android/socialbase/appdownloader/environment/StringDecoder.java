package com.ss.android.socialbase.appdownloader.environment;

/**
 * Reveals runtime config values of the jump settings; the hiding's algorithm is not in this
 * program, so each value passes through unchanged.
 */
public class StringDecoder {
    /**
     * Returns the value as given, null included.
     */
    public static String decode(String value) {
        return value;
    }

    /**
     * The key is not read either.
     */
    public static String decodeWithKey(String value, String key) {
        return value;
    }
}
