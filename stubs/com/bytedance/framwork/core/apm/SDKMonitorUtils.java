/*
 * Stand-in for the APM SDK monitor's setup entry (an outside monitoring service that is not
 * rebuilt): one monitor per app id; the urls and header are taken and not used.
 */
package com.bytedance.framwork.core.apm;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> monitors = new HashMap<>();

    public static synchronized SDKMonitor getInstance(String aid) {
        SDKMonitor monitor = monitors.get(aid);
        if (monitor == null) {
            monitor = new SDKMonitor();
            monitors.put(aid, monitor);
        }
        return monitor;
    }

    public static void setConfigUrl(String aid, List<String> urls) {
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
    }

    public static void initMonitor(Context context, String aid, JSONObject header, boolean isMainProcess,
                                   SDKMonitor.IGetExtendParams params) {
        getInstance(aid);
    }
}
