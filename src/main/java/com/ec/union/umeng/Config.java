/*
 * Holds the adapter's constant strings and its requested-permission list, which Entry hands to its
 * base class. Each public string is built once, at class initialization, by XOR-ing a slice of the
 * shared short table with that field's key.
 */
package com.ec.union.umeng;

public class Config {
    /**
     * Must stay declared above the decoded fields: static initializers run in textual order, so
     * moving it lower would leave decodeString reading a null table during class initialization.
     */
    private static short[] encodedStrings = new short[] {27829,16582,23803,3745,3754,3769,16624,29360,3813,3813,3813,25388,25405,25405,25350,25384,25396,-13374,-13362,-13364,-13425,-13356,-13364,-13372,-13361,-13370,-13425,-13374,-13362,-13364,-13364,-13362,-13361,-13358,-13371,-13366,-13425,-13324,-13332,-13342,-13362,-13361,-13369,-13368,-13370,-13356,-13357,-13372,8423,8445,8394,8427,8428,8443,8425,10377,10385,10393,10386,10395,30814,30793,30803,30793,30803,21128,21136,21144,21139,21146,21122,21148,21133,21133,21142,21144,21124,904,912,920,915,922,898,926,917,924,915,915,920,913};

    /**
     * The slices meet end to start (0-11, 11-17, and so on up to 77-90), so each table entry
     * belongs to exactly one field.
     */
    public static String AD_MAIN_CLS_NOT_EXIST = decodeString(0, 11, 3787);
    public static String APP_KEY = decodeString(11, 17, 25421);
    public static String CLS_NM = decodeString(17, 48, -13407);
    public static String IS_DEBUG = decodeString(48, 55, 8334);
    public static String PLATFORM_NAME = decodeString(55, 60, 10492);
    public static String PLATFORM_VER = decodeString(60, 65, 30823);
    public static String UMENG_APPKEY = decodeString(65, 77, 21213);
    public static String UMENG_CHANNEL = decodeString(77, 90, 989);
    /**
     *  渠道商所需请求权限
     */
    public final static String[] MI_PLATFORM_PERMISSION = new String[]{
    };

    // Decodes an XOR-obfuscated slice of encodedStrings.
    private static String decodeString(final int start, final int end, final int key) {
        // The output length is end - start; for example, start 11 and end 17 yields a 6-character
        // string.
        final char[] retValue = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            // XOR of a short and an int gives an int, and the char cast keeps its low 16 bits, so
            // negative table entries and negative keys such as -13407 still produce a valid char.
            retValue[i] = (char) (Config.encodedStrings[start + i] ^ key);
        }
        return new String(retValue);
    }
}
