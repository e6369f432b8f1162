/*
 * Declares a pluggable network dependency for the downloader: an enabled flag, HTTP services for
 * downloads and head requests, and ways to classify and wrap errors. A nested implementation
 * serves as a disabled default.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.exception.ExtraInfoException;
import com.ss.android.socialbase.downloader.network.IDownloadHeadHttpService;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;

public interface DownloadNetworkDepend {
    /**
     * Reports itself disabled, treats no throwable as retryable, and returns null from both
     * service getters and from wrapError, so callers using it need null checks.
     */
    static class NoOpNetworkDepend implements DownloadNetworkDepend {

        @Override
        public IDownloadHttpService getHttpService() {
            return null;
        }

        @Override
        public boolean isRetryableError(Throwable throwable) {
            return false;
        }

        @Override
        public IDownloadHeadHttpService getHttpRequester() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public ExtraInfoException wrapError(Throwable throwable, String extraInfo) {
            return null;
        }
    }

    boolean isEnabled();

    IDownloadHttpService getHttpService();

    IDownloadHeadHttpService getHttpRequester();

    ExtraInfoException wrapError(Throwable throwable, String extraInfo);

    boolean isRetryableError(Throwable throwable);
}
