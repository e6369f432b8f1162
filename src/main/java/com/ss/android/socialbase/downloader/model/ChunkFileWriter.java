/*
 * Writes a download chunk into a file at positions chosen with seek, buffering writes in a
 * BufferedOutputStream that shares the RandomAccessFile's descriptor. Because both use one
 * descriptor, buffered bytes land wherever the file pointer is when they are flushed, so flushing
 * before a seek keeps earlier bytes at their own offset. flushAndSync pushes the buffer out before
 * forcing it to storage, and close flushes before releasing both handles.
 */
package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ChunkFileWriter implements Closeable {
    private BufferedOutputStream outputStream;
    private RandomAccessFile randomAccessFile;
    private FileDescriptor fileDescriptor;

    public ChunkFileWriter(File file, int buffSize) throws BaseException {
        try {
            // The open mode comes from decode; a failure to open the file or to get its descriptor
            // is reported as BaseException 1039.
            this.randomAccessFile = new RandomAccessFile(file, decode(0, 2, 2743));
            fileDescriptor = randomAccessFile.getFD();
            if (buffSize > 0) {
                // Positive sizes are clamped to the range 8 KiB to 128 KiB: 4096 becomes 8192 and
                // 200000 becomes 131072; zero or less keeps the stream's default buffer.
                if (buffSize < 1024 * 8) buffSize = 1024 * 8;
                else if (buffSize > 1024 * 128) buffSize = 1024 * 128;
                outputStream = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()), buffSize);
            } else {
                outputStream = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()));
            }
        } catch (IOException e) {
            throw new BaseException(1039, e);
        }
    }

    public void flushAndSync() throws IOException {
        // Flush must come first: sync only forces bytes the descriptor already holds, so bytes
        // still sitting in the buffer would not be synced.
        if (outputStream != null) {
            outputStream.flush();
        }

        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    public void setLength(long requiredLength) throws IOException {
        randomAccessFile.setLength(requiredLength);
    }

    public void sync() throws IOException {
        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    @Override
    public void close() throws IOException {
        // The finally closes both handles even when the flush throws, and that exception still
        // propagates to the caller.
        try {
            if (outputStream != null) {
                outputStream.flush();
            }
        } finally {
            DownloadUtils.closeQuietly(randomAccessFile, outputStream);
        }
    }

    public void seek(long startOffset) throws IOException {
        randomAccessFile.seek(startOffset);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        outputStream.write(b, off, len);
    }

    private static short[] encodedChars = new short[]{2757,2752,};

    // Decodes the table slice [start, end) by XOR with the key
    private static String decode(int start, int end, int key) {
        // Each output char is one table entry XORed with key, so the string has end - start chars.
        int l = end - start;
        char[] temp = new char[l];
        for (int i = 0; i < end - start; i++) {
            temp[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(temp);
    }
}
