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
public interface AdDownloadHandler2 {
    /**
     * The context the handler works in; the other bind calls bring its model, listeners, event
     * config and controller.
     */
    AdDownloadHandler2 bindContext(Context context);

    /**
     * The id is the key that removeListener later takes to drop this listener.
     */
    AdDownloadHandler2 bindListener(int id, DownloadStatusChangeListener listener);

    AdDownloadHandler2 bindDownloadModel(DownloadModel model);

    AdDownloadHandler2 bindEventConfig(DownloadEventConfig eventConfig);

    AdDownloadHandler2 bindController(DownloadController controller);

    AdDownloadHandler2 setDownloadId(long downloadId);

    AdDownloadHandler2 setActionHandler(ActionHandler actionHandler);

    AdDownloadHandler2 setButtonClickListener(IDownloadButtonClickListener listener);

    /**
     * Makes the handler active; isActive reports this state.
     */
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

    /**
     * Drops the stored record of this handler's download.
     */
    void removeDownloadRecord();

    /**
     * True also deletes the downloaded file along with the download.
     */
    void cancelDownload(boolean deleteFile);
}
