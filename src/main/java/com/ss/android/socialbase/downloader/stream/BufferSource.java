package com.ss.android.socialbase.downloader.stream;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.worker.DataBlock;

import java.io.IOException;

/** Hands out a response body's bytes one block at a time; a block goes back with recycle. */
public interface BufferSource {
    /**
     * May wait for data; an interrupt ends the wait with InterruptedException.
     */
    DataBlock takeBuffer() throws BaseException, InterruptedException, IOException;

    void recycle(DataBlock block);

    void cancel();
}
