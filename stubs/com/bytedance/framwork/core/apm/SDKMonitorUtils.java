/*
 * Stand-in for the APM SDK monitor's setup entry (an outside monitoring service that is not
 * rebuilt): its monitor holds nothing, so one serves every app id; the urls and header are taken
 * and not used.
 */
package com.bytedance.framwork.core.apm;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class SDKMonitorUtils {
    private static final SDKMonitor monitor = new SDKMonitor();

    public static SDKMonitor getInstance(String aid) {
        return monitor;
    }

    public static void setConfigUrl(String aid, List<String> urls) {
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
    }

    public static void initMonitor(Context context, String aid, JSONObject header, boolean isMainProcess,
                                   SDKMonitor.IGetExtendParams params) {
    }
}
