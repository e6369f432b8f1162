package com.ss.android.socialbase.downloader.network;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NetworkQualityMonitorTest {

    /**
     * Feeds the same sample count times.
     */
    private static void samples(NetworkQualityMonitor monitor, int count, long bytes, long millis) {
        for (int i = 0; i < count; i++) {
            monitor.recordSample(bytes, millis);
        }
    }

    @Test
    public void samplesBecomeTheSmoothedQualityLevel() {
        // This is a shared instance, so its average carries over from one step to the next.
        NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        // 100 kB a second is 800 kbit/s: GOOD once the average has settled there.
        samples(monitor, 200, 100000, 1000);
        assertEquals(NetworkQuality.GOOD, monitor.getQuality());
        // Idle rates (below 3) and samples without a duration are left out.
        samples(monitor, 50, 100, 1000);
        samples(monitor, 50, 100000, 0);
        assertEquals(NetworkQuality.GOOD, monitor.getQuality());
        // Each sample moves the average by 5%: three slow ones (80 kbit/s) leave the level as it was...
        samples(monitor, 3, 10000, 1000);
        assertEquals(NetworkQuality.GOOD, monitor.getQuality());
        // ...a long run of them brings it down to POOR, and a fast run up to EXCELLENT.
        samples(monitor, 57, 10000, 1000);
        assertEquals(NetworkQuality.POOR, monitor.getQuality());
        // 1,000,000 bytes a second is 8000 kbit/s.
        samples(monitor, 200, 1000000, 1000);
        assertEquals(NetworkQuality.EXCELLENT, monitor.getQuality());
    }
}
