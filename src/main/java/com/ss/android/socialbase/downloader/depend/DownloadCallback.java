package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;

/** The result of finishing a download's file (temp file checked and moved to its target). */
public interface DownloadCallback {
    /**
     * The temp file has been checked and moved to its target path.
     */
    void onSuccess();

    void onFailure(BaseException e);
}
