/*
 * Holds one event envelope and the JSON key names that EnvelopeBuilder.buildEnvelope writes it
 * under. The keys are decoded once, at class initialization, from slices 0 to 38 of the table
 * declared above them.
 */
package com.umeng.cconfig.model;

/**
 * 数据信封
 */
public final class EnvelopeInfo {
    private static short[] encoded = new short[] { 3856,
            3841, 3841, 3866, 3860, 3848, 11773, 11749, 11745, 11756, 11542, 11531, 11523, 11578, 11543, 4099, 4118, 4107,
            4113, 4116, 4141, 4096, 6546, 6557, 6552, 6548, 6559, 6533, 6565, 6530, 5449, 5447, 5467, 11936, 11959, 11962,
            11939, 11955 };
    public static String appkeyKey = decode(0, 6, 3953) ;
    public static String umIdKey = decode(6, 10, 11656) ;
    public static String typeKey = decode(10, 15, 11635) ;
    public static String subtypeKey = decode(15, 22, 4196) ;
    public static String timestampKey = decode(22, 30, 6641) ;
    public static String sourceKey = decode(30, 33, 5410) ;
    public static String extraKey = decode(33, 38, 11990) ;
    String appkey;
    String umId;
    Integer typeCode;
    Integer subtypeCode;
    /**
     * Milliseconds since the epoch, as set by buildEnvelope.
     */
    Long timestamp;
    String label;
    String detail;

    /**
     * char i is encoded[start + i] XOR key, over end - start chars.
     */
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
