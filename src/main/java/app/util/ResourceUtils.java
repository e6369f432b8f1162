/*
 * Looks up resource ids in two ways. One uses reflection over the public static fields of a class
 * named from the context's package plus a fixed suffix. The other uses Resources.getIdentifier on
 * a package's resources; each kind-specific getter passes a fixed kind string to
 * resolveIdInPackage, which supplies the context's own package. Failures surface as values, not
 * exceptions: 0 or null from the reflective lookups, -1 for bad input or an unknown package, and
 * getIdentifier's 0 for a missing name.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * Helper class for looking up resources.
 */
public class ResourceUtils {
    /**
     * Returns the first public field whose name matches, unboxed as an int. No match, a missing
     * class, a null context or a non-Integer field all give 0, so a 0 result cannot be told apart
     * from failure.
     */
    public static int findIntField(Context context, String fieldName) {
        int value = 0;
        try {
            Class obj = Class.forName(context.getPackageName() + decode(53, 65, 9503));
            Field[] fields = obj.getFields();
            for (Field field : fields) {
                if (field.getName().equals(fieldName)) {
                    value = (Integer) field.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
    private static PackageManager getPackageManager(Context context) {
        return context == null ? null : context.getPackageManager();
    }
    /**
     * Returns -1 before any lookup when an argument is null or empty, and also when the package's
     * resources cannot be loaded.
     */
    public static int resolveResourceId(Context context, String string, String kind, String packageName) {
        if (context == null
                || TextUtils.isEmpty(string)
                || TextUtils.isEmpty(kind)
                || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        final Resources apkResources = getResourcesForPackage(context, packageName);
        // getIdentifier returns 0 when no resource of that name and kind exists, so 0 and -1 mark
        // different failures.
        return null == apkResources ? -1 : apkResources.getIdentifier(string, kind, packageName);
    }
    private static short[] encodedChars = { 6893, 6880, 6884, 6892, 6887, 1569, 1581, 1582, 1581, 1584, 652, 651, 646, 659, 666, 9057, 9068, 9076, 9058, 9080, 9081, 3750, 3755, 3109, 3123, 3104, 3126, 3104, 3107, 3117, 3108, 377, 374, 369, 373, 8102, 8097, 8103, 8124, 8123, 8114, 3745, 3805, 3755, 3836, 3835, 3830, 3811, 3818, 3822, 3821, 3811, 3818, 9521, 9549, 9531, 9580, 9579, 9574, 9587, 9594, 9598, 9597, 9587, 9594 };
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
    /**
     * Delegates unchanged to findIntArrayField.
     */
    public static int[] getIntArrayField(Context context, String fieldName) {
        return findIntArrayField(context, fieldName);
    }

    /**
     * Same search as findIntField but casts the field to int[]; no match or any failure returns
     * null.
     */
    public static int[] findIntArrayField(Context context, String fieldName) {
        int[] value = null;
        try {
            Class obj = Class.forName(context.getPackageName() + decode(41, 53, 3727));
            Field[] fields = obj.getFields();
            for (Field field : fields) {
                if (field.getName().equals(fieldName)) {
                    value = (int[]) field.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
    public static int getDrawableId(Context context, String string) {
        return resolveIdInPackage(context, string, decode(23, 31, 3137));
    }
    /**
     * Only NameNotFoundException is caught; a null package manager also leads to null.
     */
    private static Resources getResourcesForPackage(final Context context, final String packageName) {
        try {
            final PackageManager manager = getPackageManager(context);

            if (null != manager) {
                return manager.getResourcesForApplication(packageName);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int resolveIdOfKindC(Context context, String string) {
        return resolveIdInPackage(context, string, decode(5, 10, 1602));
    }
    /**
     * A null context returns -1 here, before getPackageName could be called on it.
     */
    public static int resolveIdInPackage(Context context, String string, String kind) {
        return context == null ? -1 : resolveResourceId(context, string, kind,
                context.getPackageName());
    }
    public static int getStringId(Context context, String string) {
        return resolveIdInPackage(context, string, decode(35, 41, 8149));
    }

    public static int resolveIdOfKindH(Context context, String string) {
        return resolveIdInPackage(context, string, decode(31, 35, 280));
    }

    public static int resolveIdOfKindD(Context context, String string) {
        return resolveIdInPackage(context, string, decode(10, 15, 767));
    }

    public static int getViewId(Context context, String string) {
        return resolveIdInPackage(context, string, decode(21, 23, 3791));
    }

    public static int resolveIdByName(Context context, String string) {
        return resolveIdInPackage(context, string, decode(0, 5, 6793));
    }

    public static int getLayoutId(Context context, String string) {
        return resolveIdInPackage(context, string, decode(15, 21, 8973));
    }
}
