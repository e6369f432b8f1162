package com.ss.android.downloadlib.guide.install;

/**
 * An install guide that InstallGuideHelper shows, and shows once more when the app returns to the
 * foreground without the ad's package installed.
 */
public interface InstallGuide {
    /**
     * May run twice for one install: when first shown, and on return.
     */
    void show();
}
