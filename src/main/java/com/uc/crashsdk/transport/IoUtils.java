/*
 * Holds static app context and directory paths, and provides quiet file helpers that log failures
 * instead of throwing and return null, empty or false. It runs a one-time, thread-guarded probe
 * that executes two external commands, caches a path and a text result, and pushes both to native
 * code. init must run first or the context and directory getters return null. The probe runs
 * lazily through getProbedPath, getProbedInfo and the checks built on them, or through dispatch
 * with code 800, which scheduleDispatch posts after 15 seconds.
 */
package com.uc.crashsdk.transport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.uc.crashsdk.CrashConfigManager;
import com.uc.crashsdk.CrashStateManager;
import com.uc.crashsdk.JNIBridge;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;

@SuppressWarnings({"EmptyCatchBlock", "TryFinallyCanBeTryWithResources", "SameParameterValue"})
public class IoUtils {
    private static Context appContext;
    // Lets dispatch reject unknown codes only when assertions are enabled for this class.
    private static final boolean $assertionsDisabled = !IoUtils.class.desiredAssertionStatus();
    private static String dataDir = null;
    private static String sourceDir = null;
    // Set by init only when the field read by reflection holds a non-null String; getAppFieldValue
    // turns null into "".
    private static String appFieldValue = null;
    private static final int DISPATCH_PROBE_INFO = 800;
    // Set only inside loadProbeInfo under lock; stays null if either command fails or its output
    // does not match.
    private static String probedPath = null;
    private static String probedInfo = null;
    // Read outside the lock as a fast path and checked again inside it, so the commands run at
    // most once per process.
    private static boolean initialized = false;
    private static final Object lock = new Object();
    private static final char[] HEX_DIGITS =
            new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // A second call logs a warning but still replaces every stored value, so the latest context
    // wins. The reflective field read is best effort: any failure is logged only in debug builds
    // and leaves appFieldValue unchanged.
    public static void init(Context context) {
        if (appContext != null) {
            Logger.logWarningGated(decodeString(4, 23, 3675));
        }
        appContext = context;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        dataDir = applicationInfo.dataDir;
        sourceDir = applicationInfo.sourceDir;
        try {
            Field field = ApplicationInfo.class.getDeclaredField(decodeString(23, 36, 5686));
            field.setAccessible(true);
            Object value = field.get(applicationInfo);
            if (value != null && (value instanceof String)) {
                appFieldValue = (String) value;
            }
        } catch (Throwable e) {
            logThrowable(e, false);
        }
    }

    // Deletes depth first and stops at the first child that cannot be removed, returning false
    // with earlier children already gone. If list returns null, the directory delete is still
    // tried and fails when it is not empty.
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursive(new File(file, child))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    // Runs two commands once, caching the path parsed from the first output and the second command's output.
    private static void loadProbeInfo() {
        if (initialized) {
            return;
        }
        synchronized (lock) {
            if (initialized) {
                return;
            }
            String result = execCommand(new String[]{decodeString(77, 79, 8724), decodeString(79, 81, 3231),
                    decodeString(81, 88, 2122)});
            // Example of the parse: output "x /a/b" has its first space at 1, the slash search
            // starts at 2, and probedPath becomes "/a/b".
            if (!isBlank(result)) {
                result = result.trim();
                int index = result.indexOf(32);
                if (index > 0 && result.contains(decodeString(88, 91, 8087))) {
                    int pathStart = index + 1;
                    int slash = result.indexOf(47, pathStart);
                    if (slash > 0) {
                        probedPath = result.substring(slash);
                        // The second command takes the parsed path as its last argument, so it
                        // only runs once a path was found.
                        result = execCommand(new String[]{decodeString(91, 93, 9868), decodeString(93, 95, 3661), probedPath});
                        if (!isBlank(result)) {
                            probedInfo = result.trim();
                        }
                    }
                }
            }
            // Set even when nothing matched, so a failed probe is not retried.
            initialized = true;
        }
        // Reached only by the thread that did the loading; callers that find it already done
        // return earlier and skip the push.
        pushToNative();
    }

    @SuppressWarnings({"ThrowFromFinallyBlock", "ResultOfMethodCallIgnored", "CatchMayIgnoreException"})
    public static void copyFile(File file, File file2) throws IOException {
        // The 512 KiB buffer is reused for every chunk until read returns -1.
        byte[] buffer = new byte[524288];
        File parentFile = file2.getParentFile();
        // Parent directories are created for the path as given, before any redirect into a
        // directory below.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (file2.isDirectory()) {
            // When the target is a directory, the copy goes into it under the source file's name.
            file2 = new File(file2, file.getName());
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(file2);
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read != -1) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
    }

    // A maxLines of zero or less reads the whole file. A read error keeps the lines gathered so
    // far instead of discarding them.
    public static ArrayList<String> readLines(File file, int maxLines) {
        ArrayList<String> arrayList = new ArrayList<>();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        int count = 0;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader, 512);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                arrayList.add(readLine);
                count++;
                if (maxLines > 0 && count >= maxLines) {
                    break;
                }
            }
        } catch (Throwable t) {
            logThrowable(t, false);
        } finally {
            closeQuietly(fileReader);
            closeQuietly(bufferedReader);
        }
        return arrayList;
    }

    // A missing file, blank content, or content that fails the lowercase prefix check when
    // checkPrefix is set all yield defaultValue. A passing value is returned trimmed, and an
    // unchecked one as read.
    public static String readValueOrDefault(String path, String defaultValue, boolean checkPrefix) {
        boolean exists = new File(path).exists();
        String result = null;
        if (exists) {
            String value = FileCodec.readDecodedFile(path);
            if (isBlank(value)) {
                value = null;
            } else if (checkPrefix) {
                value = value.trim();
                if (!value.toLowerCase().startsWith(decodeString(0, 4, 5493))) {
                    value = null;
                }
            }
            result = value;
        }
        return result != null ? result : defaultValue;
    }

    // Overwrites the file. It returns true once write completes, even though the close in the
    // finally block can still fail and is only logged.
    public static boolean writeString(File file, String content) {
        FileWriter fileWriter = null;
        boolean written = false;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(content, 0, content.length());
            written = true;
        } catch (Throwable t) {
            logThrowable(t, false);
        } finally {
            closeQuietly(fileWriter);
        }
        return written;
    }

    public static boolean hasBuildTag() {
        return Build.TAGS != null && Build.TAGS.contains(decodeString(60, 69, 8813));
    }

    // Negative numbers, blank input and unparsable text all return 0. For example " 42 " gives 42
    // and "-5" gives 0.
    public static long parseLongOrZero(String value, boolean logFailure) {
        if (!isBlank(value)) {
            try {
                long parseLong = Long.parseLong(value.trim());
                return parseLong < 0 ? 0L : parseLong;
            } catch (NumberFormatException e) {
                if (logFailure) {
                    logThrowable(e, false);
                }
            }
        }
        return 0L;
    }

    // May run the external commands on the calling thread if the probe has not run yet.
    public static boolean isEnvironmentFlagged() {
        return probedInfoMatches() || hasBuildTag();
    }

    public static String getProbedInfo() {
        loadProbeInfo();
        return isBlank(probedInfo) ? "" : probedInfo;
    }

    // Does a single read, so it can return fewer than length bytes even when the file is longer. A
    // zero length or an empty file gives null, and bytes are decoded with the platform default
    // charset.
    public static String readHead(File file, int length, boolean logFailure) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[length];
            int read = fileInputStream.read(buffer);
            if (read > 0) {
                return new String(buffer, 0, read);
            }
            return null;
        } catch (Throwable t) {
            if (logFailure) {
                logThrowable(t, false);
            }
            return null;
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    public static String getSourceDir() {
        return sourceDir;
    }

    // Returns null on any failure instead of throwing.
    public static String md5Hex(String input) {
        String result = null;
        try {
            byte[] bytes = input.getBytes(decodeString(36, 41, 1240));
            MessageDigest instance = MessageDigest.getInstance(decodeString(41, 44, 2491));
            instance.update(bytes);
            byte[] digest = instance.digest();
            int length = digest.length;
            StringBuilder sb = new StringBuilder(length * 2);
            for (int i = 0; i < length; i++) {
                byte b = digest[i];
                char[] hexDigits = HEX_DIGITS;
                // Masks before shifting so negative bytes map correctly: byte 0xA7 (-89) gives
                // (160 >> 4) = 10 for 'a' and 7 for '7', appending "a7".
                char high = hexDigits[(b & 240) >> 4];
                char low = hexDigits[b & 15];
                sb.append(high);
                sb.append(low);
            }
            result = sb.toString();
        } catch (Exception e) {
            Logger.logException(decodeString(52, 60, 8549), decodeString(44, 52, 1143), e);
        }
        return result;
    }

    public static void logError(Throwable t) {
        logThrowable(t, false);
    }

    // Unlike isBlank, whitespace-only content counts as not blank here.
    public static boolean isBlankBuffer(StringBuffer stringBuffer) {
        return stringBuffer == null || stringBuffer.length() == 0;
    }

    public static boolean notBlank(String value) {
        return !isBlank(value);
    }

    // Prints the stack trace when always is set or debug mode is on, and swallows anything thrown
    // while printing.
    private static void logThrowable(Throwable t, boolean always) {
        try {
            if (always) {
                t.printStackTrace();
            } else if (CrashConfigManager.isDebug()) {
                t.printStackTrace();
            }
        } catch (Throwable ignored) {
        }
    }

    @SuppressWarnings({"CatchMayIgnoreException", "ThrowFromFinallyBlock"})
    public static String readFileText(File file) {
        String str = "";
        if (!file.exists()) {
            return str;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[256];
            StringBuilder sb = new StringBuilder();
            while (true) {
                int read = fileInputStream.read(bytes);
                // A read of 0 or -1 ends the loop and returns what was gathered.
                if (read <= 0) {
                    return sb.toString();
                }
                sb.append(new String(bytes, 0, read));
            }
        } catch (Throwable t) {
            logThrowable(t, false);
        } finally {
            closeQuietly(fileInputStream);
        }
        return str;
    }

    // Replaces the file's contents. It returns false if opening, writing or flushing throws.
    public static boolean writeBytes(File file, byte[] data) {
        FileOutputStream fileOutputStream = null;
        boolean written = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            written = true;
        } catch (Throwable t) {
            logThrowable(t, false);
        } finally {
            closeQuietly(fileOutputStream);
        }
        return written;
    }

    public static String getProbedPath() {
        loadProbeInfo();
        return isBlank(probedPath) ? "" : probedPath;
    }

    public static String readFileHead(File file) {
        // Logs failures, unlike calls to readHead with logFailure false.
        return readHead(file, 64, true);
    }

    @SuppressWarnings({"CatchMayIgnoreException", "ThrowFromFinallyBlock"})
    private static String execCommand(String[] command) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String str = null;
        try {
            Process exec = Runtime.getRuntime().exec(command);
            inputStreamReader = new InputStreamReader(exec.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader, 512);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            str = sb.toString().trim();
        } catch (Throwable t) {
            logThrowable(t, false);
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(inputStreamReader);
        }
        return str;
    }


    // Code 800 is the only one handled.
    public static void dispatch(int what) {
        switch (what) {
            case DISPATCH_PROBE_INFO:
                loadProbeInfo();
                return;
            default:
                // Unknown codes throw only when assertions are enabled; otherwise they are
                // ignored.
                if (!$assertionsDisabled) {
                    throw new AssertionError();
                }
                return;
        }
    }

    // The marker must be found past position 0, and only the text before it is checked for either
    // of two substrings. Blank info or a marker at index 0 gives false.
    public static boolean probedInfoMatches() {
        String info = getProbedInfo();
        if (!isBlank(info)) {
            int index = info.indexOf(decodeString(69, 75, 9609));
            if (index > 0) {
                String prefix = info.substring(0, index);
                if (prefix.contains(decodeString(75, 76, 2703)) || prefix.contains(decodeString(76, 77, 7804))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void scheduleDispatch() {
        // Runs the probe off the caller's thread after a 15000 ms delay, through the same code
        // path as dispatch(800).
        HandlerDispatcher.postDelayed(0, new TaskRunnable(DISPATCH_PROBE_INFO), 15000L);
    }

    public static String getAppFieldValue() {
        return appFieldValue != null ? appFieldValue : "";
    }

    public static Context getContext() {
        return appContext;
    }

    @SuppressWarnings({"CatchMayIgnoreException", "ThrowFromFinallyBlock"})
    public static byte[] readBytes(File file) {
        byte[] data = null;
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            data = new byte[(int) file.length()];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(data);
        } catch (Throwable t) {
            logThrowable(t, false);
            data = null;
        } finally {
            closeQuietly(fileInputStream);
        }
        return data;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                // Close failures are always printed, regardless of debug mode.
                logThrowable(t, true);
            }
        }
    }

    public static void pushToNative() {
        // Skips the push until the probe has run. After it runs, either value may still be null.
        if (CrashStateManager.useNativeBridge && initialized) {
            JNIBridge.set(123, probedPath);
            JNIBridge.set(124, probedInfo);
        }
    }

    public static boolean isBlank(String value) {
        // Null, empty and whitespace-only strings all count as blank.
        return value == null || value.trim().length() == 0;
    }

    public static void clearFile(File file) {
        // Truncates the file to zero length through writeString, creating it if it is absent.
        writeString(file, "");
    }

    public static String getDataDir() {
        return dataDir;
    }

    public static void logErrorAlways(Throwable t) {
        logThrowable(t, true);
    }

    // XOR-decodes the slice [start, end) of encodedStrings with the given seed.
    private static String decodeString(int start, int end, int seed) {
        // Produces one char per entry in the range, so a slice from 0 to 4 gives a 4-character
        // string.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedStrings[start + i] ^ seed);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {
            5405, 5377, 5377, 5381, 3638, 3608, 3636, 3637, 3631, 3646, 3619, 3631, 3707, 3634,
            3624, 3707, 3646, 3619, 3634, 3624, 3631, 3646, 3647, 5702, 5700, 5727, 5723, 5719,
            5700, 5711, 5749, 5702, 5699, 5751, 5716, 5727, 1197, 1196, 1214, 1269, 1248, 2550,
            2559, 2446, 1040, 1042, 1027, 1082, 1075, 1090, 1101, 1111, 8454, 8471, 8452, 8470,
            8461, 8470, 8449, 8462, 8729, 8712, 8734, 8729, 8768, 8710, 8712, 8724, 8734, 9641,
            9723, 9702, 9702, 9725, 9641, 2807, 7695, 8807, 8828, 3250, 3324, 2110, 2099, 2106,
            2095, 2154, 2105, 2111, 8120, 8164, 8162, 9952, 9983, 3680, 3617};
}
