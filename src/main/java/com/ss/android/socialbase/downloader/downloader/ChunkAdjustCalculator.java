package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.network.NetworkQuality;

/** Adjusts a ChunkStrategy's count to the network quality measured now. */
public interface ChunkAdjustCalculator {
    /**
     * Receives the strategy's chunk count and returns the count to use for this quality.
     */
    int adjustChunkCount(int chunkCount, NetworkQuality quality);
}
