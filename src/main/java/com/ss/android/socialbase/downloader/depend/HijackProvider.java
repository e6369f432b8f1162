package com.ss.android.socialbase.downloader.depend;

import android.content.Intent;

/** The host's hook before the app layer starts an activity: true when it took the intent itself. */
public interface HijackProvider {
    /**
     * Return false to let the app layer start the activity itself.
     */
    boolean interceptIntent(Intent intent);
}
