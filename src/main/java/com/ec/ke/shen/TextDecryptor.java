package com.ec.ke.shen;

/**
 * The second layer behind Ut.deCode. Its only job would be to reveal hidden text, which this
 * project does not do: the text passes through unchanged.
 */
public class TextDecryptor {
    /**
     * Returns the very reference it was given, null included.
     */
    public static String decryptString(String text) {
        return text;
    }
}
