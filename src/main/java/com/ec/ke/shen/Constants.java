/*
 * Builds a set of string constants once, when the class loads, by XOR-ing slices of one shared
 * short array with a key chosen for each slice. The first six results are then passed through
 * Ut.deCode, and the last seven are kept as the XOR step produced them. The static block fills
 * every key field in order before any of them can be read.
 */
package com.ec.ke.shen;

import com.ec.union.ad.sdk.Ut;

public class Constants {

    public static final String keyA;
    public static final String keyC;
    public static final String keyD;
    public static final String keyE;
    public static final String keyF;
    public static final String keyG;

    public static final int limit=200;

    /**
     * Holds the encoded characters for every constant back to back; each constant owns a half-open
     * range [start, end), and the ranges used below run one after another from 0 to 194 with no
     * overlap.
     */
    private static short[] encodedChars = new short[]{568, 575, 595, 595, 12233, 12255, 12232, 12255, 12235, 12251, 12212, 12230, 12254, 12266, 12282, 12225, 12232, 12248, 12286, 12239, 12235, 12252, 12258, 12230, 12238, 12248, 12286, 12250, 12233, 12236, 12286, 12232, 12254, 12282, 12244, 12230, 12238, 12232, 12286, 12234, 12238, 12221, 12258, 12224, 12235, 12252, 12262, 12230, 12238, 12266, 12217, 12252, 12235, 12248, 12258, 12224, 12235, 12252, 12262, 12230, 12238, 12266, 12217, 12252, 12205, 12235, 12248, 12286, 12251, 12233, 12255, 12251, 12268, 12236, 12282, 12258, 12245, 12238, 12236, 12252, 12255, 12250, 12236, 12213, 12250, 7833, 7822, 7871, 7821, 7837, 7837, 7905, 7905, 7066, 7070, 7049, 7141, 1043, 1030, 1076, 1121, 1045, 1072, 1127, 1051, 1044, 1027, 1080, 1050, 1044, 1056, 1050, 1052, 3611, 3598, 3644, 3689, 3609, 3639, 3594, 3597, 3600, 3639, 3590, 3600, 3611, 3614, 3682, 3682, 5562, 5563, 5563, 5563, 5563, 5563, 5561, 5566, 5562, 7854, 7855, 7855, 7855, 7855, 7855, 7853, 7850, 7852, 3999, 3998, 3998, 3998, 3998, 3998, 3996, 3994, 3990, 2464, 2465, 2465, 2465, 2465, 2465, 2467, 2468, 2467, 4399, 4398, 4405, 4449, 4402, 4404, 4401, 4401, 4398, 4403, 4405, 11803, 11802, 11802, 11802, 11802, 11802, 11800, 11807, 11802, 12237, 12236, 12236, 12236, 12236, 12236, 12238, 12232, 12229};
    public static String keyH;
    public static String keyI;
    public static String keyJ;
    public static String keyK;
    public static String keyL;
    public static String keyM;
    public static String keyN;
    /**
     * Takes the entries from start (inclusive) to end (exclusive), XORs each with space and
     * narrows it to a char, giving end - start characters; for example decodeChars(0, 4, 622)
     * yields a 4-character string. end must not be below start and must stay within the array, or
     * the allocation or the loop throws.
     */
    private static String decodeChars(int start, int end, int space) {
        final char[] decodeChars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            decodeChars[i] = (char) (encodedChars[start + i] ^ space);
        }
        return new String(decodeChars);
    }

    static{
        // keyA through keyG take a second step through Ut.deCode after the XOR, so their values
        // depend on that helper as well as on the slice and key.
        keyA = Ut.deCode(decodeChars(0, 4, 622));
        keyC = Ut.deCode(decodeChars(4, 85, 12173));
        keyD = Ut.deCode(decodeChars(85, 93, 7900));
        keyE = Ut.deCode(decodeChars(93, 97, 7128));
        keyF = Ut.deCode(decodeChars(97, 113, 1111));
        keyG = Ut.deCode(decodeChars(113, 129, 3679));
        // From here on the XOR result is stored directly, and these fields are not final, so other
        // code may reassign them after class loading.
        keyH = decodeChars(129, 138, 5515);
        keyI = decodeChars(138, 147, 7839);
        keyJ = decodeChars(147, 156, 4014);
        keyK = decodeChars(156, 165, 2449);
        keyL = decodeChars(165, 176, 4417);
        keyM = decodeChars(176, 185, 11818);
        keyN = decodeChars(185, 194, 12284);
    }
}
