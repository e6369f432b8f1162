package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadTask;

/** Told of a task's events as they start and once they are done. */
public interface ITaskEventListener {
    void onTaskEvent(DownloadTask task, int event);

    /**
     * Comes after onTaskEvent for the same event, once that event is done.
     */
    void onTaskEventFinished(DownloadTask task, int event);
}
