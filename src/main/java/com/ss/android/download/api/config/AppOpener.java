package com.ss.android.download.api.config;

import android.content.Context;

/**
 * Host hook that opens a URL (deep link) when a notification of an unfinished download is clicked.
 */
public interface AppOpener {
    /**
     * Returns whether url was opened; context comes from the notification click.
     */
    boolean open(Context context, String url);
}
