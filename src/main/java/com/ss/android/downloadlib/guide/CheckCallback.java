package com.ss.android.downloadlib.guide;

/**
 * Takes the result of a delayed foreground check (ForegroundCheckScheduler): true when the app
 * is, or recently was, in the foreground.
 */
public interface CheckCallback {
    /**
     * False when the app stayed in the background through the check.
     */
    void onCheck(boolean result);
}
