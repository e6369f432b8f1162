/*
 * Reads an InputStream on the caller's thread into one reused DataBlock, as the simplest
 * BufferSource. Each takeBuffer call overwrites that same block, so the caller must finish with a
 * block before asking for the next one. recycle has nothing to do, and cancel only closes the
 * stream.
 */
package com.ss.android.socialbase.downloader.stream;

import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.worker.DataBlock;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 同步直接流读取器。
 */
public class DirectStreamReader implements BufferSource {
    private final InputStream input;
    /**
     * The single block that every takeBuffer call returns.
     */
    private final DataBlock buffer;

    /**
     * @param input      输入流。
     * @param bufferSize 缓存大小。
     */
    public DirectStreamReader(InputStream input, int bufferSize) {
        this.input = input;
        this.buffer = new DataBlock(bufferSize);
    }

    @Override
    public DataBlock takeBuffer() throws IOException {
        // size is -1 at end of stream.
        buffer.size = input.read(buffer.data);
        return buffer;
    }

    @Override
    public void recycle(DataBlock block) {
    }

    @Override
    public void cancel() {
        // Cancel only closes the stream and sets no flag, so a later takeBuffer still reads from
        // the closed stream.
        DownloadUtils.closeQuietly(new Closeable[]{input});
    }
}
