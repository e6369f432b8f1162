/*
 * Holds package-private values: an int flag of zero and two two-character strings, rebuilt at
 * class load by XORing table entries with fixed keys.
 */
package app.util;

class Constants {
    private static short[] encodedChars = { 4736, 4749, 679, 679 };
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }

    static final int DEFAULT_FLAG = 0;

    static String sharedName = decode(0, 2, 4841);

    static String sharedKey = decode(2, 4, 650);
}
