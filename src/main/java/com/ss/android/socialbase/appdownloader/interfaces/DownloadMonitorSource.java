package com.ss.android.socialbase.appdownloader.interfaces;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * A task's notification events, as AppDownloadManager hands them on from the engine's listener.
 */
public interface DownloadMonitorSource {
    /** Event 9. */
    void onEvent(Context context, String value);

    /** Event 8: the package name and the event's two values. */
    void onEvent(int event, String packageName, String value, String extra);

    /** Events 1, 3 and 5 to 7. */
    void onEvent(int event, String value, int status, long downloadTime);

    /** Event 10. */
    void onEvent(DownloadInfo downloadInfo);

    /**
     * Tells from the caller's isMobileApi flag whether this source takes the event.
     */
    boolean shouldHandle(boolean isMobileApi);

    /**
     * The tag under which this source's events are reported.
     */
    String getEventTag();
}
