/*
 * Declares the contract of one download button's handler. It receives its context, status
 * listeners, model, event config, controller, action handler and click listener, is then activated
 * and reacts to button clicks by type. It finally releases its listeners, record or download.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;

import com.ss.android.download.api.config.ActionHandler;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;

/**
 * One download button's handler, kept per URL by DownloadFailureHandler (DownloadLauncher is the
 * one the library builds). The bind and set calls return the handler, so they chain.
 */
public interface DownloadButtonHandler {
    DownloadButtonHandler bindContext(Context context);

    /**
     * removeListener takes the same id, so each listener is bound under an id the caller later
     * uses to remove it.
     */
    DownloadButtonHandler bindListener(int id, DownloadStatusChangeListener listener);

    DownloadButtonHandler bindDownloadModel(DownloadModel model);

    DownloadButtonHandler bindEventConfig(DownloadEventConfig eventConfig);

    DownloadButtonHandler bindController(DownloadController controller);

    DownloadButtonHandler setDownloadId(long downloadId);

    DownloadButtonHandler setActionHandler(ActionHandler actionHandler);

    DownloadButtonHandler setButtonClickListener(IDownloadButtonClickListener listener);

    void activate();

    boolean isActive();

    /** The time the last listener was removed, 0 before that. */
    long getIdleSince();

    /**
     * Type 2 starts the download or drives it by its status; type 1 hands the click to the host
     * unless the file is already there.
     */
    void handleClickAction(int type);

    /** True when the last listener is gone and the handler has let its download go. */
    boolean removeListener(int id);

    void removeDownloadRecord();

    void cancelDownload(boolean deleteFile);
}
