/*
 * Stand-in for the crash SDK's native bridge: its native library is not part of this project.
 * Every call does nothing (answers 0, false or -1), and CrashStateManager.useNativeBridge stays
 * false, so the Java paths run instead of the native ones.
 */
package com.uc.crashsdk;

public class JNIBridge {
    public static void set(int key, String value) {
    }

    public static void set(int key, boolean value) {
    }

    public static void set(int key, long value) {
    }

    public static long cmd(int command) {
        return 0L;
    }

    public static void nativeSet(int key, long value, String text, String extra) {
    }

    public static void nativeCmd(int command, long value, String text, String extra) {
    }

    public static void nativeSetForeground(boolean foreground) {
    }

    public static boolean nativeChangeState(String path, String state, boolean reopen) {
        return false;
    }

    public static int nativeOpenFile(String path) {
        return -1;
    }

    public static boolean nativeLockFile(int fd, boolean lock) {
        return false;
    }

    public static void nativeCloseFile(int fd) {
    }

    public static boolean nativeIsCrashing() {
        return false;
    }

    public static void nativeLog(int priority, String tag, String message) {
    }
}
