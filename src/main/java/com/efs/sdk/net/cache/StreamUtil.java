package com.efs.sdk.net.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Copies the stream to its end through the buffer.
     */
    static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        // read returns -1 only at the end; a count of 0 writes nothing and the loop goes on.
        // Neither stream is closed.
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
    }
}
