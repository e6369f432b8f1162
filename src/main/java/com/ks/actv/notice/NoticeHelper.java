/*
 * Provides Android activity helpers that read values from the app's manifest meta-data, lock the
 * screen orientation from one of those values, and show a dialog through BBNoticeUtil when a named
 * class can be loaded. All text the class uses is built at run time by decodeString from one
 * shared short table, each string from its own slice with its own mask. applyOrientation calls
 * readMetaData and stores the parsed result in static state before acting on it, while
 * showNoticeIfPresent works on its own.
 */
package com.ks.actv.notice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.recy.sloit.BBNoticeUtil;

public class NoticeHelper {
    /**
     * Shared by every caller; set by applyOrientation and kept from the last successful read,
     * false until the first one.
     */
    private static boolean landscape;

    /**
     * Must stay declared above the string fields below: static initializers run in textual order,
     * so those fields decode from this table as the class loads. The slices used in this class run
     * back to back from index 0 up to 745 with no gaps.
     */
    private static short[] encodedChars = new short[]{1979, 1979, 1975, 1942, 1933, 1936, 1946, 1948, 298, 299, 383, 312, 314, 299, 383, 306,
            314, 299, 318, 315, 318, 299, 318, 383, 313, 318, 310, 307, 369, 383, 308, 314, 294, 354, 6740, 6744, 6670,
            6681, 6676, 6669, 6685, 6725, 2207, 2195, 2193, 2258, 2190, 2201, 2207, 2181, 2258, 2191, 2192, 2195, 2197,
            2184, 2258, 2238, 2238, 2226, 2195, 2184, 2197, 2207, 2201, 2217, 2184, 2197, 2192, 8625, 25488, 26736,
            29473, 28400, 28541, 4492, 29444, 17899, -28256, 30430, 8624, -30927, 26720, 17134, -26097, 7943, 8011,
            7941, 7963, 7963, 7943, 8011, 7963, 8024, 8023, 8026, 8008, 8008, 7942, 7961, 8054, 8008, 8020, 8053, 8020,
            8009, 8022, 8026, 8023, 7961, 7963, 8026, 8023, 8018, 8028, 8021, 7942, 7961, 8024, 8030, 8021, 8015, 8030,
            8009, 7961, 7963, 8008, 8015, 8002, 8023, 8030, 7942, 7961, 8015, 8030, 8003, 8015, 7958, 8026, 8023, 8018,
            8028, 8021, 7937, 8023, 8030, 8029, 8015, 7936, 7961, 7941, 7963, 7963, 7963, 28931, 32052, -29995, -30813,
            19702, -31053, -27444, -24721, 25536, 8042, 8042, 17561, 30774, -8159, 7944, 7945, 7950, 7951, 7938, 7946,
            7951, 7939, 7950, 7963, 7943, 8025, 7941, 7963, 29386, 18440, 16697, 26346, 27104, 24682, 25063, 26346,
            32187, 30770, -30357, 20055, 19651, -8141, 20958, 20784, 25787, 26315, 26346, 27104, -8142, 19242, 32659,
            31979, 20640, 19518, 32215, 20605, 20790, -30357, 20917, 28931, 32052, 7943, 8025, 7941, 20784, -28602,
            7943, 7956, 8025, 7941, 12090, 7943, 8025, 7941, 20548, 27155, 7943, 7956, 8025, 7941, 12090, 7943, 8025,
            7941, 20094, 20231, 7943, 7956, 8025, 7941, 12090, 7943, 8025, 7941, 7963, 7963, 17561, 32012, 30774, 19866,
            7943, 7956, 8025, 7941, 12090, 7943, 8025, 7941, 28931, 32052, -28033, -27500, 7943, 7956, 8025, 7941,
            12090, 7943, 8025, 7941, -27519, 18528, 20895, 29306, 7943, 7956, 8025, 7941, 25714, 30774, 19866, -8141,
            20958, 20784, 26315, 16167, 30743, 30774, 19866, 16166, -8142, 12089, 7943, 8025, 8009, 7941, 7943, 8018,
            7941, 7946, 12090, 7943, 7956, 8018, 7941, 30743, 20055, 19651, -29773, 17602, 30743, 30774, 19866, 32123,
            19725, 7963, 7963, 17569, 27071, 27075, 20040, -26881, 17569, -8137, 19518, 32215, 20605, 20790, -30357,
            20917, 30743, 20055, 19651, 18451, 28931, 32052, 16712, 19659, 20784, -28437, -25826, 27071, 20928, 20590,
            20795, 29701, 28931, 32052, 32123, 19518, 19216, 27071, 28931, 32052, -26881, 19746, 12090, 27155, 32012,
            17983, 24673, 30810, 20656, -8137, 17561, 30774, 30810, 20656, 25714, -8137, 20958, 19697, 30743, 20055,
            19651, 7963, 7963, 17162, -28131, 19660, 20548, 27155, 19697, 25754, 27453, 12090, 28931, 32052, 20094,
            20231, 25714, 30774, 19866, 19725, 17569, 27071, 27075, 20040, 30774, 19866, 19572, -27499, 12090, -26881,
            19746, 12089, 7943, 8025, 8009, 7941, 7943, 8018, 7941, 7945, 12090, 7943, 7956, 8018, 7941, 30743, 20055,
            19651, 18451, 29791, 31979, 26113, 27155, 32012, -8137, -27444, 32659, 18451, 20548, 27155, 30743, 30774,
            19866, 19830, -27427, 25085, 7963, 7963, -30402, -27456, 30743, 19572, -27499, 27071, 32123, 30770, 20158,
            17538, -8137, 17183, 20045, 30996, 20086, -30369, 12090, -30357, 19725, 30743, 20055, 19651, -28136, 20928,
            32045, -24770, -30357, 19725, 27155, 32012, 30840, 19730, 27071, 30810, 29701, -8141, 27970, 19728, 30996,
            25516, 20584, 20784, 19753, 24964, 30524, 29651, 27071, 20158, 17538, -8142, 12089, 7943, 8025, 8009, 7941,
            7943, 8018, 7941, 7944, 12090, 7963, 7963, 7943, 7956, 8018, 7941, 20795, 31453, 32659, 20548, 27155, 30743,
            30774, 19866, -8137, 19528, -26797, 26113, 32659, 17097, -30402, -27456, 16717, 17591, 20051, 19255, 32308,
            31902, 19692, 30743, 19572, -27499, -30910, 20784, 32123, -28469, 30810, 29701, 19383, 30810, 20941, 27071,
            24989, 30820, 12089, 18105, 30887, 32659, 20790, 19255, 32308, 30743, 19572, -27499, 27071, 20928, 20590,
            30810, 29701, -8137, -27444, 32659, 7963, 7963, 20790, -26950, 20548, 27155, 30743, 30774, 19866, 12089,
            30737, 32043, 16719, 20865, 16815, 25076, 20045, 27114, 32159, 20865, -30383, 19255, -30402, -27456, 30743,
            30774, 19866, 19572, -27499, 16717, -26797, 26113, 19255, 32308, -8137, 31362, 19668, 31902, 19692, 30743,
            30774, 19866, 19572, -27499, 12089, 27114, 32159, 20865, 16815, 19867, 16385, 17602, 30737, 32043, 16719,
            20865, 27071, 27114, 26712, 19383, 7963, 7963, 20710, 32159, -8137, 18907, 20045, 30737, -27885, 32373,
            17246, -26761, 27114, 32159, -28136, 20928, -24777, 31844, 17544, 30737, 32043, 16719, 20865, 19730, 27121,
            32045, -24770, 30743, 20055, 19651, 19730, 27121, 27071, -8137, 16815, 27146, 27114, 32159, 20865, 32068,
            32254, -28136, 20928, 12089, 24105, 27434, 23689, 18056, 29579, 6154, 6160, 6146, 6203, 6155, 6166, 6157,
            6203, 6152, 6149, 6154, 6144, 6167, 6151, 6149, 6164, 6145, 1512, 1519, 1506, 1533, 1515, 2720, 2748, 2729,
            8576, 8645, 8648, 8648, 8645, 8667, 4338, 4339, 4336, 8030, 8024, 8036, 8028, 8026, 8022, 8030, 8036, 8022,
            8026, 8018, 8021, 3808, 3815, 3818, 3829, 3811, 4777, 4787, 4769, 4760, 4776, 4789, 4782, 4760, 4779, 4774,
            4777, 4771, 4788, 4772, 4774, 4791, 4770};
    /**
     * Each field is decoded once at class load from consecutive slices between 708 and 745; for
     * example, offset 708 and limit 711 yield a three-character string.
     */
    public static String noticeTitle = decodeString(708, 711, 4246);
    public static String noticeBody = decodeString(711, 723, 7995);
    public static String noticeAction = decodeString(723, 728, 3718);
    public static String noticeLink = decodeString(728, 745, 4807);

    /**
     * Returns the manifest meta-data entry stored under name for this app's own package, as text.
     * It returns defaultValue when context is null, name is null or empty, the entry is absent, or
     * the lookup throws.
     */
    public static String readMetaData(Context context, String name, String defaultValue) {
        String value = defaultValue;
        if (context != null) {
            if (!TextUtils.isEmpty(name)) {
                try {
                    // Flag 128 is PackageManager.GET_META_DATA; without it the metaData bundle is
                    // not filled in.
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
                    if (appInfo != null) {
                        Object ais = appInfo.metaData.get(name);
                        if (ais != null) {
                            if (ais instanceof String) {
                                value = (String) ais;
                            } else {
                                // Non-string entries, such as a boolean or number typed in the
                                // manifest, are turned into text, so a boolean true comes back as
                                // "true", which applyOrientation can parse.
                                value = String.valueOf(ais);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // value still holds defaultValue here, because each assignment to it comes
                    // after every call that can throw.
                    Log.i(decodeString(0, 8, 2041), decodeString(8, 34, 351) + name + decodeString(34, 42, 6776) + defaultValue);
                }
            }
        }
        return value;
    }

    public static void showNoticeIfPresent(Activity activity) {
        try {
            // Class.forName throws rather than returning null when the class cannot be loaded, so
            // the dialog is reached only when that class is present; otherwise the exception lands
            // in the catch below.
            if (Class.forName(decodeString(42, 69, 2300)) != null) {
                // The meaning of each argument is defined by BBNoticeUtil; the message text comes
                // from the largest slice, 85 to 672.
                BBNoticeUtil.showDialog(activity, decodeString(69, 85, 4513), "", decodeString(85, 672, 7995), false, true, decodeString(672, 674, 2597), true, decodeString(674, 677, 4740), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a live activity: readMetaData receives it as the context, and the orientation request
     * is made on it.
     */
    public static void applyOrientation(Activity activity) {
        try {
            // Boolean.parseBoolean returns true only for a case-insensitive "true", so any other
            // meta-data text gives false and therefore portrait.
            landscape = Boolean.parseBoolean(readMetaData(activity, decodeString(677, 694, 6244), decodeString(694, 699, 1422)));
        } catch (Exception e) {
            // On failure landscape is not reset and keeps its previous value.
            Log.e(decodeString(699, 702, 2764), decodeString(702, 708, 8677) + e);
        }
        if (landscape) {
            // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, and the 1 below is
            // SCREEN_ORIENTATION_PORTRAIT.
            activity.setRequestedOrientation(0);
        } else {
            activity.setRequestedOrientation(1);
        }
    }

    // XOR-decodes a slice of the encoded table
    private static String decodeString(int offset, int limit, int mask) {
        // limit is exclusive and must not be below offset, or array creation throws; both bounds
        // must also lie within encodedChars.
        char[] charArray = new char[(limit - offset)];
        for (int charIndex = 0; charIndex < limit - offset; charIndex++) {
            // Each short is widened to int with its sign, XORed with mask, then cast to char,
            // which keeps only the low 16 bits, so negative entries such as -28256 still yield a
            // single 16-bit char.
            charArray[charIndex] = (char) (encodedChars[offset + charIndex] ^ mask);
        }
        return new String(charArray);
    }
}
