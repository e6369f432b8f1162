package com.ss.android.socialbase.appdownloader.interfaces;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Lets the host build the download notification on Android O and later.
 */
public interface AppDownloadConfig {
    /**
     * channelId names the channel the notification is posted to.
     */
    NotificationCompat.Builder createNotificationBuilder(Context context, String channelId);
}
