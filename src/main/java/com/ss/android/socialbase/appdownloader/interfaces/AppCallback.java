package com.ss.android.socialbase.appdownloader.interfaces;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Runs before an install; the install goes on only when the callback's onContinue is called.
 */
public interface AppCallback {
    /**
     * Never calling onContinue leaves the install stopped.
     */
    void beforeInstall(DownloadInfo downloadInfo, InstallCallback callback);
}
