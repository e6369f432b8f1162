package com.uc.crashsdk.transport;

import android.util.Log;

import com.uc.crashsdk.CrashConfigManager;
import com.uc.crashsdk.CrashStateManager;
import com.uc.crashsdk.JNIBridge;

/**
 * logInfoGated, logDebug, logWarningGated and logException write to android.util.Log only when debug
 * mode is on. logInfo, logWarning and logError always log, through the native bridge when it is
 * enabled. They pass Android priorities 4, 5 and 6, the
 * values of Log.INFO, Log.WARN and Log.ERROR.
 */
public final class Logger {
    public static void logInfoGated(final String s, final String s2) {
        if (CrashConfigManager.isDebug()) {
            Log.i(s, s2);
        }
    }
    
    public static void logDebug(final String s) {
        final String s2 = decrypt(0, 8, 232);
        if (CrashConfigManager.isDebug()) {
            Log.d(s2, s);
        }
    }
    
    public static void logWarning(final String s, final String s2) {
        if (CrashStateManager.useNativeBridge) {
            JNIBridge.nativeLog(5, s, s2);
        }
        else {
            Log.w(s, s2);
        }
    }
    
    public static void logError(final String s, final String s2) {
        if (CrashStateManager.useNativeBridge) {
            JNIBridge.nativeLog(6, s, s2);
        }
        else {
            Log.e(s, s2);
        }
    }
    
    public static void logException(final String s, final String s2, final Throwable t) {
        if (!CrashConfigManager.isDebug()) {
            return;
        }
        // A null throwable selects the two-argument Log.e, so no stack trace is printed.
        if (t == null) {
            Log.e(s, s2);
        }
        else {
            Log.e(s, s2, t);
        }
    }
    
    public static void logInfo(final String s, final String s2) {
        if (CrashStateManager.useNativeBridge) {
            JNIBridge.nativeLog(4, s, s2);
        }
        else {
            Log.i(s, s2);
        }
    }
    
    public static void logWarningGated(final String s) {
        final String s2 = decrypt(8, 16, 8066);
        if (CrashConfigManager.isDebug()) {
            Log.w(s2, s);
        }
    }
    
    private static short[] encryptedStrings = {
        139, 154, 137, 155, 128, 155, 140, 131,
        8161, 8176, 8163, 8177, 8170, 8177, 8166, 8169
    };

    // Decodes an XOR-obfuscated string stored in encryptedStrings[start, end).
    private static String decrypt(int start, int end, int xorKey) {
        // This builds the string from entries [start, end), each XORed with xorKey. It has the
        // same layout as the other decrypt helpers.
        char[] decrypted = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            decrypted[i] = (char) (encryptedStrings[i + start] ^ xorKey);
        }
        return new String(decrypted);
    }
}
