/*
 * Signals a failure in one chunk by raising error code 1072, with a message built from two fixed
 * text pieces around the chunk index and the given text; the index is also kept on the instance.
 */
package com.ss.android.socialbase.downloader.worker;

import com.ss.android.socialbase.downloader.exception.BaseException;

class ChunkException extends BaseException {
    private int index;

    ChunkException(int index, String msg) {
        super(1072, decode(0, 10, 2771) + index + decode(10, 12, 1963) + msg);
        this.index = index;
    }

    /**
     * Rebuilds a text fragment by XORing each stored value from index from up to to with key.
     */
    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int n = 0; n < to - from; n++) {
            chars[n] = (char) (encodedStrings[from + n] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {2738, 2723, 2723, 2751, 2730, 2704, 2748, 2743, 2742, 2798, 1927, 1931};
}
