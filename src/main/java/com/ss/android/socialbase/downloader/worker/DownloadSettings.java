/*
 * Reads download tuning values from a JSON config, applying defaults and lower bounds, for segment
 * sizes, timeouts, buffer sizes, retry count, factors, priority and threading. Each getter reads
 * the config again, so changes made to that same JSONObject show up on the next call. Only the
 * thread count is worked out once, by setThreadCount, and kept for getThreadCount.
 */
package com.ss.android.socialbase.downloader.worker;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class DownloadSettings {
    /**
     * Lower bounds: timeouts under these give -1, while segment sizes under these are raised to
     * them.
     */
    private static final long MIN_READ_TIMEOUT_MS = 2000;
    private static final long MIN_CONNECT_TIMEOUT_MS = 4000;
    private static final long MIN_SEGMENT_BYTES = 65536;
    private static final long MIN_MAX_SEGMENT_BYTES = 5242880;
    private final JSONObject config;
    private int threadCount;

    public long getMinSegmentBytes() {
        // Config value is in KB, default 512; 32 KB becomes 32768 bytes and is raised to the 65536
        // floor.
        int kb = this.config.optInt(decode(58, 72, 6006), 512);
        return Math.max(kb * 1024L, MIN_SEGMENT_BYTES);
    }

    public long getMaxSegmentBytes() {
        // Config value is in MB, default 10; 2 MB gives 2097152 bytes, raised to 5242880.
        int mb = this.config.optInt(decode(72, 91, 2246), 10);
        return Math.max(mb * 1048576L, MIN_MAX_SEGMENT_BYTES);
    }

    public long getSplitSizeBytes() {
        // Config value is in MB, default 0. Anything below the minimum segment size gives -1, so
        // the default 0 always does.
        int mb = this.config.optInt(decode(91, 105, 9671), 0);
        long splitBytes = mb * 1048576L;
        if (splitBytes < getMinSegmentBytes()) {
            return -1L;
        }
        return splitBytes;
    }

    public long getReadTimeout() {
        int timeout = this.config.optInt(decode(105, 120, 6264), -1);
        // Values under 2000 ms, the default -1 included, give -1.
        return timeout >= ((int) MIN_READ_TIMEOUT_MS) ? timeout : -1L;
    }

    public long getConnectTimeout() {
        // Same rule as the read timeout, with a 4000 ms floor.
        int timeout = this.config.optInt(decode(120, 132, 841), -1);
        return timeout >= ((int) MIN_CONNECT_TIMEOUT_MS) ? timeout : -1L;
    }

    private int getMultiThreadMode() {
        // Default 2; 0 or less turns multi-threading off, and 1 is the case that
        // resolveThreadCount and isSingleThread single out.
        return this.config.optInt(decode(12, 23, 8586), 2);
    }

    public boolean isMultiThread() {
        return getMultiThreadMode() > 0;
    }

    public boolean isSingleThread() {
        return getMultiThreadMode() == 1;
    }

    public int getBufferSizeKb() {
        return this.config.optInt(decode(23, 35, 4750), 512);
    }

    public int getChunkBufferSize() {
        return this.config.optInt(decode(35, 46, 7966), 8192);
    }

    public boolean isResumeDisabled() {
        return this.config.optInt(decode(46, 58, 2441), 1) == 0;
    }

    public int getRetryTimes() {
        return this.config.optInt(decode(132, 143, 8037), 0);
    }

    public float getLoadFactor() {
        // Clamped into [0, 1], default 0.
        return Math.min(Math.max(0.0f, (float) this.config.optDouble(decode(166, 182, 3381), 0.0d)), 1.0f);
    }

    public float getSpeedFactor() {
        // Not clamped, unlike the load factor.
        return (float) this.config.optDouble(decode(143, 153, 4184), 0.0d);
    }

    public int getPriority() {
        return this.config.optInt(decode(153, 166, 5793), 0);
    }

    public void setThreadCount(int numberOfStreams) {
        this.threadCount = resolveThreadCount(numberOfStreams);
    }

    public int getThreadCount() {
        return this.threadCount;
    }

    private int resolveThreadCount(int requested) {
        // The configured count (default 4) is capped at 16. At 0 or less, multi-thread mode keeps
        // the requested count and otherwise gives 1; mode 1 takes the smaller of cap and request;
        // any other mode uses the cap. Config 20 with request 5 gives 5 in mode 1 and 16 in mode
        // 2.
        int configThreads = this.config.optInt(decode(0, 12, 2573), 4);
        int max = configThreads <= 16 ? configThreads : 16;
        if (max <= 0) {
            return getMultiThreadMode() > 0 ? requested : 1;
        } else if (getMultiThreadMode() == 1) {
            return Math.min(max, requested);
        } else {
            return max;
        }
    }

    private DownloadSettings(JSONObject config) {
        this.config = config;
    }

    @NonNull
    public static DownloadSettings from(@NonNull JSONObject config) {
        return new DownloadSettings(config);
    }

    /**
     * Rebuilds a text fragment by XORing each stored value in [from, to) with key.
     */
    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int n = 0; n < to - from; n++) {
            chars[n] = (char) (encodedStrings[from + n] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {2681, 2661, 2687, 2664, 2668, 2665, 2642, 2670, 2658, 2680, 2659, 2681, 8703, 8696, 8678, 8661, 8680, 8683, 8678, 8683, 8676, 8681, 8687, 4844, 4859, 4840, 4840, 4843, 4860, 4817, 4845, 4833, 4859, 4832, 4858, 8060, 8043, 8056, 8056, 8059, 8044, 8001, 8045, 8055, 8036, 8059, 2554, 2540, 2542, 2532, 2540, 2535, 2557, 2518, 2532, 2534, 2541, 2540, 5893, 5907, 5905, 5915, 5907, 5912, 5890, 5929, 5915, 5919, 5912, 5929, 5917, 5908, 2229, 2211, 2209, 2219, 2211, 2216, 2226, 2201, 2219, 2223, 2216, 2201, 2223, 2216, 2223, 2226, 2201, 2219, 2212, 9652, 9634, 9632, 9642, 9634, 9641, 9651, 9624, 9642, 9638, 9663, 9624, 9644, 9637, 6171, 6167, 6166, 6166, 6173, 6171, 6156, 6183, 6156, 6161, 6165, 6173, 6167, 6157, 6156, 827, 812, 808, 813, 790, 829, 800, 804, 812, 806, 828, 829, 7948, 7957, 7994, 7958, 7953, 7959, 7940, 7953, 7936, 7938, 7964, 4149, 4153, 4145, 4150, 4103, 4138, 4153, 4140, 4145, 4151, 5843, 5824, 5845, 5832, 5838, 5886, 5842, 5828, 5830, 5836, 5828, 5839, 5845, 3397, 3418, 3418, 3399, 3434, 3398, 3397, 3408, 3408, 3409, 3434, 3399, 3412, 3393, 3420, 3418};
}
