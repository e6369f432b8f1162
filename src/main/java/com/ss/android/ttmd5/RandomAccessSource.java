/*
 * Defines the seek-and-read access that the digest code needs, so a digest runs the same way over
 * a file or any other byte source.
 */
package com.ss.android.ttmd5;

import java.io.IOException;

/**
 * Random-access byte source that the digest code in TTMd5 reads through; FileRandomAccessSource is
 * the file-backed one.
 */
public interface RandomAccessSource {
    // length of the data
    long length() throws IOException;

    // moves to offset; length is the size of the read that follows
    void seek(long offset, long length) throws IOException;

    int read(byte[] buffer, int off, int len) throws IOException;

    // releases the source
    void close() throws IOException;
}
