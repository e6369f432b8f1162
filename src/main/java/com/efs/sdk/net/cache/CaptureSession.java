/*
 * Holds a key, an Interceptor and a byte buffer with a counting stream that callers assign through
 * public fields. checkActive throws IllegalStateException until a buffer has been set.
 */
package com.efs.sdk.net.cache;

import java.io.ByteArrayOutputStream;

public final class CaptureSession {

    private final String key;
    public final Interceptor interceptor;
    /**
     * Null until a caller assigns it, and hasBuffer and checkActive test only this field.
     */
    public ByteArrayOutputStream buffer;
    public CountingOutputStream counter;

    public CaptureSession(Interceptor interceptor, String key) {
        this.interceptor = interceptor;
        this.key = key;
    }

    public boolean hasBuffer() {
        return buffer != null;
    }

    public final void checkActive() {
        if (!hasBuffer()) {
            throw new IllegalStateException(decode(0, 46, 6820));
        }
    }

    private static short[] encodedChars = new short[]{6890, 6859, 6788, 6854, 6859, 6848, 6877, 6788, 6850, 6859,
        6865, 6858, 6848, 6815, 6788, 6860, 6853, 6871, 6788, 6855, 6870, 6849, 6853, 6864, 6849, 6886, 6859, 6848,
        6877, 6903, 6861, 6858, 6863, 6788, 6854, 6849, 6849, 6858, 6788, 6855, 6853, 6856, 6856, 6849, 6848, 6811};

    // XOR-decodes the slice [start, end) of encodedChars with the given key.
    private static String decode(int start, int end, int key) {
        // The result has end - start chars, so start must not exceed end and end must not exceed
        // the table length.
        char[] chars = new char[(end - start)];

        for (int index = 0; index < (end - start); ++index) {
            chars[index] = (char) (CaptureSession.encodedChars[start + index] ^ key);
        }

        return new String(chars);
    }

}
