/*
 * Typed writers that turn each value into text and store it through the synchronized putRawParam.
 * That method forwards to PreferenceUtil.putValue together with the mode turned into a string. Bad
 * arguments or storage exceptions are dropped silently, so callers get no signal that nothing was
 * saved.
 */
package com.ec.union.ecu.spg.tool.preference;

import android.content.Context;

public class DataSet {
    public static void setCharParam(Context context, String fileName, String key, char value, int mode) {
        putRawParam(context, fileName, key, value + "", mode);
    }

    public static void setBoolParam(Context context, String fileName, String key, boolean value, int mode) {
        putRawParam(context, fileName, key, value + "", mode);
    }

    public static void setLongParam(Context context, String fileName, String key, long value, int mode) {
        putRawParam(context, fileName, key, value + "", mode);
    }

    /**
     * Locks DataSet.class, serialising all writes. It skips the write when context is null,
     * fileName or key is null or empty, or value is null; only setStringParam can pass a null
     * value, because the other setters concatenate with "".
     */
    private static synchronized void putRawParam(Context context, String fileName, String key, String value, int mode) {
        if (context != null
                && fileName != null
                && !"".equals(fileName)
                && key != null
                && !"".equals(key)
                && value != null) {
            try {
                PreferenceUtil.putValue(context, fileName, key, value, mode + "");
            } catch (Exception e) {

            }
        }

    }

    public static void setIntParam(Context context, String fileName, String key, int value, int mode) {
        putRawParam(context, fileName, key, value + "", mode);
    }

    public static void setFloatParam(Context context, String fileName, String key, float value, int mode) {
        putRawParam(context, fileName, key, value + "", mode);
    }

    public static void setDoubleParam(Context context, String fileName, String key, double value, int mode) {
        putRawParam(context, fileName, key, value + "", mode);
    }

    public static void setStringParam(Context context, String fileName, String key, String value, int mode) {
        putRawParam(context, fileName, key, value, mode);
    }

    public static void clearNode(Context context, String fileName, String key, int mode) {
        // Stores a fixed decoded value under the key instead of removing the entry, so the key
        // stays present in the file.
        putRawParam(context, fileName, key, decode(0, 2, -12419), mode);
    }

    private static short[] encodedChars = {-12464, -12464};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }

}
