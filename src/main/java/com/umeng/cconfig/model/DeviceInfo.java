/*
 * Holds one device's identity and environment values and the JSON key names they are written
 * under. EnvelopeBuilder.buildDeviceInfo fills the package-private fields and copies each one into
 * a JSONObject under its matching key. Each key is built once, during class initialization, by
 * decode over a slice of the encoded table. Static initializers run in textual order, so the table
 * must stay declared above the key fields.
 */
package com.umeng.cconfig.model;

/**
 * 设备信息
 */
public final class DeviceInfo {
    /**
     * Shared by every key. The slices the keys use run back to back from index 0 to 123, so moving
     * one boundary shifts the text of its neighbours.
     */
    private static short[] encoded = new short[] { 10293,
            10285, 10281, 10276, 2125, 2140, 2140, 2119, 2121, 2133, 3491, 3506, 3506, 3476, 3495, 3504, 3505, 3499, 3501,
            3500, 6201, 6190, 6177, 6172, 6191, 6200, 6201, 6179, 6181, 6180, 2783, 2772, 2781, 2770, 2770, 2777, 2768,
            1184, 1212, 1177, 1194, 1213, 1212, 1190, 1184, 1185, 3957, 3941, 3958, 3961, 3955, 7135, 7134, 7117, 7122,
            7128, 7134, 7158, 7124, 7135, 7134, 7127, 10914, 10927, 10912, 10921, 10939, 10927, 10921, 10923, 8097, 8118,
            8096, 8124, 8127, 8102, 8103, 8122, 8124, 8125, 8068, 8122, 8119, 8103, 8123, 4944, 4935, 4945, 4941, 4942,
            4951, 4950, 4939, 4941, 4940, 4970, 4935, 4939, 4933, 4938, 4950, 11626, 11622, 11644, 11623, 11645, 11643,
            11632, 10960, 10967, 10954, 10957, 10968, 10965, 10965, 11005, 10968, 10957, 10972, 10957, 10960, 10964,
            10972 };
    public static String umIdKey = decode(0, 4, 10304) ;
    public static String appkeyKey = decode(4, 10, 2092) ;
    public static String appVersionKey = decode(10, 20, 3522) ;
    public static String platformKey = decode(20, 30, 6218) ;
    public static String channelKey = decode(30, 37, 2748) ;
    public static String osVersionKey = decode(37, 46, 1231) ;
    public static String brandKey = decode(46, 51, 3863) ;
    public static String modelKey = decode(51, 62, 7099) ;
    public static String countryKey = decode(62, 70, 10958) ;
    public static String widthKey = decode(70, 85, 8147) ;
    public static String heightKey = decode(85, 101, 4898) ;
    public static String languageKey = decode(101, 108, 11529) ;
    public static String imprintKey = decode(108, 123, 10937) ;
    String umId;
    String appkey;
    String appVersion;
    String platform;
    String channel;
    String osVersion;
    String brand;
    String model;
    String country;
    /**
     * Boxed values, filled from the resolution array in buildDeviceInfo.
     */
    Integer width;
    Integer height;
    String language;
    String imprint;

    /**
     * Builds a string of end - start chars, where char i is encoded[start + i] XORed with key. For
     * example, decode(0, 4, 10304) gives four chars, the first being encoded[0] ^ 10304. If end is
     * below start, array creation throws; if end is past the table, indexing throws.
     */
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
