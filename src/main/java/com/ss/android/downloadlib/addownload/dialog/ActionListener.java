package com.ss.android.downloadlib.addownload.dialog;

/**
 * The two buttons of a strategy dialog that TTDelegateActivity shows for its handler.
 */
public interface ActionListener {
    /**
     * The positive button was pressed; onNegativeClick covers the other button.
     */
    void onPositiveClick();

    void onNegativeClick();
}
