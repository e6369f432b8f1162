package com.ss.android.downloadlib.addownload.recorder;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

/**
 * Records each finished ad APK download (its download id and file, the ad id, the log extra) in
 * the app's preferences under the APK's package, so an install of that package can be traced to
 * the ad's download. A later download of the same package replaces the record.
 */
public class AdDownloadRecorder {
    /**
     * One JSON string per package is stored in this preference file.
     */
    private static final String PREFS_NAME = "sp_ad_download_record";

    public static void record(DownloadInfo downloadInfo, long adId, String logExtra, String packageName) {
        // Without the info or a package there is no key to store under, so nothing is written.
        if (downloadInfo == null || packageName == null || packageName.isEmpty()) {
            return;
        }
        JSONObject json = new JSONObject();
        AppUtils.putJsonSafely(json, "download_id", downloadInfo.getId());
        AppUtils.putJsonSafely(json, "ad_id", adId);
        AppUtils.putJsonSafely(json, "log_extra", logExtra);
        AppUtils.putJsonSafely(json, "file_path", downloadInfo.getTargetFilePath());
        // Wall-clock time of the recording, in milliseconds.
        AppUtils.putJsonSafely(json, "time", System.currentTimeMillis());
        // Mode 0 is private. apply writes in the background, and putString under the same package
        // replaces the earlier record.
        AdDownloadGlobals.getContext().getSharedPreferences(PREFS_NAME, 0).edit().putString(packageName, json.toString()).apply();
    }
}
