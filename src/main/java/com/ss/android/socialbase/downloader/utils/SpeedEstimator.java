package com.ss.android.socialbase.downloader.utils;

import java.util.ArrayDeque;
import java.util.Iterator;

/** Keeps (position, time) samples of a transfer and measures its speed over a time window. */
public class SpeedEstimator {
    private static final int MAX_SAMPLES = 100;
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();

    public synchronized void addSample(long position, long timeMs) {
        samples.addLast(new long[]{position, timeMs});
        // Only the newest 100 samples are kept, so a window older than them starts at the oldest
        // one left.
        if (samples.size() > MAX_SAMPLES) {
            samples.removeFirst();
        }
    }

    /**
     * Bytes per second between the last sample at or before fromMs (else the first after it) and
     * the last sample at or before toMs; 0 when the window holds no span of samples.
     */
    public synchronized long calculateSpeed(long fromMs, long toMs) {
        long[] start = null;
        long[] end = null;
        for (Iterator<long[]> it = samples.iterator(); it.hasNext(); ) {
            long[] sample = it.next();
            // The first sample seeds start, so a window that opens before every sample measures
            // from the oldest.
            if (sample[1] <= fromMs || start == null) {
                start = sample;
            }
            if (sample[1] <= toMs) {
                end = sample;
            }
        }
        // Equal times would divide by zero, and an end at or before the start gives no speed.
        if (start == null || end == null || end[1] <= start[1]) {
            return 0;
        }
        // Example: 1,000,000 to 1,500,000 bytes between 2,000 and 4,000 ms gives 500,000 * 1000 /
        // 2000 = 250,000 bytes per second.
        return (end[0] - start[0]) * 1000 / (end[1] - start[1]);
    }
}
