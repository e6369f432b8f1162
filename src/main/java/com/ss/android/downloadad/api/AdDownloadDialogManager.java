package com.ss.android.downloadad.api;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;

/**
 * Starts ad downloads behind a confirmation dialog, opens market URIs and binds listeners to
 * downloads the library already knows.
 */
public interface AdDownloadDialogManager {
    /** Returns the dialog shown, or null when the download started (or restarted) without one. */
    Dialog openDownloadDialog(Context context, String tag, boolean isAutoDownloadOnCardShow, DownloadModel model,
            DownloadEventConfig eventConfig, DownloadController controller, DownloadStatusChangeListener listener,
            int listenerKey);

    /**
     * Takes the market URIs that UriUtils.isSupportedUri accepts; the result tells whether one was
     * opened.
     */
    boolean openUri(Context context, Uri uri, DownloadModel model, DownloadEventConfig eventConfig,
            DownloadController controller);

    /**
     * For downloads the library already knows; the result tells whether the listener was bound.
     */
    boolean bindDownloadListener(Context context, long id, String tag, DownloadStatusChangeListener listener,
            int listenerKey);
}
