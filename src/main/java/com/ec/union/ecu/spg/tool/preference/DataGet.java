/*
 * Typed readers over string-valued preferences. Every getter fetches a raw string through the
 * synchronized getRawParam, which hands off to PreferenceUtil.getValue, and then converts that
 * string to the requested type. A null raw value, a parse failure or any other exception leaves
 * the caller's default in place. The mode argument must match the mode tag that DataSet stored, or
 * the read yields the default.
 */
package com.ec.union.ecu.spg.tool.preference;

import android.content.Context;
import android.text.TextUtils;

public class DataGet {
    /**
     * Values are parsed as decimal text, so "42" gives 42L, while "4.2" or an empty string throws
     * NumberFormatException and the default is returned.
     */
    public static long getLongParam(Context context, String fileName, String key, long defaultValue, int mode) {
        long value = defaultValue;

        try {
            String rawValue = getRawParam(context, fileName, key, mode);
            if (rawValue != null) {
                value = Long.parseLong(rawValue);
            }
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Static synchronized, so it locks DataGet.class and serialises reads across all getters,
     * while DataSet's writes lock DataSet.class, a different monitor. It returns null without
     * touching storage when context is null or fileName or key is null or empty.
     */
    private static synchronized String getRawParam(Context context, String fileName, String key, int mode) {
        String rawValue = null;
        if (context != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(key)) {
            rawValue = PreferenceUtil.getValue(context, fileName, key, mode);
        }

        return rawValue;
    }

    public static boolean getBoolParam(Context context, String fileName, String key, boolean defaultValue, int mode) {
        boolean value = defaultValue;

        try {
            String rawValue = getRawParam(context, fileName, key, mode);
            if (rawValue != null) {
                // Compares the raw text with two decoded tokens, and either one gives true. Any
                // other non-null text yields false rather than the default.
                if (!decode(0, 4, -23656).equals(rawValue)) {
                    if (decode(4, 5, -17671).equals(rawValue)) {
                        value = true;
                    } else {
                        value = false;
                    }
                } else {
                    value = true;
                }
            }
        } catch (Exception e) {
        }

        return value;
    }

    public static float getFloatParam(Context context, String fileName, String key, float defaultValue, int mode) {
        float value = defaultValue;

        try {
            String rawValue = getRawParam(context, fileName, key, mode);
            if (rawValue != null) {
                value = Float.parseFloat(rawValue);
            }
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }

        return value;
    }

    public static double getDoubleParam(Context context, String fileName, String key, double defaultValue, int mode) {
        double value = defaultValue;

        try {
            String rawValue = getRawParam(context, fileName, key, mode);
            if (rawValue != null) {
                value = Double.parseDouble(rawValue);
            }
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }

        return value;
    }

    public static String getStringParam(Context context, String fileName, String key, String defaultValue, int mode) {
        String value = defaultValue;

        try {
            String rawValue = getRawParam(context, fileName, key, mode);
            if (rawValue != null) {
                return rawValue;
            }
        } catch (Exception e) {
        }

        return value;
    }

    public static int getIntParam(Context context, String fileName, String key, int defaultValue, int mode) {
        int value = defaultValue;

        try {
            String rawValue = getRawParam(context, fileName, key, mode);
            if (rawValue != null) {
                // Text that setLongParam stored beyond int range, such as "3000000000", fails to
                // parse here and returns the default.
                value = Integer.parseInt(rawValue);
            }
        } catch (Exception e) {
        }

        return value;
    }

    public static char getCharParam(Context context, String fileName, String key, char defaultValue, int mode) {
        char value = defaultValue;

        try {
            String rawValue = getRawParam(context, fileName, key, mode);
            if (rawValue != null) {
                // Only the first character is used. An empty string throws
                // StringIndexOutOfBoundsException, which is caught below, so the default is
                // returned.
                value = rawValue.charAt(0);
            }
        } catch (Exception e) {
        }

        return value;
    }


    private static short[] encodedChars = {-23572, -23574, -23571, -23555, -17720};

    /**
     * Rebuilds a string from encodedChars: char i is entry start+i XORed with key and truncated to
     * 16 bits. End is exclusive, so decode(0, 4, k) yields four chars.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }

}
