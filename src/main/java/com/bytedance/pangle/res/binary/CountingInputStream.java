package com.bytedance.pangle.res.binary;

import java.io.InputStream;

/**
 * Counts number of bytes that have been read from input stream.
 *
 */
public final class CountingInputStream extends CountableInputStream {
    private long count;

    public CountingInputStream(InputStream wrapped) {
        super(wrapped);
    }

    /**
     * Get number of bytes that has been read from this stream.
     *
     * @return number of bytes read
     */
    public final long getCount() {
        synchronized (this) {
            return count;
        }
    }

    /**
     * Get number of bytes that has been read from this stream.
     *
     * @return number of bytes read
     */
    public final int getCountAsInt() {
        long countAsLong = getCount();
        if (countAsLong > Integer.MAX_VALUE) {

            throw new ArithmeticException(decode(0, 15, 6595) + countAsLong + decode(15, 54, 2708));
        }
        return (int) countAsLong;
    }

    @Override
    protected final void onBytesRead(int count) {
        synchronized (this) {
            if (count != -1) {
                this.count += count;
            }
        }
    }

    @Override
    public final long skip(long n) {
        synchronized (this) {
            long skipped = super.skip(n);
            count += skipped;
            return skipped;
        }
    }

    private static short[] strings = {
    };

    private static String decode(int startIndex, int endIndex, int key) {
        int length = endIndex - startIndex;

        char[] chars = new char[length];

        for (int i = 0; i < length; i++) {
            chars[i] = (char) (strings[i + startIndex] ^ key);
        }

        return new String(chars);
    }

}
