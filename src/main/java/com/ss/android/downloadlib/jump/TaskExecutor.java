package com.ss.android.downloadlib.jump;

import android.os.AsyncTask;

import com.ss.android.downloadlib.DownloadThreadManager;

/**
 * Runs an AsyncTask on the library's async pool instead of AsyncTask's serial executor, so one
 * slow lookup does not hold up the others.
 */
public class TaskExecutor {
    @SuppressWarnings("unchecked")
    public static void executeTask(AsyncTask task, Object... params) {
        // A raw AsyncTask, hence the unchecked warning. A task runs only once; calling again
        // throws IllegalStateException.
        task.executeOnExecutor(DownloadThreadManager.getInstance().getAsyncPool(), params);
    }
}
