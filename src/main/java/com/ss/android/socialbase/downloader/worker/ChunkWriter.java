/*
 * Writes downloaded blocks for one chunk into the task's temp file and moves the chunk's position
 * forward by each block's size. The constructor opens the file at the chunk's committed offset,
 * and getSink exposes a tee sink built from the replica pool and this writer. flush syncs the file
 * to storage, close only flushes buffered bytes, and closeQuietly releases the file.
 */
package com.ss.android.socialbase.downloader.worker;

import android.support.annotation.NonNull;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.Closeable;
import java.io.IOException;

class ChunkWriter implements ChunkSink {
    private final com.ss.android.socialbase.downloader.model.ChunkFileWriter file;
    private final ChunkInfo chunk;
    private final ChunkSink sink;

    @Override
    public void write(@NonNull DataBlock block) throws IOException {
        this.file.write(block.data, 0, block.size);
        this.chunk.advancePosition(block.size);
    }

    /**
     * The file is opened and positioned before the sink is built, so a failure to open or seek
     * throws before any sink exists.
     */
    public ChunkWriter(DownloadInfo info, SegmentPool replica, ChunkInfo chunk) throws BaseException {
        this.chunk = chunk;
        this.file = openFile(info, chunk);
        this.sink = new TeeSegmentSink(replica, this);
    }

    /**
     * Creates the file from the task's temp path and name plus an integer setting read for this
     * task id (default -1), then seeks to the committed offset, which may be the worker's live
     * position. A seek IOException becomes a BaseException with code 1054.
     */
    private com.ss.android.socialbase.downloader.model.ChunkFileWriter openFile(DownloadInfo info, ChunkInfo chunk) throws BaseException {
        com.ss.android.socialbase.downloader.model.ChunkFileWriter f = com.ss.android.socialbase.downloader.utils.DownloadUtils.createTargetFile(info, info.getTempPath(), info.getTempName(), com.ss.android.socialbase.downloader.setting.DownloadSettings.getById(info.getId()).getInt(decode(0, 22, 8113), -1));
        try {
            f.seek(chunk.getCommittedOffset());
            return f;
        } catch (IOException e2) {
            throw new BaseException(1054, e2);
        }
    }

    public ChunkInfo getChunk() {
        return this.chunk;
    }

    public ChunkSink getSink() {
        return this.sink;
    }

    /**
     * Forces written data to storage through sync, a stronger step than close, which only flushes.
     */
    public void flush() throws IOException {
        this.file.sync();
    }

    /** Hands the buffered bytes to the file; the writer stays open (closeQuietly ends it). */
    public void close() throws IOException {
        this.file.flush();
    }

    /**
     * Closes the file through a helper that does not throw.
     */
    public void closeQuietly() {
        com.ss.android.socialbase.downloader.utils.DownloadUtils.closeQuietly(new Closeable[]{this.file});
    }

    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int n = 0; n < to - from; n++) {
            chars[n] = (char) (encodedStrings[from + n] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {8151, 8157, 8132, 8130, 8153, 8174, 8147, 8132, 8151, 8151, 8148, 8131, 8174, 8130, 8152, 8139, 8148, 8174, 8147, 8136, 8133, 8148};
}
