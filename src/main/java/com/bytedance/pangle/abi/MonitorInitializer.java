/*
 * Starts an SDK monitor. A MonitorFlushTask is submitted to the TaskExecutor first. Then a JSON
 * header is built from the decoded value in configUrl, the AppLog device id, a constant pair, the
 * caller's extras, the package name and the version code. Config and default report URLs are
 * registered for that same value, and SDKMonitorUtils.initMonitor is called with the header and an
 * extend-params callback. All keys, names and URLs are rebuilt at run time from a XOR table.
 */
package com.bytedance.pangle.abi;

import com.apm.applog.AppLog;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.util.TaskExecutor;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public final class MonitorInitializer {

    /**
     * Starts the periodic flush task and initializes the SDK monitor.
     * @param extras
     */
    public static synchronized void initMonitor(String extras) {
        // This one value is used as a header field, as the key for both URL setters and as
        // initMonitor's second argument, so all of them refer to the same thing.
        String configUrl = decodeString(0, 6, 4934);
        // The flush task is submitted before any monitor setup and runs on the executor apart from
        // this method.
        TaskExecutor.getInstance().execute(new MonitorFlushTask());

        JSONObject jsobject = new JSONObject();
        // A throwing put stops filling the header. The exception is printed, and initMonitor still
        // runs with whatever fields were set so far.
        try {
            jsobject.put(decodeString(6, 9, 7947), configUrl);
            jsobject.put(decodeString(9, 17, 7254), 1);
            // If getDid returns null, org.json's put with a null value removes the key, so the
            // header then has no device id entry.
            jsobject.put(decodeString(17, 26, 2742), AppLog.getInstance(decodeString
                    (26, 32,
                    3670)).getDid());
            // putOpt skips the pair when the key or the value is null, instead of failing.
            jsobject.putOpt(decodeString(32, 43, 2177), decodeString(43, 68,
                    1133));
            jsobject.put(decodeString(68, 75, 7878), extras);
            jsobject.putOpt(decodeString(75, 87, 2010), Zeus.getAppApplication().getPackageName());

            // The version is only added when the fields above were set.
            try {
                // versionCode is turned into a string by concatenation. Any lookup failure is
                // swallowed by the inner catch, so the header is used without a version.
                jsobject.putOpt(decodeString(87, 98, 9407), Zeus.getAppApplication()
                        .getPackageManager().getPackageInfo(Zeus.getAppApplication().getPackageName(), 0).versionCode + "");
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SDKMonitorUtils.setConfigUrl(configUrl, Collections.singletonList(decodeString(98, 133, 
                3896)));
        SDKMonitorUtils.setDefaultReportUrl(configUrl, Collections.singletonList(decodeString(133, 
                186, 3696)));
        // Both callbacks return null, so no common params or session id are supplied to the
        // monitor.
        SDKMonitorUtils.initMonitor(Zeus.getAppApplication(), configUrl, jsobject,
                true, new SDKMonitor.IGetExtendParams() {
                    @Override
                    public final Map<String, String> getCommonParams() {
                        return null;
                    }

                    @Override
                    public final String getSessionId() {
                        return null;
                    }
                });

    }

    /**
     * XOR-decodes encodedChars[start, end) with key. The slice 0 to 6 yields six characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] charsArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            charsArray[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(charsArray);
    }

    private static short[] encodedChars = {4980, 4979, 4983, 4983, 4978, 4981, 8042, 8034, 8047, 7230, 7225, 7205, 7202, 7177, 7223, 7231, 7218, 2770, 2771, 2752, 2783, 2773, 2771, 2793, 2783, 2770, 3684, 3683, 3687, 3687, 3682, 3685, 2290, 2277, 2282, 2270, 2295, 2276, 2291, 2290, 2280, 2286, 2287, 1117, 1091, 1117, 1091, 1116, 1088, 1039, 1032, 1049, 1036, 1091, 1113, 1119, 1117, 1117, 1091, 1116, 1119, 1088, 1053, 1036, 1027, 1034, 1025, 1032, 7845, 7854, 7847, 7848, 7848, 7843, 7850, 1962, 1979, 1977, 1969, 1979, 1981, 1983, 1925, 1972, 1979, 1975, 1983, 9438, 9423, 9423, 9440, 9417, 9434, 9421, 9420, 9430, 9424, 9425, 3920, 3916, 3916, 3912, 3915, 3842, 3863, 3863, 3916, 3930, 3925, 3862, 3915, 3926, 3915, 3915, 3932, 3923, 3862, 3931, 3927, 3925, 3863, 3915, 3933, 3916, 3916, 3921, 3926, 3935, 3915, 3863, 3935, 3933, 3916, 3608, 3588, 3588, 3584, 3587, 3658, 3679, 3679, 3588, 3602, 3613, 3678, 3587, 3614, 3587, 3587, 3604, 3611, 3678, 3603, 3615, 3613, 3679, 3613, 3615, 3614, 3609, 3588, 3615, 3586, 3679, 3603, 3615, 3612, 3612, 3605, 3603, 3588, 3679, 3603, 3679, 3584, 3605, 3586, 3606, 3615, 3586, 3613, 3601, 3614, 3603, 3605, 3679};

}
