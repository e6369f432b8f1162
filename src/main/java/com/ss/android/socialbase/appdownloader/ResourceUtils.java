/*
 * Turns a resource name into its integer id with Resources.getIdentifier. Resources and the
 * package name come from the global application context in DownloadConfig, except where a package
 * or a context is passed in. The methods differ only in the resource type string, which each
 * decodes from its own slice of the shared table, and in the package searched. The lookups catch
 * any exception from the resource call and return 0, the same value getIdentifier gives for a name
 * it cannot find, so callers test for 0 rather than catching.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

/**
 * 资源查找工具类
 *
 */
public class ResourceUtils {
    /**
     * Seven slices (0-6, 6-12, 12-20, 20-24, 24-29, 29-31 and 31-36) cover all 36 entries without
     * overlap; each is decoded with a different key and serves one type of lookup.
     */
    private static short[] encodedChars = {8864, 8871, 8865, 8890, 8893, 8884, 4573, 4560, 4552, 4574, 4548, 4549,
            646, 656, 643, 661, 643, 640, 654, 647, 6550, 6531, 6531, 6533, 2579, 2580, 2585, 2572, 2565, 7473, 7484,
            3928, 3924, 3927, 3924, 3913};

    /**
     * 根据资源名查找资源id
     *
     * @param resName 质源名称
     */
    public static int findResourceByName(String resName) {
        // 0 is the not-found answer, and it is kept if getIdentifier or the context access throws.
        int resId = 0;
        try {
            resId = DownloadConfig.getAppContext().getResources()
                    .getIdentifier(resName, decodeString(24, 29, 2656), DownloadConfig.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * 主应用根据name 查找resouce id
     */
    public static int findResourceIdInApp(String name) {
        int resId = 0;
        try {
            resId = DownloadConfig.getAppContext().getResources()
                    .getIdentifier(name, decodeString(6, 12, 4529), DownloadConfig.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * 根据name, 查找指定包名内resource id
     */
    public static int findResourceIdInPackage(String name, String packageName) {
        int resId = 0;
        try {
            // Searches the given package instead of the app's own, and uses a different type slice
            // from findResourceIdWithPackage.
            resId = DownloadConfig.getAppContext().getResources()
                    .getIdentifier(name, decodeString(20, 24, 6647), packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int findResourceIdWithPackage(String name, String packageName) {
        int resId = 0;
        try {
            resId = DownloadConfig.getAppContext().getResources()
                    .getIdentifier(name, decodeString(12, 20, 738), packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int findResourceIdByAlias(String name) {
        int resId = 0;
        try {
            resId = DownloadConfig.getAppContext().getResources()
                    .getIdentifier(name, decodeString(31, 36, 3899), DownloadConfig.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * A string resource of the app by name: the lookup of findResourceIdFromContext with the
     * global application context.
     */
    public static int getStringId(String name) {
        return findResourceIdFromContext(DownloadConfig.getAppContext(), name);
    }

    public static int findResourceIdByKey(String name) {
        int resId = 0;
        try {
            resId = DownloadConfig.getAppContext().getResources()
                    .getIdentifier(name, decodeString(29, 31, 7512), DownloadConfig.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int findResourceIdWithOwnPackage(String name) {
        int resId = 0;
        try {
            // Reuses findResourceIdWithPackage with the app's own package name; the outer catch
            // covers a failure while fetching that name, which happens before the delegate's own
            // try.
            resId = findResourceIdWithPackage(name, DownloadConfig.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }


    /**
     * 从其他参数传入的AppContext查找resourceId
     */
    public static int findResourceIdFromContext(Context context, String name) {
        int resId = 0;
        try {
            // A null context throws inside the try and so yields 0.
            resId = context.getResources()
                    .getIdentifier(name, decodeString(0, 6, 8915), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Decodes an XOR-masked slice of {@link #encodedChars}.
     */
    private static String decodeString(int start, int end, int key) {
        // Throws if end is below start or past the 36-entry table; otherwise output char i is
        // entry start + i XORed with the key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

}
