/*
 * Works out how many pixels to reserve for the system navigation bar. It returns 0 when the screen
 * is in landscape, when no bar is reported, or when a manifest meta-data value matches a decoded
 * marker. Otherwise the height comes from a dimension resource found by name. If that lookup finds
 * nothing, the height comes from a resource id read by reflection from a class field. Literal
 * names are rebuilt by decode from the encoded table. navBarChecked records the outcome of the
 * latest meta-data check.
 */
package hc.sdl.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 用于获取和处理导航栏高度
 */
public class NavigationBarHelper {

    /**
     * Static, and overwritten only by calls that get past the landscape and bar checks.
     */
    private static boolean navBarChecked;

    /**
     * Outside landscape the context must be an Activity, because of the cast below, or a
     * ClassCastException follows. In landscape any Context returns 0 before the cast is reached.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }

        if (!ActivityUtils.hasNavigationBar((Activity) context)) {
            return 0;
        }

        //读取meta-data配置
        String navBar = MetaDataUtils.readMetaData(context, decode(0, 14, 5261), decode(14, 18, 9266));
        // readMetaData returns either the given default or a String.valueOf result, so navBar is
        // never null here.
        navBarChecked = navBar.equals(decode(18, 22, 5563));
        if (navBarChecked) {
            return 0;
        }

        int result;
        // getIdentifier returns 0 when no resource matches the name, type and package, and that
        // sends control to the reflection branch.
        int resourceId = context.getResources().getIdentifier(decode(22, 39, 655), decode(39, 44, 5319), decode(44, 51, 3323));
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            try {
                // Fallback path: loads a class by name, creates an instance and reads one field's
                // value as text. That text is parsed as an int resource id and resolved to a pixel
                // size. Any exception, such as a missing class or field, non-numeric text or an
                // unknown id, leaves the result at 0.
                Class<?> clazz = Class.forName(decode(51, 79, 5814));
                Object obj = clazz.newInstance();
                int navigationBarHeight = Integer.parseInt(clazz.getField(decode(79, 96, 4639)).get(obj).toString());
                result = context.getResources().getDimensionPixelSize(navigationBarHeight);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }

    /**
     * Decode slices for this class, laid out one after another. It is declared before the static
     * key fields that decode from it at class load.
     */
    private static short[] encoded = {5374,
            5373,
            5352,
            5358,
            5348,
            5356,
            5345,
            5330,
            5374,
            5358,
            5375,
            5352,
            5352,
            5347,
            9286,
            9280,
            9287,
            9303,
            5583,
            5577,
            5582,
            5598,
            764,
            763,
            750,
            763,
            762,
            764,
            720,
            749,
            750,
            765,
            720,
            743,
            746,
            742,
            744,
            743,
            763,
            5283,
            5294,
            5290,
            5282,
            5289,
            3226,
            3221,
            3231,
            3209,
            3220,
            3218,
            3231,
            5845,
            5849,
            5851,
            5784,
            5847,
            5848,
            5842,
            5828,
            5849,
            5855,
            5842,
            5784,
            5855,
            5848,
            5826,
            5843,
            5828,
            5848,
            5847,
            5850,
            5784,
            5860,
            5778,
            5842,
            5855,
            5851,
            5843,
            5848,
            4716,
            4715,
            4734,
            4715,
            4714,
            4716,
            4672,
            4733,
            4734,
            4717,
            4672,
            4727,
            4730,
            4726,
            4728,
            4727,
            4715,
            8328,
            8331,
            8350,
            8344,
            8338,
            8346,
            8343,
            8356,
            8328,
            8344,
            8329,
            8350,
            8350,
            8341,
            3005,
            3003,
            3004,
            2988};

    /**
     * XORs each entry in [start, end) with xor to rebuild one string, one char per entry.
     */
    private static String decode(int start, int end, int xor) {
        char[] b = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            b[i] = (char) (encoded[start + i] ^ xor);
        }

        return new String(b);
    }

    private static String firstKey = decode(96, 110, 8443);
    private static String secondKey = decode(110, 114, 3017);

}
