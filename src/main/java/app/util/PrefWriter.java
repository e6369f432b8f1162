/*
 * Writes typed values as strings through one synchronized writeValue. It hands them to
 * PrefStore.savePair with the int version turned into decimal text, so PrefReader can parse both
 * back. Every put converts its value with String.valueOf, except putString, which passes the text
 * through, and putMarker, which writes a fixed two-character string.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Helper class with write functions for each value type into preference.
 */
public class PrefWriter {
    private static short[] encodedChars = { 8392, 8392 };
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
    public static void putInt(final Context context, final String prefName, final String key,
                              final int value, int version) {
        writeValue(context, prefName, key, String.valueOf(value), version);
    }
    public static void putString(final Context context, final String prefName, final String key,
                                 final String value, int version) {
        writeValue(context, prefName, key, value, version);
    }
    /**
     * A null context, empty name or key, or null value writes nothing; an empty string value is
     * stored. Exceptions from the store are swallowed, so a failed write is not reported.
     */
    private static synchronized void writeValue(final Context context, final String prefName,
                                                final String key, final String value, int version) {
        if (null == context || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)
                || null == value) {
            return;
        } else {
            try {
                // version + "" turns 1 into "1", the form getStringIfVersion parses with
                // Integer.parseInt.
                PrefStore.savePair(context, prefName, key, value, version + "");
            } catch (final Exception e) {
                // 异常,跳过
            }
        }
    }

    /**
     * Every key set this way gets the same fixed value, and each call also restamps the file's
     * version.
     */
    public static void putMarker(final Context context, final String prefName,
                                 final String key, int version) {
        writeValue(context, prefName, key, decode(0, 2, 8421), version);
    }
    public static void putChar(final Context context, final String prefName, final String key,
                               final char value, int version) {
        writeValue(context, prefName, key, String.valueOf(value), version);
    }
    public static void putBoolean(final Context context, final String prefName, final String key,
                                  final boolean value, int version) {
        // Stores "true" or "false", as String.valueOf produces them.
        writeValue(context, prefName, key, String.valueOf(value), version);
    }

    /**
     * String.valueOf gives forms such as "1.5" or "1.0E10", which Float.parseFloat reads back.
     */
    public static void putFloat(final Context context, final String prefName, final String key,
                                final float value, int version) {
        writeValue(context, prefName, key, String.valueOf(value), version);
    }

    public static void putDouble(final Context context, final String prefName, final String key,
                                 final double value, int version) {
        writeValue(context, prefName, key, String.valueOf(value), version);
    }

    public static void putLong(final Context context, final String prefName, final String key,
                               final long value, int version) {
        writeValue(context, prefName, key, String.valueOf(value), version);
    }
}
