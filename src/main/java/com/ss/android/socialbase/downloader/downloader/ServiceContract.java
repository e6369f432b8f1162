package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.lang.ref.WeakReference;

/**
 * A download service as its callers drive it: the Service that hosts it (DownloadService) hands
 * on its lifecycle, a processor dispatches tasks and foreground requests. BaseDownloadService is
 * the base; DownloadServiceManager runs this process's service, IndependentDownloadConnection
 * binds the independent one.
 */
public interface ServiceContract<T> {
    IBinder onBind(Intent intent);

    void onDestroy();

    void beforeStartCommand();

    void onStartCommand(Intent intent, int flags, int startId);

    /**
     * The Service is held weakly, so it does not outlive its destruction through the contract, and
     * get() may return null once it is gone.
     */
    void setService(WeakReference<T> service);

    void startService();

    void stopService(int id);

    boolean isServiceAlive();

    boolean isServiceForeground();

    void startForeground(int id, Notification notification);

    void stopForeground(boolean removeNotification);

    void dispatchTask(DownloadTask task);

    void removeTask(DownloadTask task);

    /**
     * The listener hears when the independent service is bound and when it is lost.
     */
    void setServiceConnectionListener(TaskListener listener);
}
