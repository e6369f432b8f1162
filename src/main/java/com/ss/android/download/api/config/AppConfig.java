package com.ss.android.download.api.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;

/**
 * The host's UI: it draws the library's dialogs and toasts.
 */
public interface AppConfig {
    /** Builds and shows the dialog; may return null when the host shows none. */
    Dialog showDialog(DownloadAlertDialogInfo info);

    /** Builds the dialog without showing it; may return null. */
    Dialog buildDialog(DownloadAlertDialogInfo info);

    /**
     * In DefaultAppConfig, duration 1 gives a long toast and any other value a short one.
     */
    void showToast(int type, Context context, DownloadModel model, String message, Drawable icon, int duration);
}
