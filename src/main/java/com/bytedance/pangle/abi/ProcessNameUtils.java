/*
 * Finds and caches the name of the current process. It tries Application.getProcessName on API 28
 * and up, then a reflective static call on a class whose name is rebuilt at run time. If that call
 * throws, it reads a per-process file whose path embeds the pid. Helpers split a name on a decoded
 * separator and decide whether this is the main process by comparing the name with the package
 * name.
 */
package com.bytedance.pangle.abi;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.MethodUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessNameUtils {

    /**
     * The cache is only treated as filled when it is non-empty, so a failed lookup is tried again
     * on the next call.
     */
    private static String processName;

    private static List<String> cachedNames = new CopyOnWriteArrayList();

    public static String getProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        try {
            // On API 28 and up this branch returns even when the result is empty. The reflective
            // and file lookups run only if getProcessName throws.
            if (Build.VERSION.SDK_INT >= 28) {
                String result = Application.getProcessName();
                if (!TextUtils.isEmpty(result)) {
                    processName = result;
                }
                return processName;
            }
        } catch (Throwable e) {

        }
        try {
            Class<?> process_cls
                    = Class.forName(decodeString(0, 26, 832));
            String result
                    = (String) MethodUtils.invokeStaticMethod(process_cls, decodeString(26, 44, 3477));
            if (!TextUtils.isEmpty(result)) {
                processName = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The file fallback is reached only when reflection throws. An empty reflective result
            // leaves the cache unchanged.
            processName = readProcessNameFromCmdline();
        }

        return processName;
    }

    public static String extractProcessName(String processName) {
        // split takes a regular expression, and the second piece, index 1, is returned. Names
        // without the marker get a decoded four-character default.
        if (!TextUtils.isEmpty(processName) && processName.contains(decodeString(44, 45, 9960))) {
            return processName.split(decodeString(49, 50, 5495))[1];
        }

        return decodeString(45, 49, 9650);
    }

    public static boolean isMainProcess(Context context) {
        String currentProcName = getProcessName();
        // A name containing the decoded marker is never the main process. Otherwise only an exact
        // match with the package name counts.
        if (currentProcName != null && currentProcName.contains(decodeString(50, 51, 
                5790))) {
            return false;
        }
        if (currentProcName != null && currentProcName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }

    private static String readProcessNameFromCmdline() {
        String processName = null;
        BufferedReader reader = null;
        try {
            StringBuilder rawProcName = new StringBuilder();
            String dir = decodeString(51, 57, 476) + android.os.Process.myPid() + decodeString
                    (57,65,
                    2457);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream
                    (dir),decodeString(65, 75, 826)));
            int ch;
            // Reading stops at end of stream (-1) or at the first zero character, so only the
            // leading field of the file is kept.
            while ((ch = reader.read()) > 0) {
                rawProcName.append((char) ch);
            }
            // The raw name is logged only in debug builds.
            if (ZeusLogger.isDebug()) {
                ZeusLogger.d(decodeString(75, 82, 3618),decodeString(82, 100, 
                        2290) + rawProcName.toString());
            }
            processName = rawProcName.toString();
        } catch (Throwable e) {
        } finally {
            // The reader is closed in finally, and close failures are ignored. If the read fails,
            // the method returns null.
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return processName;
    }

    /**
     * XOR-decodes encodedChars[start, end) with key into end minus start characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] charsArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            charsArray[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(charsArray);
    }

    private static short[] encodedChars = {801, 814, 804, 818, 815, 809, 804, 878, 801, 816, 816, 878, 769, 803, 820, 809, 822, 809, 820, 825, 788, 808, 818, 805, 801, 804, 3574, 3552, 3559, 3559, 3568, 3579, 3553, 3525, 3559, 3578, 3574, 3568, 3558, 3558, 3547, 3572, 3576, 3568, 9938, 9695, 9683, 9691, 9692, 5453, 5796, 499, 428, 430, 435, 447, 499, 2486, 2554, 2548, 2557, 2549, 2544, 2551, 2556, 851, 841, 853, 791, 770, 770, 783, 771, 791, 779, 3698, 3664, 3661, 3649, 3655, 3665, 3665, 2197, 2199, 2182, 2258, 2178, 2176, 2205, 2193, 2199, 2177, 2177, 2236, 2195, 2207, 2199, 2258, 2255, 2258};
}
