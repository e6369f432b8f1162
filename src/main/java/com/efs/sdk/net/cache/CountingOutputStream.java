/*
 * Passes every write through to the wrapped stream and keeps a running total of the bytes written.
 */
package com.efs.sdk.net.cache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {
    /**
     * Grows only after the wrapped write returns, so a write that throws is not counted.
     */
    private long byteCount;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    final public void write(int oneByte) throws IOException {
        out.write(oneByte);
        byteCount = (byteCount + 1L);
    }

    /**
     * Overriding this keeps FilterOutputStream from splitting the array into single-byte writes,
     * which would be slower.
     */
    @Override
    final public void write(byte[] bytes, int offset, int len) throws IOException {
        out.write(bytes, offset, len);
        byteCount = (byteCount + len);
    }

    @Override
    final public void write(byte[] bytes) throws IOException {
        // Routes through the three-argument write, so each byte is counted once.
        write(bytes, 0, bytes.length);
    }
}
