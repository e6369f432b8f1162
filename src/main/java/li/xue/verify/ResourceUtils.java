/*
 * Looks up Android resource IDs by name and reads static fields from classes in the app's own
 * package. getResourceId goes through PackageManager.getResourcesForApplication and
 * Resources.getIdentifier, and the getIdOf…Type helpers fix the resource type to a masked string
 * and the package to the caller's own. findIntArrayField and getIntField load a class named by the
 * package name plus a masked suffix and scan its public fields by reflection. Each path returns
 * -1, 0 or null on failure rather than throwing.
 */
package li.xue.verify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceUtils {
    private static short[] ENCODED = {6433, 6444, 6440, 6432, 6443, 1512, 1508, 1511, 1508, 1529, 9918, 9913, 9908,
            9889, 9896, 6227, 6238, 6214, 6224, 6218, 6219, 6110, 6099, 3849, 3871, 3852, 3866, 3852, 3855, 3841, 3848,
            393, 390, 385, 389, 6457, 6469, 6451, 6500, 6499, 6510, 6523, 6514, 6518, 6517, 6523, 6514, 274, 366, 280,
            335, 328, 325, 336, 345, 349, 350, 336, 345};

    /**
     * Returns the first public field whose name equals fileName, cast to int[]; a null context, a
     * missing class, an instance field or a field of another type all land in the catch and give
     * null.
     */
    public static int[] findIntArrayField(Context context, String fileName) {
        try {
            // Class name is the package name followed by a 12-character suffix from ENCODED 35–47.
            Class<?> clz = Class.forName(context.getPackageName() + decode(35, 47, 6423));
            for (Field f : clz.getFields()) {
                if (f.getName().equals(fileName)) {
                    // get(null) reads a static field; on an instance field it throws
                    // NullPointerException.
                    return (int[]) f.get(null);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static int getResourceId(Context context, String fileName, String resourceType, String packageName) {
        if ((context == null) || (TextUtils.isEmpty(fileName)) || (TextUtils.isEmpty(resourceType)) || (TextUtils.isEmpty(packageName))) {
            // -1 marks invalid arguments; a valid lookup that finds nothing gets 0 from
            // getIdentifier instead.
            return (-1);
        }
        // Resources of the named package, not necessarily the caller's own; null when the package
        // is not installed.
        Resources resources = getResourcesForPackage(context, packageName);
        int result = (-1);
        if (resources != null) {
            result = resources.getIdentifier(fileName, resourceType, packageName);
        }
        return (result);
    }

    public static int[] getIntArray(Context context, String name) {
        return (findIntArrayField(context, name));
    }

    public static int getIntField(Context context, String fileName) {
        try {
            // Suffix comes from ENCODED 47–59 with a different key from findIntArrayField, so the
            // two methods can load different classes.
            Class<?> clz = Class.forName(context.getPackageName() + decode(47, 59, 316));
            for (Field f : clz.getFields()) {
                if (f.getName().equals(fileName)) {
                    // The (int) cast unboxes an Integer; a field of another type throws
                    // ClassCastException, caught below, giving 0.
                    return (int) f.get(null);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // 0 signals not found, the same value getIdentifier returns when nothing matches.
        return (0);
    }

    public static int getResourceIdInOwnPackage(Context context, String packageName, String resourceType) {
        // The parameter named packageName is passed on as the resource name, and the package
        // searched is the context's own; for example getIdOfFirstType(ctx, "x") looks up resource
        // "x" of the type from ENCODED 0–5 in ctx's package.
        return (context == null) ? (-1) : (getResourceId(context, packageName, resourceType, context.getPackageName()));
    }

    public static int getIdOfFirstType(Context context, String fileName) {
        // Type names for the first through seventh helpers come from ranges 0–5, 5–10, 10–15,
        // 15–21, 21–23, 23–31 and 31–35, each with its own key.
        return (getResourceIdInOwnPackage(context, fileName, decode(0, 5, 6469)));
    }

    private static PackageManager getPackageManagerOrNull(Context context) {
        return (context == null) ? null : (context.getPackageManager());
    }

    private static Resources getResourcesForPackage(Context context, String packageName) {
        Resources result = null;
        PackageManager packageManager = getPackageManagerOrNull(context);
        try {
            if (packageManager != null) {
                // Throws NameNotFoundException when no installed package has that name; the catch
                // prints it and null is returned.
                result = packageManager.getResourcesForApplication(packageName);
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        return (result);
    }

    public static int getIdOfSecondType(Context context, String fileName) {
        return (getResourceIdInOwnPackage(context, fileName, decode(5, 10, 1419)));
    }

    public static int getIdOfThirdType(Context context, String fileName) {
        return (getResourceIdInOwnPackage(context, fileName, decode(10, 15, 9933)));
    }

    public static int getIdOfSeventhType(Context context, String fileName) {
        return (getResourceIdInOwnPackage(context, fileName, decode(31, 35, 488)));
    }

    public static int getIdOfFourthType(Context context, String fileName) {
        return (getResourceIdInOwnPackage(context, fileName, decode(15, 21, 6207)));
    }

    public static int getIdOfSixthType(Context context, String fileName) {
        return (getResourceIdInOwnPackage(context, fileName, decode(23, 31, 3949)));
    }

    public static int getIdOfFifthType(Context context, String fileName) {
        return (getResourceIdInOwnPackage(context, fileName, decode(21, 23, 6071)));
    }

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int offset = 0; offset < end - start; offset++) {
            chars[offset] = (char) (ENCODED[start + offset] ^ key);
        }
        return new String(chars);
    }
}
