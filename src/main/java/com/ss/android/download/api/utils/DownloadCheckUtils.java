package com.ss.android.download.api.utils;

import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * Checks on a download before the library changes its files.
 */
public class DownloadCheckUtils {
    /**
     * True when the download is not typed as an APK, so TargetFileHandler renames its target and
     * types it as one. No per-download switch turns this off: the settings only have to be there.
     */
    public static boolean needFixTargetFile(DownloadSettings settings, String mimeType) {
        // Null settings never ask for the fix. Otherwise only the type decides, and a null type
        // goes to isApkMimeType unchecked.
        return settings != null && !DownloadUtils.isApkMimeType(mimeType);
    }
}
