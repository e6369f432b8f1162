/*
 * Static helpers that compute or check a file's digest through TTMd5 and look up the APK path of
 * an installed package through the PackageManager.
 */
package com.ss.android.downloadlib.jump;

import android.text.TextUtils;

import com.ss.android.ttmd5.TTMd5;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;

import java.io.File;

/**
 * Compares a downloaded APK with the installed one through the library's file digest
 * (TTMd5).
 */
public class DownloadHookUtils {
    /** The digest of the file at the path; "" when it is missing or cannot be read. */
    public static String getFileMd5(String filePath) {
        return TextUtils.isEmpty(filePath) ? "" : TTMd5.getMd5(new File(filePath));
    }

    /** The digest check's code: 0 the file matches, 1 it does not, others it could not be checked. */
    public static int verifyFileMd5(String fileMd5, String filePath) {
        // An empty path passes null to checkMd5, so the code for that case is whatever TTMd5
        // returns for a null file.
        return TTMd5.checkMd5(fileMd5, TextUtils.isEmpty(filePath) ? null : new File(filePath));
    }

    /** The APK an installed package runs from, or null when it is not installed. */
    public static String getApkSourcePath(String packageName) {
        try {
            // Flag 0 requests no extra metadata. NameNotFoundException and any other failure,
            // including a null context, give null.
            return AdDownloadGlobals.getContext().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }
}
