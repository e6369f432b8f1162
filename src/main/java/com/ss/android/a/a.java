package com.ss.android.a;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File-backed random-access source used by the hashing code. The caller must call b() to release
 * the file handle.
 */
public class a implements b {
    private static short[] $ = {3617};
    private final RandomAccessFile a;

    // only the offset is used; reads are bounded by the caller
    @Override
    public void a(long offset, long length) throws IOException {
        // The length argument is ignored. The caller reads exactly the bytes it needs after the
        // seek.
        this.a.seek(offset);
    }

    @Override
    public int a(byte[] buffer, int off, int len) throws IOException {
        return this.a.read(buffer, off, len);
    }

    public a(File file) throws FileNotFoundException {
        // Opening fails with FileNotFoundException when the file is missing or cannot be opened in
        // the decoded mode.
        this.a = new RandomAccessFile(file, $(0, 1, 3667));
    }

    @Override
    public long a() throws IOException {
        return this.a.length();
    }

    @Override
    public void b() throws IOException {
        this.a.close();
    }

    private static String $(int offset, int limit, int mask) {
        char[] charArray = new char[(limit - offset)];
        for (int charIndex = 0; charIndex < limit - offset; charIndex++) {
            charArray[charIndex] = (char) ($[offset + charIndex] ^ mask);
        }
        return new String(charArray);
    }
}
