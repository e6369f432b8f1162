/*
 * Holds two mode numbers and three decoded names used for preference storage.
 */
package com.ec.union.ecu.spg.tool.preference;

class PreferenceConfig {
    static final int modePrivate = 0;
    static final int modeShared = 1;

    // must be initialized before the decoded fields below
    private static short[] encodedChars = {4692, 4697, 6657, 6657, 8240, 8246, 8202, 8225, 8253, 8252, 8231, 8241, 8202, 8246,
            8250, 8251, 8243, 8252, 8242};

    /**
     * The decode calls read encodedChars during static initialisation, which runs in declaration
     * order; if the array were declared later it would still be null here.
     */
    static String modeKey = decode(0, 2, 4669);
    static String valueKey = decode(2, 4, 6700);


    static String fileName = decode(4, 19, 8277);

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }

}
