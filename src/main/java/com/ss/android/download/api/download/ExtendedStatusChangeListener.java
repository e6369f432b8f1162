package com.ss.android.download.api.download;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * A status listener that is also told the statuses with no button state (e.g. 11, completion
 * handlers running).
 */
public interface ExtendedStatusChangeListener extends DownloadStatusChangeListener {
    /**
     * info carries a status the base callbacks cannot show, such as 11.
     */
    void onExtraStatusChange(DownloadInfo info);
}
