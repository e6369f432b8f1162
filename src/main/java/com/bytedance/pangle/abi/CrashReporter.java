/*
 * Sets up crash monitoring through the MonitorCrash SDK. It passes the host application from Zeus,
 * a fixed number, and four string arguments that are rebuilt at run time from a XOR table. It then
 * registers a custom-data callback that returns an empty map for every crash type. The method is
 * synchronized on the class, so concurrent callers run the setup one after another.
 */
package com.bytedance.pangle.abi;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;
import com.apm.insight.MonitorCrash;
import com.bytedance.pangle.Zeus;

import java.util.HashMap;
import java.util.Map;

public final class CrashReporter {

    /**
     * Initializes crash monitoring; no custom user data is attached.
     */
    public static synchronized void initCrashSdk() {
        MonitorCrash monitorCrash = MonitorCrash.initSDK(Zeus.getAppApplication(), decodeString(0, 6, 4268), 1L, decodeString(6, 31, 10080), decodeString(31, 51,
                3668), new String[] {decodeString(51, 68, 105)});
        // The callback ignores crashType and returns a new empty map each time, so no extra user
        // data is attached to any report.
        monitorCrash.setCustomDataCallback(new AttachUserData() {
            @Override
            public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
                Map result = new HashMap();
                return result;
            }
        });
    }

    /**
     * Rebuilds a string from encodedChars[start, end) by XOR-ing each entry with key and narrowing
     * it to char. The slice 0 to 6 gives a six-character string. start must not exceed end, and
     * end must stay within the table.
     */
    private static String decodeString(int start, int end, int key) {
        char[] charsArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            charsArray[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(charsArray);
    }

    private static short[] encodedChars = {4254, 4249, 4253, 4253, 4248, 4255, 10064, 10062, 10064, 10062, 10065, 10061, 9986, 9989, 10004, 9985, 10062, 10068, 10066, 10064, 10064, 10062, 10065, 10066, 10061, 10000, 9985, 9998, 9991, 9996, 9989, 3639, 3643, 3641, 3706, 3638, 3629, 3616, 3633, 3632, 3637, 3642, 3639, 3633, 3706, 3620, 3637, 3642, 3635, 3640, 3633, 5, 0, 11, 19, 12, 28, 26, 15, 5, 0, 25, 25, 12, 13, 71, 26, 6};
}
