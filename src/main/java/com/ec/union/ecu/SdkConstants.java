/*
 * Holds SDK-wide constants whose string values are built at class load by XOR-decoding slices of
 * one shared short table. Each decoded field passes a half-open index range and its own key to
 * decode. The table's initializer comes first in the source, so it is filled before the field
 * initializers that read it run. debugEnabled is true only if its decoded text parses as "true",
 * ignoring case.
 */
package com.ec.union.ecu;

public final class SdkConstants {

    private static short[] encoded = {101, 99, 100, 116, 1200, 1212, 1214, 1277, 1206, 1200, 1277, 1190, 1213, 1210,
            1212, 1213, 1277, 1206, 1200, 1190, 1291, 1287, 1285, 1350, 1293, 1291, 1350, 1309, 1286, 1281, 1287, 1286,
            1350, 1293, 1291, 1309, 4658, 4659, 4660, 4643, 4657, 5575, 5592, 5574};

    public static final boolean debugEnabled = Boolean.parseBoolean(decode(0, 4, 17));

    public static String primaryKey = decode(4, 20, 1235);

    @Deprecated
    public static String legacyKey = decode(20, 36, 1384);

    public static String secondaryKey = decode(36, 41, 4694);

    public static String tertiaryKey = decode(41, 44, 5622);

    public static final int DEFAULT_FLAG = 1;

    public static final String EMPTY_STRING = "";

    // 按异或密钥解码编码表中的一段字符
    private static String decode(int start, int end, int key) {
        // The result has end minus start characters, so the slice (4, 20) yields 16; end must not
        // exceed the table length or the loop throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

}
