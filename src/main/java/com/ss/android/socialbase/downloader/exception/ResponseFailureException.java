/*
 * An ErrorCodeException with the fixed code 1013 and a fixed message rebuilt from a masked
 * character table; only the message differs from ResponseCodeException.
 */
package com.ss.android.socialbase.downloader.exception;

public class ResponseFailureException extends ErrorCodeException {
    private static short[] xorKeys = {9408, 9419, 9427, 9418, 9416, 9419, 9413, 9408, 9348, 9430, 9409, 9431, 9409, 9430, 9426, 9409, 9348, 9427, 9421, 9410, 9421};

    public ResponseFailureException() {
        super(1013, decrypt(0, 21, 9380));
    }

    /**
     * Returns xorKeys entries s to e - 1, each XORed with o, as a string; the constructor uses all
     * 21 entries.
     */
    private static String decrypt(int s, int e, int o) {
        char[] chars = new char[e - s];
        for (int m = 0; m < e - s; m++) {
            chars[m] = (char) (xorKeys[s + m] ^ o);
        }
        return new String(chars);
    }
}
