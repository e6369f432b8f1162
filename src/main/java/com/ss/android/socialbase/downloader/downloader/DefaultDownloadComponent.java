package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.impls.DownloaderServiceProxy;
import com.ss.android.socialbase.downloader.impls.IndependentDownloadConnection;
import com.ss.android.socialbase.downloader.ipc.DownloadServiceConnection;
import com.ss.android.socialbase.downloader.model.DownloadTask;

/**
 * The engine's own Entry for the independent process, which Downloader hands the registry and
 * the builder's independent-process option (or startDownloadService) sets: the service is
 * IndependentDownloadConnection, the processor DownloaderServiceProxy, the store the SQL cache
 * service's connection.
 */
public class DefaultDownloadComponent implements DownloadConfig.Entry {
    @Override
    public ServiceContract createService() {
        // Returns a new connection on every call. Nothing is cached or shared between calls.
        return new IndependentDownloadConnection();
    }

    @Override
    public DownloadBinder init(CoreInitCallback coreInitCallback) {
        DownloadServiceConnection connection = new DownloadServiceConnection();
        // When the store connection is lost, the init that is still in progress is reported
        // through coreInitCallback as failed. The listener keeps a reference to that callback.
        connection.setConnectionLostListener(new DownloadConfig.CacheServiceHolder.ConnectionLostListener() {
            @Override
            public void onConnectionLost() {
                coreInitCallback.onFailed();
            }
        });
        return connection;
    }

    @Override
    public DownloadProcessor createProcessor() {
        // Returns a new proxy on every call.
        return new DownloaderServiceProxy();
    }

    /** A task handed to the independent process's service: it runs in this process's task manager. */
    @Override
    public void onTaskRemoved(DownloadTask task) {
        // Starts the task in the task manager that DownloadConfig returns at the time of this
        // call.
        DownloadConfig.getTaskManager().startDownloadTask(task);
    }
}
