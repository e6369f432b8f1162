package com.efs.sdk.base.core.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips log bodies.
 */
public final class CompressUtil {

    private CompressUtil() {
    }

    /**
     * The gzipped bytes, or null when they cannot be made.
     */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data);
            // close() finishes the gzip stream and writes its trailer. Reading the bytes before it
            // would give a truncated archive.
            gzip.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            // Any failure gives null, the same as a null input, so callers check only one case.
            return null;
        }
    }
}
