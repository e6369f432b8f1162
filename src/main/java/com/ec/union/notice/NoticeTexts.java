/*
 * Decodes every notice string once, during static initialisation, from a single shared table whose
 * slices run up to index 1100. Each field has its own slice and key, and the results are exposed
 * as public static fields. The first access to any member runs the static block, so every text is
 * already decoded before any caller can read it. The string fields are not final, so any code may
 * reassign them after loading, and readers then see the most recent assignment.
 */
package com.ec.union.notice;

/**
 * Holds the fixed texts of the notice, decoded once when the class is first loaded.
 * ActivityHandler passes titleText, messageText and footerText to BBNoticeUtil.showDialog when
 * Entry.closeOnClick is set.
 */
public class NoticeTexts {
    /**
     * Assigned once in the static block. Being final, it can never be pointed at another array.
     */
    public static final String[] EMPTY_STRINGS;
    /**
     * The longest text: 745 characters, taken from slice 111..856.
     */
    public static String footerText;
    /**
     * 91 characters, from slice 20..111.
     */
    public static String linkText;
    /**
     * 11 characters, from slice 5..16.
     */
    public static String messageText;
    /**
     * 2 characters, from slice 18..20.
     */
    public static String negativeButtonText;
    /**
     * 2 characters, from slice 16..18.
     */
    public static String positiveButtonText;
    /**
     * textA, textB and textC come from three 4-element slices that follow footerText, covering
     * 856..868.
     */
    public static String textA;
    public static String textB;
    public static String textC;
    /**
     * The textLower fields run from B to Z, with no textLowerA. Their slices follow one another in
     * alphabetical order from 868 up to 1100.
     */
    public static String textLowerB;
    public static String textLowerC;
    public static String textLowerD;
    public static String textLowerE;
    public static String textLowerF;
    public static String textLowerG;
    public static String textLowerH;
    public static String textLowerI;
    public static String textLowerJ;
    public static String textLowerK;
    public static String textLowerL;
    public static String textLowerM;
    public static String textLowerN;
    public static String textLowerO;
    public static String textLowerP;
    public static String textLowerQ;
    public static String textLowerR;
    public static String textLowerS;
    public static String textLowerT;
    public static String textLowerU;
    public static String textLowerV;
    public static String textLowerW;
    public static String textLowerX;
    public static String textLowerY;
    public static String textLowerZ;
    /**
     * 5 characters, from slice 0..5, the first slice in the table.
     */
    public static String titleText;

    /**
     * Static initializers run in textual order, so this array must stay declared above the static
     * block. If it came later, decrypt would read null there and class loading would fail.
     */
    private static short[] encodedStrings = {1825, -28260, 32461, 25139, 31834, 24628, 23286, 21447, 29716, 31518, 29332, 29465,
            27340, -25707, 23721, 24125, 21764, 24583, 30826, 25701, 8099, 8175, 8127, 8188, 8179, 8190, 8172, 8172,
            8098, 8125, 8146, 8172, 8176, 8145, 8176, 8173, 8178, 8190, 8179, 8125, 8127, 8190, 8179, 8182, 8184, 8177,
            8098, 8125, 8188, 8186, 8177, 8171, 8186, 8173, 8125, 8127, 8172, 8171, 8166, 8179, 8186, 8098, 8125, 8171,
            8186, 8167, 8171, 8114, 8190, 8179, 8182, 8184, 8177, 8101, 8179, 8186, 8185, 8171, 8100, 8125, 8097, 8127,
            29095, 32144, -30095, -30969, 19538, -31209, -27544, -24629, 25444, 8142, 8142, 17469, 30866, -8059, 8108,
            8109, 8110, 8107, 8106, 8102, 8110, 8107, 8103, 8106, 8099, 8112, 8175, 8097, 8127, 5960, 5960, 5972, 5912,
            5974, 5960, 22866, 29880, 22771, 28740, 22991, 17321, 25068, 16530, 28740, 28773, 17865, -6044, 30073,
            22916, -32664, -24855, -26820, 26681, 22925, 17570, -25749, 25152, 20202, 22883, 28715, -32456, -6044,
            -30848, 17774, 28715, -32456, 22642, 29278, -32338, 22850, 22994, 22665, 30471, 5970, 5960, 5972, 5959,
            5912, 5974, 5960, 5986, 5960, 5960, 5972, 5912, 5974, 5960, 5972, 5898, 5914, 5960, 5959, 5974, 5960, 5972,
            5959, 5912, 5974, 5960, 5986, 5960, 5960, 5972, 5912, 5974, 5960, 5972, 5915, 5916, 5914, 5895, 5894, 5903,
            5974, 5966, 5894, 5898, 5915, 5912, 5971, 5966, 5893, 5889, 5900, 5900, 5895, 5916, 5971, 5966, 5894, 5898,
            5915, 5912, 5971, 5972, 5959, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 5972, 5915, 5916, 5914, 5895, 5894,
            5903, 5974, -27425, 17598, -25386, 20079, -25426, 17731, 28521, 5970, 25152, 23014, 25152, 30047, 19681,
            17467, 27063, -25399, 10089, 17490, 17774, 25152, 30047, 28685, 31224, 10090, 5972, 5959, 5915, 5916, 5914,
            5895, 5894, 5903, 5974, 5960, 5972, 5959, 5912, 5974, 5960, 5986, 5960, 5960, 5972, 5912, 5974, 5960, 5972,
            5915, 5916, 5914, 5895, 5894, 5903, 5974, 5966, 5894, 5898, 5915, 5912, 5971, 5966, 5893, 5889, 5900, 5900,
            5895, 5916, 5971, 5966, 5894, 5898, 5915, 5912, 5971, 5972, 5959, 5915, 5916, 5914, 5895, 5894, 5903, 5974,
            5972, 5915, 5916, 5914, 5895, 5894, 5903, 5974, -25453, 18161, 19504, 18368, 28715, -32456, 5970, 25152,
            23014, 16790, 25903, 22883, -26603, 17752, 28740, 16472, 10089, 17774, 22979, 17911, -26731, 10090, 5972,
            5959, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 5960, 5972, 5959, 5912, 5974, 5960, 5986, 5960, 5960, 5972,
            5912, 5974, 5960, 5972, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 5966, 5894, 5898, 5915, 5912, 5971, 5966,
            5893, 5889, 5900, 5900, 5895, 5916, 5971, 5966, 5894, 5898, 5915, 5912, 5971, 5972, 5959, 5915, 5916, 5914,
            5895, 5894, 5903, 5974, 5972, 5915, 5916, 5914, 5895, 5894, 5903, 5974, -25385, -32122, 19698, 22565, 28715,
            -32456, 5970, 25152, 23014, 29880, 22771, 29084, 19989, 25068, 19698, 17758, 17534, 22587, -29212, 10090,
            5972, 5959, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 5960, 5972, 5959, 5912, 5974, 5960, 5986, 5960, 5960,
            5972, 5912, 5974, 5960, 5972, 5898, 5914, 5960, 5959, 5974, 5960, 5972, 5959, 5912, 5974, 5960, 5986, 5960,
            5960, 5972, 5912, 5974, 5960, 5966, 5894, 5898, 5915, 5912, 5971, 20202, 28916, 30656, 22885, 17252, 30311,
            -25749, 25152, 22925, 22882, 18605, -24855, 28715, -32456, -6044, 30078, 22885, 17252, 30311, 30073, 22916,
            29278, -32338, 18718, 22551, 25152, 22925, 22882, 22665, 30471, 5956, 19310, 19604, -26980, 29320, 31677,
            31755, 18768, -26440, -24796, 17380, 22551, 25152, 30073, 22916, 25068, 22991, 17321, -6044, 30656, 17543,
            22925, -30879, 30081, 5960, 17424, -26603, 28740, 22991, 17321, 5959, -30872, 18066, 28740, 22991, 17321,
            5959, 17701, 18664, 5966, 5913, 5917, 5895, 5916, 5971, -25386, 26630, 5966, 5913, 5917, 5895, 5916, 5971,
            5966, 5903, 5916, 5971, 5966, 5913, 5917, 5895, 5916, 5971, 28715, -32456, 27849, 25454, 5966, 5913, 5917,
            5895, 5916, 5971, 17947, -32123, 29920, 28715, 22925, 27040, 31754, 19601, 28740, 22991, 17321, 25068,
            29920, 28715, 5956, 28740, 17552, 29975, -25454, 22885, 22642, 29613, -27006, 22551, 25152, 25152, 30047,
            22850, 22994, 22665, 30471, 10090, 5960, 5972, 5959, 5912, 5974, 5960, 5986, 5960, 5960, 5972, 5912, 5974,
            5960, 5966, 5894, 5898, 5915, 5912, 5971, 5960, 5972, 5959, 5912, 5974, 5960, 5986, 5960, 5960, 5972, 5912,
            5974, 5960, -25441, 30656, -32403, -25453, 18718, 17252, 30311, 5960, 5972, 5897, 5960, 5888, 5914, 5901,
            5902, 5973, 5962, 5888, 5916, 5916, 5912, 5915, 5970, 5959, 5959, 5919, 5919, 5919, 5958, 5893, 5916, 5905,
            5957, 5903, 5897, 5893, 5901, 5958, 5899, 5895, 5893, 5959, 5912, 5914, 5889, 5918, 5897, 5916, 5901, 5958,
            5888, 5916, 5893, 5892, 5962, 5974, 5972, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 10082, -32264, 28329,
            29271, 27710, 10083, 5972, 5959, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 5972, 5959, 5897, 5974, 17380,
            5972, 5897, 5960, 5888, 5914, 5901, 5902, 5973, 5962, 5888, 5916, 5916, 5912, 5915, 5970, 5959, 5959, 5919,
            5919, 5919, 5958, 5893, 5916, 5905, 5957, 5903, 5897, 5893, 5901, 5958, 5899, 5895, 5893, 5959, 5891, 5915,
            5976, 5969, 5976, 5968, 5959, 5897, 5903, 5914, 5901, 5901, 5893, 5901, 5894, 5916, 5958, 5888, 5916, 5893,
            5892, 5962, 5974, 5972, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 10082, 25152, 30047, 17447, -25402, 10083,
            5972, 5959, 5915, 5916, 5914, 5895, 5894, 5903, 5974, 5972, 5959, 5897, 5974, 5972, 5959, 5912, 5974, 5960,
            5986, 5960, 5960, 5972, 5912, 5974, 5960, 5972, 5898, 5914, 5960, 5959, 5974, 5960, -27251, 30656, 30138,
            27061, 19310, 22642, -30872, 18066, 28740, 31056, 30055, 5960, 5972, 5898, 5914, 5960, 5959, 5974, 5972,
            5959, 5912, 5974, 3681, 3680, 3687, 3680, 2802, 2803, 2803, 2804, 6604, 6605, 6604, 6602, 6985, 7016, 7027,
            7022, 7012, 7010, 8361, 8374, 8360, 8374, 8367, 1807, 1795, 1793, 1858, 1822, 1801, 1807, 1813, 1858, 1823,
            1792, 1795, 1797, 1816, 1858, 1838, 1838, 1826, 1795, 1816, 1797, 1807, 1801, 1849, 1816, 1797, 1792, 27896,
            16523, 23734, 3820, 3815, 3828, 16573, 29437, 3752, 3752, 3752, 5650, 5640, 5668, 5640, 5651, 5652, 5644,
            5668, 5653, 5652, 5647, 5650, 5656, 5662, 1742, 1748, 1784, 1730, 1759, 1742, 1747, 1784, 1728, 1734, 1738,
            1730, 4884, 4878, 4898, 4882, 4883, 4881, 4868, 4898, 4882, 4883, 4888, 649, 660, 649, 657, 664, 3307, 3309,
            3322, 3271, 3308, 3313, 3308, 3316, 3325, 8376, 8372, 8373, 8367, 8382, 8373, 8367, 4268, 4256, 4257, 4265,
            4262, 4285, 4258, 4240, 4283, 4266, 4279, 4283, 1895, 1917, 1873, 1917, 1894, 1889, 1913, 1873, 1899, 1910,
            1895, 1914, 1873, 1900, 1914, 1888, 691, 686, 703, 674, 649, 692, 674, 696, 649, 674, 691, 686, 674, 86, 76,
            96, 83, 86, 81, 84, 96, 80, 74, 75, 8799, 8794, 8783, 8794, 6342, 6375, 6396, 6369, 6379, 6381, 569, 1476,
            1412, 8983, 9045, 1331, 1330, 1329, 6698, 6700, 6672, 6696, 6702, 6690, 6698, 6672, 6690, 6702, 6694, 6689,
            9391, 9384, 9381, 9402, 9388, 36, 62, 44, 21, 37, 56, 35, 21, 38, 43, 36, 46, 57, 41, 43, 58, 47, 6895,
            6889, 6869, 6883, 6891, 6906, 6869, 6889, 6882, 6891, 6884, 6884, 6895, 6886, 6869, 6883, 6894, 6583, 6582,
            6582, 6576};

    // XOR-decodes the slice [start, end) of encodedStrings with the given key
    private static String decrypt(int start, int end, int key) {
        // Needs 0 <= start <= end <= encodedStrings.length. Otherwise the array allocation or the
        // read throws. Equal start and end give an empty string.
        char[] chars = new char[end - start];
        // Each output char depends only on its own input element and the key, so decoding one
        // slice never reads its neighbours.
        for (int index = 0; index < end - start; index++) {
            // The short is sign-extended to int before the XOR, and the char cast keeps only the
            // low 16 bits. So only the low 16 bits of key matter, and negative entries decode like
            // any other. For example, 0x0041 ^ 3 gives 0x0042, and (short) -1 ^ 3 gives 0xFFFC.
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        // Builds a new String on every call. The static block calls this once per field, so the
        // fields are the only place the results are kept.
        return new String(chars);
    }

    static {
        // The slices run back to back from 0 to 1100 with no gap or overlap, so each element
        // belongs to exactly one field. Every slice has its own key and must be decoded with it.
        // Inserting or removing elements shifts every later offset.
        textA = decrypt(856, 860, 3664);
        // Each text slice starts where the previous one ended: 856..860 for textA, then 860..864
        // here, and so on.
        textB = decrypt(860, 864, 2755);
        textC = decrypt(864, 868, 6653);
        // 6 characters, from 868..874, the first slice after textC.
        textLowerB = decrypt(868, 874, 6919);
        textLowerC = decrypt(874, 879, 8344);
        // 27 characters, from 879..906, the longest of the lower-case texts.
        textLowerD = decrypt(879, 906, 1900);
        textLowerE = decrypt(906, 917, 3718);
        // 14 characters, from 917..931.
        textLowerF = decrypt(917, 931, 5755);
        textLowerG = decrypt(931, 943, 1703);
        textLowerH = decrypt(943, 954, 4989);
        textLowerI = decrypt(954, 959, 765);
        textLowerJ = decrypt(959, 968, 3224);
        textLowerK = decrypt(968, 975, 8411);
        textLowerL = decrypt(975, 987, 4303);
        // 16 characters, from 987..1003.
        textLowerM = decrypt(987, 1003, 1806);
        textLowerN = decrypt(1003, 1016, 726);
        textLowerO = decrypt(1016, 1027, 63);
        textLowerP = decrypt(1027, 1031, 8763);
        textLowerQ = decrypt(1031, 1037, 6280);
        // A one-element slice, so this field is a single character.
        textLowerR = decrypt(1037, 1038, 584);
        // 2 characters, from 1038..1040.
        textLowerS = decrypt(1038, 1040, 1461);
        // 2 characters, from 1040..1042.
        textLowerT = decrypt(1040, 1042, 9062);
        textLowerU = decrypt(1042, 1045, 1367);
        textLowerV = decrypt(1045, 1057, 6735);
        textLowerW = decrypt(1057, 1062, 9417);
        // 17 characters, from 1062..1079.
        textLowerX = decrypt(1062, 1079, 74);
        // Also 17 characters, from 1079..1096.
        textLowerY = decrypt(1079, 1096, 6794);
        // The last slice ends at 1100. Any field added after it would need new table entries
        // starting at 1100, with its own key.
        textLowerZ = decrypt(1096, 1100, 6534);
        // decrypt reads only encodedStrings, so the order of the assignments in this block does
        // not change any result.
        EMPTY_STRINGS = new String[0];
        // These six slices cover 0 to 856, and the text fields above start right at 856.
        titleText = decrypt(0, 5, 1804);
        // Starts exactly where titleText ends, at 5.
        messageText = decrypt(5, 16, 3525);
        // The two button labels are adjacent 2-element slices, 16..18 and 18..20, each with its
        // own key.
        positiveButtonText = decrypt(16, 18, 264);
        negativeButtonText = decrypt(18, 20, 6840);
        // Takes 91 elements, 20..111, and ends where footerText begins.
        linkText = decrypt(20, 111, 8095);
        // Spans 745 of the 1100 elements, about two thirds of the table, and ends where textA
        // begins.
        footerText = decrypt(111, 856, 5992);
    }
}
