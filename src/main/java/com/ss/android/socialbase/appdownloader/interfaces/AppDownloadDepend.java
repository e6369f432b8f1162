package com.ss.android.socialbase.appdownloader.interfaces;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The ad layer's hooks into the app download manager, handed to AppDownloadManager.initDownloader.
 */
public interface AppDownloadDepend {
    /** A notification action or install step of a download: event 3 installed, 5..7 the user's actions. */
    void onDownloadEvent(int downloadId, int event, String packageName, int status, long downloadTime);

    /** The APK's package differs from the one the download declared (event 8). */
    void onPackageResolved(int downloadId, int event, String declaredPackage, String apkPackage, String extra);

    /** True stops the install intent of this download. */
    boolean interceptDownload(int downloadId, boolean backgroundInstall);

    /** A download is cancelled with its file deleted. */
    void onDownloadFinished(DownloadInfo downloadInfo);

    /** A package was added on the device. */
    void onInstallRequest(Context context, String packageName);

    /** True stops the install when the APK's package differs from the declared one. */
    boolean isAutoInstallEnabled();
}
