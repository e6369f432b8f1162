package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.RetryCountPolicy;
import com.ss.android.socialbase.downloader.network.NetworkQuality;

public class RetryCountAdjuster implements RetryCountPolicy {
    @Override
    public int adjustRetryCount(int retryCount, NetworkQuality errorCode) {
        // Uses enum order: POOR and everything declared before it get a single retry. A null
        // quality throws.
        if (errorCode.ordinal() <= NetworkQuality.POOR.ordinal()) {
            return 1;
        }
        // MODERATE drops one retry, so 3 becomes 2; any other quality keeps the count.
        return errorCode == NetworkQuality.MODERATE ? retryCount - 1 : retryCount;
    }
}
