package com.efs.sdk.base.core.stat;

import com.efs.sdk.base.core.util.Log;

/**
 * The reporter's own stats: what it counts and the sender of its stat events.
 */
public final class MetricsCenter {

    private static final MetricsCenter INSTANCE = new MetricsCenter();

    /** Sends stat events; the callers send only while the caller enabled stats. */
    public StatTransport sender;
    public final StatConfig statConfig = new StatConfig();

    private MetricsCenter() {
    }

    public static MetricsCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Logs each request's outcome.
     */
    public void reportRequest(String httpCode, String bizCode, String url) {
        Log.i("efs.stat", "request " + url + ": http " + httpCode + ", biz " + bizCode);
    }

    public static final class StatConfig {
        /** The version every stat event carries. */
        public String version;
    }
}
