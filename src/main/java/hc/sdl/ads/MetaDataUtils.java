/*
 * Reads values from the application's manifest meta-data and uses one of them to choose the
 * activity's orientation. readMetaData looks a key up in the package's ApplicationInfo bundle and
 * falls back to the caller's default. lockOrientation feeds a flag read through readMetaData into
 * setRequestedOrientation. Every literal key, log tag and message comes from decode, which
 * rebuilds it from the shared encoded table. The public metaKey fields are filled the same way
 * when the class loads.
 */
package hc.sdl.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class MetaDataUtils {

    /**
     * Returns defValue unless context is non-null, key is non-empty and the manifest holds a value
     * under key. A non-String value, such as a Boolean or Integer, is turned into text with
     * String.valueOf, so a boolean true comes back as "true".
     */
    public static String readMetaData(Context context, String key, String defValue) {

        String resultData = defValue;

        if (context != null && !TextUtils.isEmpty(key)) {
            // Any failure in the lookup ends in the catch below and leaves resultData at defValue.
            // That includes an unknown package, or a null meta-data bundle when the manifest
            // declares none.
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (applicationInfo != null) {
                    Object value = applicationInfo.metaData.get(key);
                    if (value != null) {
                        if (value instanceof String) {
                            resultData = (String) value;
                        } else {
                            resultData = String.valueOf(value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The log message is built from decoded pieces plus the key and the default that
                // is returned.
                Log.i(decode(0, 2, 9137), decode(2, 28, 8774) + key + decode(28, 36, 9262) + defValue);
            }
        }

        return resultData;
    }

    /**
     * Requests landscape when the meta-data flag parses as true and portrait otherwise, so every
     * call sets one of the two orientations.
     */
    public static void lockOrientation(Activity activity) {

        try {

            String val = MetaDataUtils.readMetaData(activity,
                    decode(36, 53, 2266),
                    decode(53, 58, 9398));
            // Boolean.parseBoolean is true only for "true" in any letter case; null or any other
            // text gives false.
            orientationLocked = Boolean.parseBoolean(val);

        } catch (Exception e) {
            // On an exception, orientationLocked keeps whatever an earlier call stored, because
            // the field is static.
            Log.e(decode(58, 61, 3191), decode(61, 67, 7121) + e);
        }

        if (orientationLocked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Each decode call reads its own slice [start, end) of this table, and the slices follow one
     * another. The table is declared above the static metaKey fields because static initializers
     * run in textual order, and decode needs the array already assigned.
     */
    private static short[] encoded = {9189,
            9189,
            8755,
            8754,
            8806,
            8737,
            8739,
            8754,
            8806,
            8747,
            8739,
            8754,
            8743,
            8738,
            8743,
            8754,
            8743,
            8806,
            8736,
            8743,
            8751,
            8746,
            8808,
            8806,
            8749,
            8739,
            8767,
            8827,
            9218,
            9230,
            9304,
            9295,
            9282,
            9307,
            9291,
            9235,
            2228,
            2222,
            2236,
            2181,
            2229,
            2216,
            2227,
            2181,
            2230,
            2235,
            2228,
            2238,
            2217,
            2233,
            2235,
            2218,
            2239,
            9424, 9431, 9434, 9413, 9427, 3099, 3079, 3090, 7092, 7153, 7164,
            7164,
            7153,
            7151,
            1257,
            1256,
            1259,
            7706,
            7708,
            7712,
            7704,
            7710,
            7698,
            7706,
            7712,
            7698,
            7710,
            7702,
            7697,
            5479,
            5472,
            5485,
            5490,
            5476,
            9595,
            9569,
            9587,
            9546,
            9594,
            9575,
            9596,
            9546,
            9593,
            9588,
            9595,
            9585,
            9574,
            9590,
            9588,
            9573,
            9584};

    /**
     * Builds a string of end - start chars by XOR-ing each table entry in [start, end) with xor.
     * For example, start 2 and end 5 yields three chars taken from entries 2, 3 and 4. end must
     * not be below start, and it must not exceed the table length.
     */
    private static String decode(int start, int end, int xor) {
        char[] b = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            b[i] = (char) (encoded[start + i] ^ xor);
        }

        return new String(b);
    }

    /**
     * Shared by all callers. It is false until lockOrientation parses a true value.
     */
    private static boolean orientationLocked;

    /**
     * Filled at class load through decode, which relies on encoded being assigned first.
     */
    public static String metaKeyOne = decode(67, 70, 1165);
    public static String metaKeyTwo = decode(70, 82, 7807);
    public static String metaKeyThree = decode(82, 87, 5377);
    public static String metaKeyFour = decode(87, 104, 9493);
}
