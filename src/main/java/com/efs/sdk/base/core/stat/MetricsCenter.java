package com.efs.sdk.base.core.stat;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The reporter's own stats: what it counts, and the stat events it sends while its caller
 * enabled them (GlobalEnvStruct.mEnableWaStat). Each event carries the config version it was
 * made under.
 */
public final class MetricsCenter {

    /**
     * One shared instance holds the counters and the stat config, so every caller reports into the
     * same counts.
     */
    private static final MetricsCenter INSTANCE = new MetricsCenter();
    private static final String GROUP = "efs";

    /**
     * Not final, so the transport can be swapped; the report methods use whatever is set when they
     * run.
     */
    public StatTransport sender = new StatTransport();
    public final StatConfig statConfig = new StatConfig();
    public final StreamMonitor streamMonitor = new StreamMonitor();
    public final RequestStats requestStats = new RequestStats();

    private MetricsCenter() {
    }

    public static MetricsCenter getInstance() {
        return INSTANCE;
    }

    public StatEvent buildStat(String name, int configVersion) {
        // The event's version is statConfig.version, the app's version, which stays null until
        // ControllerCenter.init sets it. configVersion goes in separately as "cver".
        StatEvent event = new StatEvent(GROUP, name, statConfig.version);
        event.put("cver", configVersion);
        return event;
    }

    /**
     * Logs each request's outcome.
     */
    public void reportRequest(String httpCode, String bizCode, String url) {
        // This only writes to the log. Nothing is sent, whether or not stats are enabled.
        Log.i("efs.stat", "request " + url + ": http " + httpCode + ", biz " + bizCode);
    }

    /**
     * A quota key that held an upload back.
     */
    public void reportLimitedKey(int configVersion, String key) {
        // The switch is read on every call, so turning it off stops further events at once.
        if (ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
            StatEvent event = buildStat("limited_key", configVersion);
            // The quota key becomes a field name with the value 1. A key named "group", "name",
            // "version" or "cver" would overwrite that field.
            event.put(key, 1);
            sender.send(event);
        }
    }

    /**
     * The whole upload held back by its quota.
     */
    public void reportLimited(int configVersion) {
        if (ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
            sender.send(buildStat("limited", configVersion));
        }
    }

    public static final class StatConfig {
        /** The app's version, set by ControllerCenter.init. */
        public String version;
    }

    /** Counts the cache files open for writing. */
    public static final class StreamMonitor {
        public final AtomicInteger open = new AtomicInteger();

        public void onStreamOpened() {
            open.incrementAndGet();
        }

        public void onStreamClosed() {
            open.decrementAndGet();
        }
    }

    /** Counts the uploads tried straight from the log chain. */
    public static final class RequestStats {
        public final AtomicInteger attempts = new AtomicInteger();
        public final AtomicInteger requests = new AtomicInteger();

        public void recordAttempt() {
            attempts.incrementAndGet();
        }

        public void recordRequest() {
            requests.incrementAndGet();
        }
    }
}
