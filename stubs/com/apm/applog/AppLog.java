/*
 * Stand-in for the APM app-log SDK (an outside monitoring service that is not rebuilt): no
 * device is registered, so there is no device id.
 */
package com.apm.applog;

public class AppLog {
    private static final AppLog INSTANCE = new AppLog();

    public static AppLog getInstance(String aid) {
        return INSTANCE;
    }

    public String getDid() {
        // The real SDK returns the registered device id.
        return null;
    }
}
