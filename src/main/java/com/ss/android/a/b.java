package com.ss.android.a;

import java.io.IOException;

/**
 * Random-access byte source that the digest code in c reads through; a is the file-backed one.
 */
public interface b {
    // length of the data
    long a() throws IOException;

    // moves to offset; length is the size of the read that follows
    void a(long offset, long length) throws IOException;

    /**
     * Reads at most len bytes into buffer from off, at the position set by the seek above.
     */
    int a(byte[] buffer, int off, int len) throws IOException;

    // releases the source
    void b() throws IOException;
}
