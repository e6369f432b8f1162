package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.network.NetworkQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ChunkCalculatorsTest {

    /** Default count: one chunk per started MiB, at most three; adjusted down on a poor network. */
    @Test
    public void chunkCountFollowsLengthAndNetworkQuality() {
        DefaultChunkCntCalculator count = new DefaultChunkCntCalculator();
        // An unknown length (-1) gives one chunk.
        assertEquals(1, count.calculateChunkCount(-1));
        assertEquals(1, count.calculateChunkCount(1048576));
        // 1048576 is exactly 1 MiB, so it gives 1 chunk. One byte more starts a second MiB, so it
        // gives 2.
        assertEquals(2, count.calculateChunkCount(1048577));
        // 100 MiB would give 100 chunks, but the count is capped at 3.
        assertEquals(3, count.calculateChunkCount(100L << 20));

        RetryCountAdjuster adjust = new RetryCountAdjuster();
        assertEquals(1, adjust.adjustChunkCount(3, NetworkQuality.POOR));
        // UNKNOWN is treated like POOR.
        assertEquals(1, adjust.adjustChunkCount(3, NetworkQuality.UNKNOWN));
        assertEquals(2, adjust.adjustChunkCount(3, NetworkQuality.MODERATE));
        assertEquals(3, adjust.adjustChunkCount(3, NetworkQuality.EXCELLENT));
    }

    /** An unparsable delay array answers 0 for every retry. */
    @Test
    public void badRetryDelayArrayAnswersZero() {
        // A single bad entry makes every retry answer 0, not only that entry's retry.
        assertEquals(0L, new SegmentOffsets("1000,x").calculateRetryDelay(1, 2));
    }

    /** A download's id (the registry's, from DownloadKeyGenerator) is the same for the same url and save path. */
    @Test
    public void downloadIdIsTheSameForTheSameUrlAndSavePath() {
        int id = DownloadConfig.findDownloadId("http://127.0.0.1/a.apk", "/sdcard/dl");
        // A real id is never 0, since 0 is what an empty url gives, as shown below.
        assertNotEquals(0, id);
        assertEquals(id, new DownloadKeyGenerator().generate("http://127.0.0.1/a.apk", "/sdcard/dl"));
        assertEquals(id, DownloadConfig.findDownloadId("http://127.0.0.1/a.apk", "/sdcard/dl"));
        assertNotEquals(id, DownloadConfig.findDownloadId("http://127.0.0.1/a.apk", "/sdcard/other"));
        assertNotEquals(id, DownloadConfig.findDownloadId("http://127.0.0.1/b.apk", "/sdcard/dl"));
        assertEquals(0, DownloadConfig.findDownloadId("", "/sdcard/dl"));
    }
}
