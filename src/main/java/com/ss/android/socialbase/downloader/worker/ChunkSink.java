package com.ss.android.socialbase.downloader.worker;

import java.io.IOException;

/** Takes a filled block: a file writer, a pool's ready queue, or a tee of both. */
interface ChunkSink {
    /**
     * The whole buffer is passed; its size says how many bytes count.
     */
    void write(DataBlock block) throws IOException;
}
