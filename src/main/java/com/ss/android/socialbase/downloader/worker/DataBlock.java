package com.ss.android.socialbase.downloader.worker;

/**
 * One buffer of a download's bytes: data holds size valid bytes (-1 at the end of the stream);
 * next links it in a reader's or a pool's queue; sink is where the segmented mode writes it next.
 */
public class DataBlock {
    public final byte[] data;
    public int size;
    public DataBlock next;
    /**
     * Package-private, so only classes in this package can route a block.
     */
    ChunkSink sink;

    public DataBlock(int bufferSize) {
        this.data = new byte[bufferSize];
    }
}
