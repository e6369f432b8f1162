/*
 * Runs as a download-complete step that reads the saved APK's package info and records its version
 * code on the download, but only when the ad settings ask for a version code and the record has no
 * package info yet.
 */
package com.ss.android.downloadlib.handler;

import android.content.pm.PackageInfo;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class AppVersionCodeHandler implements DownloadCompleteHandler {

    @Override
    public boolean canHandle(DownloadInfo downloadInfo) {
        // All three conditions must hold, so a record that already has package info is skipped and
        // no APK parse happens.
        return downloadInfo != null && AdInfoUtils.needAppVersionCode() && downloadInfo.getPackageInfo() == null;
    }

    @Override
    public void handle(DownloadInfo downloadInfo) throws BaseException {
        PackageInfo packageInfo = DownloadUtils.getApkPackageInfo(AdDownloadGlobals.getContext(), downloadInfo, downloadInfo.getSavePath(), downloadInfo.getName());
        // If the APK cannot be parsed, the record keeps whatever version code it had before.
        if (packageInfo != null) {
            downloadInfo.setAppVersionCode(packageInfo.versionCode);
        }
    }


}
