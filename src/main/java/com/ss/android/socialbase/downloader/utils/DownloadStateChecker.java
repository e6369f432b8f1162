package com.ss.android.socialbase.downloader.utils;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** Checks of a download's state that the task runner makes before it writes. */
public class DownloadStateChecker {

    /** A file standing where the save directory should be may go only where the engine may write. */
    public static boolean canDeleteSavePathFile(DownloadInfo info) {
        // A null download never allows the deletion.
        return info != null && DownloadUtils.isSavePathAllowed(info.getSavePath());
    }

    /** A download that states the length it expects needs the server's length to check it. */
    public static boolean needContentLength(DownloadInfo info) {
        // A length of 0 or less means no length is expected, so the server's need not be known.
        return info != null && info.getExpectFileLength() > 0;
    }
}
