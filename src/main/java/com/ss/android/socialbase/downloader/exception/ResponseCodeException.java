/*
 * An ErrorCodeException with the fixed code 1013 and a fixed message that the constructor rebuilds
 * from a masked character table.
 */
package com.ss.android.socialbase.downloader.exception;

public class ResponseCodeException extends ErrorCodeException {
    private static short[] xorKeys = {1096, 1091, 1115, 1090, 1088, 1091, 1101, 1096, 1036, 1091, 1090, 1088, 1109, 1036, 1115, 1093, 1098, 1093};

    public ResponseCodeException() {
        super(1013, decrypt(0, 18, 1068));
    }

    /**
     * Returns xorKeys entries s to e - 1, each XORed with o, as a string; the constructor uses all
     * 18 entries.
     */
    private static String decrypt(int s, int e, int o) {
        char[] chars = new char[e - s];
        for (int m = 0; m < e - s; m++) {
            chars[m] = (char) (xorKeys[s + m] ^ o);
        }
        return new String(chars);
    }
}
