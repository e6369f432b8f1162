package com.ss.android.socialbase.downloader.depend;

/** Told by a DiskSpaceHandler that the space a download needs is free. */
public interface DiskSpaceCallback {
    /**
     * Calling it restarts the download, so call it only once the space is there.
     */
    void onSpaceFreed();
}
