package com.ss.android.socialbase.downloader.depend;

/**
 * Asked when a download runs out of disk space: answers whether it takes the case on, and then
 * calls the callback once the space is there (the download restarts).
 */
public interface DiskSpaceHandler {
    /**
     * False declines the case; true commits to calling the callback once the space exists.
     */
    boolean handleDiskSpace(long availableBytes, long requiredBytes, DiskSpaceCallback callback);
}
