/*
 * Stand-in for the APM crash monitor SDK (an outside monitoring service that is not rebuilt):
 * it takes what it is given and reports nothing.
 */
package com.apm.insight;

import android.content.Context;

public class MonitorCrash {
    public static MonitorCrash initSDK(Context context, String aid, long versionCode, String versionName,
                                       String channel, String[] packageNames) {
        return new MonitorCrash();
    }

    /**
     * Dropped here; the real SDK keeps it.
     */
    public MonitorCrash setCustomDataCallback(AttachUserData callback) {
        return this;
    }
}
