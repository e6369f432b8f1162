package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ChunkAdjustCalculator;
import com.ss.android.socialbase.downloader.network.NetworkQuality;

public class RetryCountAdjuster implements ChunkAdjustCalculator {
    @Override
    public int adjustChunkCount(int retryCount, NetworkQuality errorCode) {
        // Uses enum order: POOR and everything declared before it get a single retry. A null
        // quality throws.
        if (errorCode.ordinal() <= NetworkQuality.POOR.ordinal()) {
            return 1;
        }
        // MODERATE drops one retry, so 3 becomes 2; any other quality keeps the count.
        return errorCode == NetworkQuality.MODERATE ? retryCount - 1 : retryCount;
    }
}
