/*
 * Serializable holder for one network statistics configuration: a tag, two name-keyed maps of Long
 * values (counters and timers), a package-private key and a last-update value. The class also
 * exposes 26 public static strings, configA through configZ, each decoded once during class
 * initialization from a slice of the shared short table by the private decrypt. Static
 * initializers run in textual order, so the table is assigned before any of those constants is
 * computed.
 */
package com.efs.sdk.net.stat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the instance fields belong to the serialized form; the static table and decoded constants
 * are rebuilt whenever the class loads.
 */
public final class NetConfig implements Serializable {
    /**
     * configA through configZ read this table in back-to-back, non-overlapping slices from index 0
     * up to 329, so inserting or removing entries shifts every later constant.
     */
    private static short[] strings = {10350, 10348, 10337, 10337, 10334, 10361, 10348, 10367, 10361, 5300, 5302, 5307, 5307,
            5266, 5305, 5299, 5156, 5158, 5163, 5163, 5121, 5158, 5166, 5163, 5154, 5155, 1723, 1713, 1708, 1676, 1707,
            1726, 1709, 1707, 4166, 4172, 4177, 4199, 4172, 4166, 11234, 11246, 11247, 11247, 11236, 11234, 11253,
            11218, 11253, 11232, 11251, 11253, 12236, 12250, 12252, 12234, 12237, 12250, 12284, 12240, 12241, 12241,
            12250, 12252, 12235, 12268, 12235, 12254, 12237, 12235, 2946, 2964, 2962, 2948, 2947, 2964, 2994, 2974,
            2975, 2975, 2964, 2962, 2949, 2996, 2975, 2965, 11523, 11535, 11534, 11534, 11525, 11523, 11540, 11557,
            11534, 11524, 3230, 3218, 3219, 3219, 3224, 3230, 3209, 3259, 3228, 3220, 3217, 3224, 3225, 1050, 1037,
            1049, 1053, 1037, 1051, 1052, 1056, 1037, 1033, 1036, 1037, 1050, 1051, 1083, 1052, 1033, 1050, 1052, 3043,
            3060, 3040, 3044, 3060, 3042, 3045, 3033, 3060, 3056, 3061, 3060, 3043, 3042, 3028, 3071, 3061, 5171, 5156,
            5168, 5172, 5156, 5170, 5173, 5123, 5166, 5157, 5176, 5138, 5173, 5152, 5171, 5173, 1086, 1065, 1085, 1081,
            1065, 1087, 1080, 1038, 1059, 1064, 1077, 1033, 1058, 1064, 6824, 6847, 6825, 6826, 6837, 6836, 6825, 6847,
            6802, 6847, 6843, 6846, 6847, 6824, 6825, 6793, 6830, 6843, 6824, 6830, 7951, 7960, 7950, 7949, 7954, 7955,
            7950, 7960, 7989, 7960, 7964, 7961, 7960, 7951, 7950, 7992, 7955, 7961, 5355, 5372, 5354, 5353, 5366, 5367,
            5354, 5372, 5339, 5366, 5373, 5344, 5322, 5357, 5368, 5355, 5357, 11083, 11100, 11082, 11081, 11094, 11095,
            11082, 11100, 11131, 11094, 11101, 11072, 11132, 11095, 11101, 10774, 10765, 10774, 10755, 10766, 10806,
            10763, 10767, 10759, 2641, 2651, 2630, 3997, 3979, 3981, 3995, 3996, 3979, 4013, 3969, 3968, 3968, 3979,
            3981, 3994, 5497, 5493, 5492, 5492, 5503, 5497, 5486, 6493, 6474, 6494, 6490, 6474, 6492, 6491, 6503, 6474,
            6478, 6475, 6474, 6493, 6492, 4285, 4266, 4286, 4282, 4266, 4284, 4283, 4237, 4256, 4267, 4278, 2295, 2272,
            2294, 2293, 2282, 2283, 2294, 2272, 2253, 2272, 2276, 2273, 2272, 2295, 2294, 6341, 6354, 6340, 6343, 6360,
            6361, 6340, 6354, 6389, 6360, 6355, 6350};

    /**
     * Package-private, so only code in this package can set it; no method in this class writes it.
     */
    String key;
    public String tag;
    /**
     * Both maps are created empty in the constructor, so callers can add entries straight away
     * without a null check.
     */
    public Map<String, Long> counters;
    public Map<String, Long> timers;
    /**
     * No code in this class assigns it, so it keeps the default 0 until code in this package sets
     * it.
     */
    long lastUpdate;

    public NetConfig() {
        counters = new HashMap<>();
        timers = new HashMap<>();
    }

    /**
     * Each constant is computed once at class load by slicing the table; configA, for example,
     * takes entries 0 to 8, nine characters, each XORed with 10253. The fields are public and not
     * final, so any caller can reassign them after load.
     */
    public static String configA = decrypt(0, 9, 10253);
    public static String configB = decrypt(9, 16, 5335);
    public static String configC = decrypt(16, 26, 5191);
    public static String configD = decrypt(26, 34, 1759);
    public static String configE = decrypt(34, 40, 4130);
    public static String configF = decrypt(40, 52, 11137);
    public static String configG = decrypt(52, 70, 12223);
    public static String configH = decrypt(70, 86, 3057);
    public static String configI = decrypt(86, 96, 11616);
    public static String configJ = decrypt(96, 109, 3325);
    public static String configK = decrypt(109, 128, 1128);
    public static String configL = decrypt(128, 145, 2961);
    public static String configM = decrypt(145, 161, 5185);
    public static String configN = decrypt(161, 175, 1100);
    public static String configO = decrypt(175, 195, 6874);
    public static String configP = decrypt(195, 213, 8061);
    public static String configQ = decrypt(213, 230, 5273);
    public static String configR = decrypt(230, 245, 11065);
    public static String configS = decrypt(245, 254, 10850);
    public static String configT = decrypt(254, 257, 2581);
    public static String configU = decrypt(257, 270, 4078);
    public static String configV = decrypt(270, 277, 5402);
    public static String configW = decrypt(277, 291, 6447);
    public static String configX = decrypt(291, 302, 4303);
    public static String configY = decrypt(302, 317, 2181);
    public static String configZ = decrypt(317, 329, 6327);

    /**
     * XORs each entry in [start, end) of this class's table with key; the slice bounds passed by
     * the constants above must stay within the table, or class initialization fails.
     */
    private static String decrypt(int start, int end, int key) {
        char[] s = new char[end - start];
        for (int i = 0; i < end - start; i = i + 1) {
            s[i] = (char) (strings[i + start] ^ key);
        }
        return new String(s);
    }
}
