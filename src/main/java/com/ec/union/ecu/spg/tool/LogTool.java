/*
 * Logging gated by a debug switch: messages reach Logcat only when debugEnabled is true or a
 * marker file exists at a fixed path under external storage. Each level logs under its own decoded
 * tag, and null messages are dropped. Because the file is checked on every call, each log line
 * costs one file-system lookup.
 */
package com.ec.union.ecu.spg.tool;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 日志打印的工具类
 */
public class LogTool{

    public static final boolean debugEnabled = false;

    // must be initialized before the fields that decode from it
    private static short encodedChars[] = {5406, 5400, 5439, 5406, 5404, 5461, 5400, 5385, 5391, 9348, 9346, 9361, 9344, 9368, 9362, 9349, 9354, 3106, 3108, 3127, 3110, 3134, 3124, 3107, 3116, 3659, 3661, 3678, 3663, 3671, 3677, 3658, 3653, 8251, 8253, 8238, 8255, 8231, 8237, 8250, 8245, 9783, 9777, 9762, 9779, 9771, 9761, 9782, 9785, 1038, 1032, 1071, 1038, 1036, 1093, 1032, 1049, 1055};

    private static String secondaryTag = decodeString(49, 58, 1131);

    /**
     * The path is built once at class load from the external storage root and a decoded file name.
     * Because the file's existence is checked on each call, creating or deleting it changes
     * logging without a restart.
     */
    private static final String debugFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + decodeString(0, 9, 5499);

    public static boolean ifDebugFileExist() {
        File debugFile = new File(debugFilePath);
        return debugFile.exists();
    }

    /**
     * With debugEnabled set to false at compile time, the result depends only on whether the
     * marker file exists.
     */
    public static boolean isDebug() {
        return debugEnabled || ifDebugFileExist();
    }

    public static void i(String logStr) {
        if (logStr != null && isDebug()) {
            Log.i(decodeString(25, 33, 3630), logStr);
        }
    }

    public static void d(String logStr) {
        if (logStr != null && isDebug()) {
            Log.d(decodeString(9, 17, 9441), logStr);
        }
    }

    public static void e(String logStr) {
        if(logStr != null && isDebug()){
            Log.e(decodeString(17, 25, 3143), logStr);
        }
    }

    public static void w(String logStr) {
        if(logStr != null && isDebug()){
            Log.w(decodeString(33, 41, 8286), logStr);
        }
    }

    public static String logTag = decodeString(41, 49, 9810);

    private static String decodeString(int start, int end, int key) {
        int size = end - start;
        char[] chars = new char[size];
        for (int charIndex = 0; charIndex < size; charIndex++) {
            chars[charIndex] = ((char) (encodedChars[start + charIndex] ^ key));
        }
        return new String(chars);
    }
}
