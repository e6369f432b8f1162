package com.ec.ke.shen;

/**
 * The channel setting of one ad source: whether the frequency controller runs for it, the
 * interval between shows (ms), the daily cap (limit) and the per-slot cap (retries).
 */
public class AdConfig {
    /**
     * With no setters here, a value missing from the filled setting keeps the Java default: false,
     * null or 0.
     */
    private boolean enabled;
    private CrtSettings crtSettings;
    private int limit;
    private int retries;

    public boolean isEnabled() {
        return enabled;
    }

    public CrtSettings getCrtSettings() {
        return crtSettings;
    }

    public int getLimit() {
        return limit;
    }

    public int getRetries() {
        return retries;
    }

    public static class CrtSettings {
        private int interval;

        public int getInterval() {
            return interval;
        }
    }
}
