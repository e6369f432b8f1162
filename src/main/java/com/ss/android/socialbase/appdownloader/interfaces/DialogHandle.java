package com.ss.android.socialbase.appdownloader.interfaces;

/**
 * A dialog made by a DialogBuilder.
 */
public interface DialogHandle {
    void show();

    /**
     * Lets callers avoid showing the same dialog twice.
     */
    boolean isShowing();
}
