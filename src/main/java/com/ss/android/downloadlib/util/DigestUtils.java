/*
 * Computes a `MessageDigest` over a byte array, a stream or a `CharSequence`. The array and text
 * overloads both end up in the stream overload, which reads in 4096-byte chunks.
 */
package com.ss.android.downloadlib.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DigestUtils {
    public static byte[] digest(byte[] data, String algorithm) throws Exception {
        InputStream inputStream = new ByteArrayInputStream(data);
        return digest(inputStream, algorithm);
    }

    /**
     * Reads until `read` returns -1 and does not close the stream. An unknown algorithm makes
     * `getInstance` throw `NoSuchAlgorithmException`.
     */
    public static byte[] digest(InputStream inputStream, String algorithm) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        byte[] buf = new byte[4096];
        int len;
        while ((len = inputStream.read(buf)) > 0) {
            messageDigest.update(buf, 0, len);
        }
        // Empty input still gives a full-length digest, namely the hash of zero bytes.
        return messageDigest.digest();
    }

    public static byte[] digest(CharSequence data, String algorithm) throws Exception {
        // `getBytes()` uses the platform default charset, so non-ASCII text hashes to whatever
        // bytes that charset produces.
        return digest(data.toString().getBytes(), algorithm);
    }
}
