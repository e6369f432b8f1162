/*
 * Holds string constants for the identity-verification plugin. Each one is rebuilt once, when the
 * class loads, by XOR-ing a slice of one shared short table with its own key.
 */
package com.ec.union.identify;

public class Config {

    /**
     * Every constant reads from this one table through a half-open slice [start, end). The slices
     * sit end to end: 0-35, 35-65, 65-77, 77-87, 87-93, 93-98 and 98-112.
     */
    private static short[] encodedData = {3733, 3738, 3728, 3718, 3739, 3741, 3728, 3802, 3716, 3729, 3718, 3737, 3741, 3719, 3719, 3741, 3739, 3738, 3802, 3750, 3761, 3765, 3760, 3755, 3748, 3772, 3771, 3770, 3761, 3755, 3751, 3744, 3765, 3744, 3761, 16910, 16898, 16896, 16963, 16900, 16905, 16904, 16899, 16921, 16900, 16907, 16916, 16963, 16908, 16925, 16900, 16963, 16943, 16911, 16932, 16905, 16904, 16899, 16921, 16900, 16907, 16916, 16958, 16905, 16902, -8557, -8557, -8552, -8555, -8556, -8553, -8530, -8555, -8556, -8557, -8572, -8554, 22019, 22019, 22024, 22021, 22020, 22023, 22078, 22026, 22020, 22040, -19753, -19721, -19716, -19727, -19728, -19725, 20204, 20211, 20205, 20211, 20203, 23923, 23923, 23928, 23925, 23924, 23927, 23886, 23926, 23932, 23886, 23935, 23920, 23932, 23924};

    /**
     * Builds end - start chars, each from encodedData[start + i] XOR key; for example decode(87,
     * 93, key) gives 6 chars. Negative keys work because the char cast keeps only the low 16 bits.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedData[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Static initializers run in text order, so encodedData is filled before these calls;
     * declaring the table below them would leave it null here.
     */
    public static final String[] BBIDEF_PLATFORM_PERMISSION = new String[]{decode(0, 35, 3828)};

    /**
     * These fields are not final, so other code may reassign them after class load.
     */
    public static String BBIDEF_CLS_NM = decode(35, 65, 17005);
    public static String BBIDEF_DEBUG = decode(65, 77, -8463);
    public static String BBIDEF_KEY = decode(77, 87, 22113);
    public static String BBIDEF_PLATFORM_NAME = decode(87, 93, -19819);
    public static String BBIDEF_PLATFORM_VER = decode(93, 98, 20189);
    public static String GAME_MAIN_NAME = decode(98, 112, 23825);
}
