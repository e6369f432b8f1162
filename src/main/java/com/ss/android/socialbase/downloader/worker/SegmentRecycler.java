package com.ss.android.socialbase.downloader.worker;

/** The free side of a block pool: a block to fill, and back for reuse once it is written. */
interface SegmentRecycler {
    /**
     * May wait for a free block; a cancel or pause ends the wait by throwing.
     */
    DataBlock obtain() throws CancelledException, InterruptedException;

    void recycle(DataBlock block);
}
