package com.ss.android.socialbase.appdownloader.environment;

/**
 * Reveals a runtime config value hidden with a key; the hiding's algorithm is not in this program,
 * so the value passes through unchanged.
 */
public class Base64XorCodec {
    /**
     * The key is not read; the value comes back exactly as passed.
     */
    public static String decodeXor(String value, String key) {
        return value;
    }
}
