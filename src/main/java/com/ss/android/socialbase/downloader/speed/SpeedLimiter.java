package com.ss.android.socialbase.downloader.speed;

/**
 * Whether downloads are held to DownloadConstants.speedLimitBytes per second (the response reader
 * then saves progress by time). Nothing in this program turns the limit on.
 */
public class SpeedLimiter {
    private static final SpeedLimiter INSTANCE = new SpeedLimiter();

    public static SpeedLimiter getInstance() {
        return INSTANCE;
    }

    public boolean isLimited() {
        // Always false, so the time-based progress saving never applies.
        return false;
    }
}
