package com.ss.android.downloadlib.install;

import com.ss.android.socialbase.appdownloader.interfaces.AppCallback;
import com.ss.android.socialbase.appdownloader.interfaces.InstallCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The install hook the library hands to AppDownloadManager: it runs before each install and
 * holds no step of its own, so every install goes on.
 */
public class InstallHandlerChain implements AppCallback {
    /**
     * Built eagerly; it holds no state, so one instance serves every install.
     */
    private static final InstallHandlerChain INSTANCE = new InstallHandlerChain();

    public static InstallHandlerChain getInstance() {
        return INSTANCE;
    }

    @Override
    public void beforeInstall(DownloadInfo downloadInfo, InstallCallback callback) {
        // A null callback has nothing to continue. Otherwise the install always goes on at once,
        // on the calling thread.
        if (callback != null) {
            callback.onContinue();
        }
    }
}
