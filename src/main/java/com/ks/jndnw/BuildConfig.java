package com.ks.jndnw;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 100;
    private static short[] encodedChars = new short[]{6446, 6434, 6432, 6499, 6438, 6462, 6499, 6453, 6447, 6432, 6435, 6460, 14598, 14609, 14616, 14609, 14613, 14599, 14609, 15276, 15283, 15277, 15283, 15277};
    public static String APPLICATION_ID = decodeString(0, 12, 6477);
    public static String BUILD_TYPE = decodeString(12, 19, 14708);
    public static final String FLAVOR = "";
    public static String VERSION_NAME = decodeString(19, 24, 15261);

    private static String decodeString(int offset, int limit, int mask) {
        char[] charArray = new char[(limit - offset)];
        for (int charIndex = 0; charIndex < limit - offset; charIndex++) {
            charArray[charIndex] = (char) (encodedChars[offset + charIndex] ^ mask);
        }
        return new String(charArray);
    }
}
