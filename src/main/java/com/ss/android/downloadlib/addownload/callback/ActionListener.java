package com.ss.android.downloadlib.addownload.callback;

/**
 * The two answers of a confirm dialog that TTDelegateActivity shows for its caller (the Wi-Fi
 * pause question).
 */
public interface ActionListener {
    /**
     * The user confirmed the dialog; onCancel covers the other answer.
     */
    void onConfirm();

    void onCancel();
}
