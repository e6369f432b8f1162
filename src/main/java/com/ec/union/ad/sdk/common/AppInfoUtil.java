package com.ec.union.ad.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ec.union.ecu.spg.tool.EPTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Facts about the running app; the plain ones are EPTool's.
 */
public class AppInfoUtil {
    /**
     * The resource's id, 0 when there is none.
     */
    public static int findResourceId(Context context, String name, String defType, String defPackage) {
        // A lookup by name at run time, slower than an R constant. A resource reached only this
        // way must be kept when resources are shrunk.
        return context.getResources().getIdentifier(name, defType, defPackage);
    }

    public static String getAppName(Context context) {
        return EPTool.getAppName(context);
    }

    public static String getAppVersionCode(Context context) {
        // The version code as decimal text, e.g. 12 becomes "12".
        return String.valueOf(EPTool.getVersionCode(context));
    }

    public static String getAppVersionName(Context context) {
        return EPTool.getVersionName(context);
    }

    public static String getCurProcessName(Context context) {
        return EPTool.getCurProcessName(context);
    }

    /**
     * The hex MD5 of the app's first signing certificate, "" when it has none.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureMd5(Context context) {
        try {
            // Any failure, including an empty signatures array, gives "".
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return Md5Util.md5(new ByteArrayInputStream(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The folder that holds the installed package.
     */
    public static String getAppInstallDir(Context context) {
        // sourceDir is the base package file, so its parent is the install folder.
        return new File(context.getApplicationInfo().sourceDir).getParent();
    }

    /**
     * The hex MD5 of the installed package file.
     */
    public static String getAppMd5(Context context) {
        try {
            // Hashes the whole installed package, which can take a while on a large app, so keep
            // it off the main thread.
            return Md5Util.md5(new FileInputStream(context.getApplicationInfo().sourceDir));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isSystemApp(Context context) {
        // FLAG_SYSTEM marks apps on the system image, and it stays set after such an app is
        // updated.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
