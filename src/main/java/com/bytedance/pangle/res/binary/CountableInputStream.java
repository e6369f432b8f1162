/*
 * Wraps another InputStream and forwards every call to it, turning any IOException into an
 * undeclared throw through sneakyThrow so the overridden methods need no throws clause. Each read
 * variant also reports its outcome to onBytesRead, a no-op hook here that subclasses can override
 * to track position.
 */
package com.bytedance.pangle.res.binary;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CountableInputStream extends FilterInputStream {
    /**
     * Receives the count just read, or -1 at end of stream; skip, mark and reset are forwarded
     * without calling it.
     */
    protected void onBytesRead(int i) {
    }

    public CountableInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void mark(int i) {
        this.in.mark(i);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() {
        try {
            return super.available();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] bArr, int i, int i2) {
        try {
            int read = this.in.read(bArr, i, i2);
            // The raw result is passed on, so the hook sees -1 at end of stream and 0 for a
            // zero-length request.
            onBytesRead(read);
            return read;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long j) {
        try {
            return this.in.skip(j);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        return this.in.markSupported();
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() {
        try {
            int read = this.in.read();
            // A single-byte read reports 1, or -1 at end of stream.
            onBytesRead(read != -1 ? 1 : -1);
            return read;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void reset() {
        try {
            this.in.reset();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] bArr) {
        try {
            int read = this.in.read(bArr);
            onBytesRead(read);
            return read;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() {
        try {
            this.in.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast does nothing at run time and the original exception is
        // thrown unchanged; callers infer T as RuntimeException, and the return type lets them
        // write throw sneakyThrow(e) to end the method.
        throw (T) thrown;
    }
}
