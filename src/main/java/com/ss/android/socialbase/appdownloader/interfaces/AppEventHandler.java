package com.ss.android.socialbase.appdownloader.interfaces;

import android.net.Uri;

/**
 * Gives the content URI of a downloaded file for the install intent.
 */
public interface AppEventHandler {
    /**
     * authority names the content provider the URI is built under.
     */
    Uri getUriForFile(int downloadId, String authority, String filePath);
}
