package com.ec.ke.shen;

import java.nio.charset.StandardCharsets;

/**
 * RC4 over UTF-8 text, carried as Base64Codec text: request bodies and the data files read
 * through Ut.decry_RC4_string.
 */
public class Rc4Codec {
    /**
     * The project's own key: the data files it ships are made with it through
     * encryptWithDefaultKey.
     */
    private static final byte[] DEFAULT_KEY = "com.ec.union.default".getBytes(StandardCharsets.UTF_8);

    /**
     * Null and "" come back as they are.
     */
    public static String encryptWithDefaultKey(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Base64Codec.encode(rc4(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Null and blank text come back as they are; text that is not Base64 gives "".
     */
    public static String decryptWithDefaultKey(String text) {
        if (text == null || text.trim().isEmpty()) {
            return text;
        }
        try {
            // Any RuntimeException, such as bad Base64, gives "". Bytes that are not valid UTF-8
            // are replaced rather than rejected.
            return new String(rc4(Base64Codec.decodeToBytes(text)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The key schedule runs on every call, so each call starts the keystream afresh. The same
     * function both encrypts and decrypts.
     */
    private static byte[] rc4(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes are masked with 0xFF because Java bytes are signed. The key repeats across
            // the 256 steps.
            j = (j + s[i] + (DEFAULT_KEY[i % DEFAULT_KEY.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // Each output byte is the input byte XOR the next keystream byte, so output length
            // always equals input length.
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
