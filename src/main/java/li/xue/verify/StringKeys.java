/*
 * Preference file and key names built at class load from ENCODED, plus a default code of 0.
 */
package li.xue.verify;

class StringKeys {
    /**
     * Must stay declared above the fields that call decode: static initializers run in textual
     * order, and decode would otherwise read a null array.
     */
    private static short[] ENCODED = {2124, 2113, 3524, 3524};

    /**
     * Not final, so it can be reassigned at run time.
     */
    static String PREFS_NAME = decode(0, 2, 2085);

    static final int DEFAULT_CODE = 0;

    static String PREFS_KEY = decode(2, 4, 3561);

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int offset = 0; offset < end - start; offset++) {
            chars[offset] = (char) (ENCODED[start + offset] ^ key);
        }
        return new String(chars);
    }
}
