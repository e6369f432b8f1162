package com.ss.android.socialbase.downloader.network;

/**
 * The bandwidth level NetworkQualityMonitor classifies, from none measured up; the order is the
 * scale RetryCountAdjuster compares by.
 */
public enum NetworkQuality {
    /**
     * Keep this order; inserting or moving a constant changes the scale the comparisons use.
     */
    UNKNOWN, POOR, MODERATE, GOOD, EXCELLENT
}
