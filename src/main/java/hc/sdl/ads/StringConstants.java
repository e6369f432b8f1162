/*
 * Holds two package-visible labels decoded once when the class is first initialized, each from its
 * own two-entry slice and key, plus a default mode of 0.
 */
package hc.sdl.ads;

class StringConstants {

    private static short[] encodedChars = {5312, 5325, 7183, 7183};
    static String labelFirst = decodeString(0, 2, 5289);
    static String labelSecond = decodeString(2, 4, 7202);
    static final int DEFAULT_MODE = 0;

    // XOR-decodes the slice [index, length) of encodedChars with the given key
    private static String decodeString(int index, int length, int offset) {
        char[] result = new char[(length - index)];
        int i = 0;
        while (i < length - index) {
            result[i] = (char) (encodedChars[(index + i)] ^ offset);
            i++;
        }
        return new String(result);
    }
}
