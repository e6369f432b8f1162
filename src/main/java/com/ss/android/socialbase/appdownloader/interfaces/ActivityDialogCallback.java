package com.ss.android.socialbase.appdownloader.interfaces;

/**
 * The answer to the notification permission dialog.
 */
public interface ActivityDialogCallback {
    /**
     * The user confirmed the dialog; onCancel covers the other answer.
     */
    void onConfirm();

    void onCancel();
}
