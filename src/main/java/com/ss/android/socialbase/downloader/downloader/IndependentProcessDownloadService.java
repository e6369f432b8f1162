package com.ss.android.socialbase.downloader.downloader;

import java.lang.ref.WeakReference;

/**
 * The download service of the independent process: a DownloadService whose contract is the
 * registry's Entry service (IndependentDownloadConnection), so a bind answers RemoteDownloadBinder.
 */
public class IndependentProcessDownloadService extends DownloadService {
    /**
     * super.onCreate runs first, so the Entry's contract set below replaces whatever
     * downloadService held before.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // With no Entry set, downloadService is left as it was.
        if (DownloadConfig.getEntry() != null) {
            this.downloadService = DownloadConfig.getEntryService();
            // The contract holds the Service weakly, so it does not keep a destroyed Service from
            // being collected.
            this.downloadService.setService(new WeakReference<>(this));
        }
    }
}
