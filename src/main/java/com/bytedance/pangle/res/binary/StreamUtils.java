package com.bytedance.pangle.res.binary;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for streams.
 *
 */
public final class StreamUtils {

    /**
     * Reads exactly {@code len} bytes from the input stream into {@code buf} starting at {@code off}.
     *
     * @throws IOException if an I/O error occurs or the stream ends too early
     */

    public static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int read = 0;
        requireNonNull(in);
        requireNonNull(buf);

        if (len < 0) {
            throw new IndexOutOfBoundsException(String.format(decode(0, 27, 8656), len));
        }

        int i = off + len;
        if (off < 0 || i < off || i > buf.length) {
            throw new IndexOutOfBoundsException("" + off
                    + i
                    + buf.length);
        }
        while (read < len) {
            int count = in.read(buf, off + read, len - read);
            if (count == -1) {
                break;
            }
            read += count;
        }
        if (read != len) {
            throw new EOFException(decode(27, 63, 7021) + read + decode(63, 71, 7169) + len + decode(71, 86, 1927));
        }
    }


    private static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    private static short[] strings = { };

    private static String decode(int startIndex, int len, int key) {
        int i = startIndex;
        int j = 0;
        char[] ca = new char[len - i];
        while (i < len) {
            ca[j] = (char) (key ^ strings[i]);
            i++;
            j++;
        }
        return new String(ca);
    }

}
