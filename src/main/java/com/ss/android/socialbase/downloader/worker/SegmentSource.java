package com.ss.android.socialbase.downloader.worker;

/** Hands out filled blocks in order, waiting for the next one. */
interface SegmentSource {
    /**
     * May wait for the next block; a cancel or pause ends the wait by throwing.
     */
    DataBlock take() throws CancelledException, InterruptedException;
}
