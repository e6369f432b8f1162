/*
 * Reads typed values that PrefWriter stored as strings, through getRawString and
 * PrefStore.getStringIfVersion. These return null unless context, name and key are present and the
 * file's stored version equals the requested one. Each getter starts from the caller's default and
 * replaces it only when a string came back and converted. Any exception leaves the default.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Helper class to read typed preference values.
 */
public class PrefReader {
    /**
     * Float.parseFloat accepts forms such as "1.5" or "2e3". Text like "abc" throws, the exception
     * is swallowed, and the default is returned.
     */
    public static float getFloat(final Context context, final String preferenceName,
                                 final String key, float defaultValue, int version) {
        try {
            final String floatString = getRawString(context, preferenceName, key, version);

            if (null != floatString) {
                defaultValue = Float.parseFloat(floatString);
            }
        } catch (final NumberFormatException nfe) {
            // 空跳过
        } catch (final Exception e) {
            // 空跳过
        }

        return defaultValue;
    }
    /**
     * Any non-null stored string, even an empty one, replaces the default.
     */
    public static String getStringOr(final Context context, final String preferenceName,
                                     final String key, String defaultValue, int version) {
        try {
            final String value = getRawString(context, preferenceName, key, version);

            if (null != value) {
                defaultValue = value;
            }
        } catch (final Exception e) {
            // 空跳过
        }

        return defaultValue;
    }
    /**
     * Repeats PrefStore's argument checks and runs under the PrefReader class lock, so reads
     * through this class are serialised.
     */
    private static synchronized String getRawString(final Context context,
                                                    final String preferenceName, final String key, int version) {
        if (null == context || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(key)) {
            return null;
        } else {
            return PrefStore.getStringIfVersion(context, preferenceName, key, version);
        }
    }
    /**
     * Same parsing and fallback rules as getFloat, at double precision.
     */
    public static double getDouble(final Context context, final String preferenceName,
                                   final String key, double defaultValue, int version) {
        try {
            final String doubleString = getRawString(context, preferenceName, key, version);

            if (null != doubleString) {
                defaultValue = Double.parseDouble(doubleString);
            }
        } catch (final NumberFormatException nfe) {
            // 空跳过
        } catch (final Exception e) {
            // 空跳过
        }

        return defaultValue;
    }

    /**
     * A stored string gives true only when it equals one of two fixed strings; any other stored
     * text yields false, not the default. The default applies only when nothing is stored or the
     * version differs.
     */
    public static boolean getBoolean(final Context context, final String preferenceName,
                                     final String key, boolean defaultValue, int version) {
        try {
            final String booleanString = getRawString(context, preferenceName, key, version);

            if (null != booleanString) {
                defaultValue = decode(0, 4, 6492).equals(booleanString)
                        || decode(4, 5, 9258).equals(booleanString);
            }
        } catch (final Exception e) {
            // 空跳过
        }

        return defaultValue;
    }
    private static short[] encodedChars = { 6440, 6446, 6441, 6457, 9243 };
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
    /**
     * Integer.parseInt rejects values beyond the int range. A stored "3000000000" therefore falls
     * back to the default here, while getLong would read it.
     */
    public static int getInt(final Context context, final String preferenceName,
                             final String key, int defaultValue, final int version) {
        try {
            final String intString = getRawString(context, preferenceName, key, version);

            if (null != intString) {
                defaultValue = Integer.parseInt(intString);
            }
        } catch (final Exception e) {
            // 空跳过
        }

        return defaultValue;
    }

    public static long getLong(final Context context, final String preferenceName,
                               final String key, long defaultValue, final int version) {
        try {
            final String longString = getRawString(context, preferenceName, key, version);

            if (null != longString) {
                defaultValue = Long.parseLong(longString);
            }
        } catch (final NumberFormatException nfe) {
            // 空跳过
        } catch (final Exception e) {
            // 空跳过
        }

        return defaultValue;
    }

    /**
     * Takes only the first char, so "yes" gives 'y'. An empty stored string makes charAt throw,
     * and the default is returned.
     */
    public static char getChar(final Context context, final String preferenceName,
                               final String key, char defaultValue, int version) {
        try {
            final String charString = getRawString(context, preferenceName, key, version);

            if (null != charString) {
                defaultValue = charString.charAt(0);
            }
        } catch (final Exception e) {
            // 空跳过
        }

        return defaultValue;
    }
}
