/*
 * Adapts a RandomAccessFile to RandomAccessSource so that the digest code can seek and read a file
 * by offset. The file opens in the constructor and stays open until close. seek passes only the
 * offset through, and read and length forward directly to the file.
 */
package com.ss.android.ttmd5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File-backed random-access source used by the hashing code. The caller must call close() to release
 * the file handle.
 */
public class FileRandomAccessSource implements RandomAccessSource {
    /**
     * Encoded characters of the open mode, decoded in the constructor by $.
     */
    private static short[] $ = {3617};
    private final RandomAccessFile file;

    // only the offset is used; reads are bounded by the caller
    @Override
    public void seek(long offset, long length) throws IOException {
        // The length argument is ignored. The caller reads exactly the bytes it needs after the
        // seek.
        this.file.seek(offset);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        // Like RandomAccessFile.read, it may return fewer than len bytes, or -1 at end of file;
        // TTMd5.digestRange treats a non-positive return as an error.
        return this.file.read(buffer, off, len);
    }

    public FileRandomAccessSource(File file) throws FileNotFoundException {
        // Opening fails with FileNotFoundException when the file is missing or cannot be opened in
        // the decoded mode.
        this.file = new RandomAccessFile(file, $(0, 1, 3667));
    }

    @Override
    public long length() throws IOException {
        return this.file.length();
    }

    @Override
    public void close() throws IOException {
        this.file.close();
    }

    /**
     * Builds a string from the slice [offset, limit) of the $ table by XORing each entry with
     * mask.
     */
    private static String $(int offset, int limit, int mask) {
        char[] charArray = new char[(limit - offset)];
        for (int charIndex = 0; charIndex < limit - offset; charIndex++) {
            charArray[charIndex] = (char) ($[offset + charIndex] ^ mask);
        }
        return new String(charArray);
    }
}
