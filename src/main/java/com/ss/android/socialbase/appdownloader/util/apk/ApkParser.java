package com.ss.android.socialbase.appdownloader.util.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

/**
 * Reads an APK file's package through PackageManager.getPackageArchiveInfo.
 */
public class ApkParser {
    /** The archive's package info with the given flags, or null when the file is not an APK. */
    public static PackageInfo getPackageInfo(Context context, File apkFile, int flags) {
        // A missing file or a directory gives null before PackageManager is asked.
        if (context == null || apkFile == null || !apkFile.isFile()) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        // Null when the file cannot be parsed as an APK.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            // Lets the label and icon load from the archive.
            packageInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
            packageInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
        }
        return packageInfo;
    }

    /** The parsed package's name, else the APK's package read from its path, else the fallback. */
    public static String getPackageName(Context context, PackageInfo packageInfo, String apkPath) {
        // A parsed package with a name is used as is, without reading the file again.
        if (packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName)) {
            return packageInfo.packageName;
        }
        // Flags 0 read only the basic fields, enough for the name. When neither source gives a
        // package, the result is null.
        PackageInfo parsed = TextUtils.isEmpty(apkPath) ? null : getPackageInfo(context, new File(apkPath), 0);
        return parsed != null ? parsed.packageName : null;
    }
}
