/*
 * Public SDK identity strings, decoded once when the class loads, plus the permission list that
 * Entry's constructor passes on.
 */
package com.ec.union.enhancesp;

public class EntryConstants {
    // must be initialized before the decoded fields below
    private static short[] encodedChars = {849, 858, 860, 853, 858, 855, 849, 839, 836, 9062, 9081, 9063, 9081, 9063, 2872, 2867,
            2862, 2861, 2818, 2873, 2872, 2879, 2856, 2874, 4734, 4725, 4712, 4715, 4676, 4724, 4725, 1490, 1497, 1476,
            1479, 1512, 1475, 1502, 1498, 1490};

    /**
     * Each field takes a fixed slice of encodedChars, for example sdkBrand the first nine entries
     * and sdkTag the last nine, so changing the table's length shifts every later slice.
     */
    public static String sdkBrand = decode(0, 9, 820);
    public static String sdkKey = decode(9, 14, 9047);
    public static String sdkEntryClass = decode(14, 24, 2909);
    public static String sdkChannel = decode(24, 31, 4635);
    public static String sdkTag = decode(31, 40, 1463);
    //当前sdk所需要的权限
    public static final String[] permissions = new String[0];

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
