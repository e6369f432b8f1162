package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadGlobalCallback;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The engine's facade (Downloader's base): a new download through with(context), then queries and
 * controls by download id, each handed to DownloadRouter, which picks this process's or the
 * independent process's processor.
 */
public class BaseDownloader {
    /**
     * Both fields are volatile, so a value set on one thread is seen on others without a lock.
     */
    private volatile ReserveWifiStatusListener reserveWifiStatusListener;
    private volatile String defaultSavePath;

    /** A new download task on the registry; the context becomes the registry's when it has none. */
    public static DownloadTask with(Context context) {
        // Runs before the task is built, so the registry has a context by the time the task is
        // used.
        DownloadConfig.setAppContext(context);
        return new DownloadTask();
    }

    public DownloadInfo getDownloadInfo(int id) {
        return DownloadRouter.getInstance().getDownloadInfo(id);
    }

    public DownloadInfo getDownloadInfo(String url, String savePath) {
        return DownloadRouter.getInstance().getDownloadInfoByUrlAndPath(url, savePath);
    }

    public List<DownloadInfo> getDownloadInfoList(String url) {
        return DownloadRouter.getInstance().getDownloadsByUrl(url);
    }

    /** The succeeded downloads of the mime type. */
    public List<DownloadInfo> getSuccessedDownloadInfosWithMimeType(String mimeType) {
        return DownloadRouter.getInstance().getDownloadsByTag(mimeType);
    }

    /** The running tasks' downloads of the mime type. */
    public List<DownloadInfo> getDownloadingDownloadInfosWithMimeType(String mimeType) {
        return DownloadRouter.getInstance().getDownloadsByKey(mimeType);
    }

    /** The downloads of the mime type that have not finished. */
    public List<DownloadInfo> getUnCompletedDownloadInfosWithMimeType(String mimeType) {
        return DownloadRouter.getInstance().getDownloadsByDir(mimeType);
    }

    /** True while the engine still holds the download's task (running, paused or failed), to resume. */
    public boolean canResume(int id) {
        return DownloadRouter.getInstance().hasCachedFile(id);
    }

    public boolean isDownloadServiceForeground(int id) {
        DownloadProcessor processor = DownloadRouter.getInstance().getManagerForId(id);
        // No processor for the id means the service is not counted as foreground.
        return processor != null && processor.isServiceForeground();
    }

    /** Told when the engine's store has started (onStart) and when it is loaded (onStop). */
    public void registerDownloadCacheSyncListener(DownloadGlobalCallback callback) {
        DownloadRouter.getInstance().registerGlobalCallback(callback);
    }

    /** Drops every main-thread listener of the download. */
    public void removeTaskMainListener(int id) {
        // Null with MAIN clears the main-thread listeners rather than adding one.
        DownloadRouter.getInstance().bindListener(id, null, DownloadEventType.MAIN, false);
    }

    public int getStatus(int id) {
        return DownloadRouter.getInstance().getStatus2(id);
    }

    public boolean isDownloading(int id) {
        return DownloadRouter.getInstance().isDownloading(id);
    }

    public void pause(int id) {
        DownloadRouter.getInstance().stopTask(id);
    }

    public void pauseAll() {
        DownloadRouter.getInstance().pauseAll();
    }

    public void resume(int id) {
        DownloadRouter.getInstance().restartTask(id);
    }

    /** True when a finished download's file is gone (its record is then dropped). */
    public boolean isDownloadSuccessAndFileNotExist(DownloadInfo info) {
        return DownloadRouter.getInstance().resumeTask(info);
    }

    public void restart(int id) {
        DownloadRouter.getInstance().restartTask(id);
    }

    public void cancel(int id) {
        DownloadRouter.getInstance().updateDownloadPolicy(id, false);
    }

    /** Cancels the download; with deleteData its record and files go too. */
    public void cancel(int id, boolean deleteData) {
        // False keeps the record and files and cancels only.
        if (deleteData) {
            clearDownloadData(id);
        } else {
            cancel(id);
        }
    }

    public void clearDownloadData(int id) {
        DownloadRouter.getInstance().setDownloadFlag(id, true);
    }

    public void restartAllFailedDownloadTasks(List<String> mimeTypes) {
        DownloadRouter.getInstance().resumeAll(mimeTypes);
    }

    public void restartAllPauseReserveOnWifiDownloadTasks(List<String> mimeTypes) {
        DownloadRouter.getInstance().cancelAll(mimeTypes);
    }

    public void setMainThreadListener(int id, IDownloadListener listener) {
        // Defaults to false: no install without the notification.
        setMainThreadListener(id, listener, false);
    }

    public void setMainThreadListener(int id, IDownloadListener listener, boolean autoInstallWithoutNotify) {
        // A null listener is ignored and does not clear the current ones; removeTaskMainListener
        // does that.
        if (listener != null) {
            DownloadRouter.getInstance().setListener(id, listener, DownloadEventType.MAIN, autoInstallWithoutNotify, false);
        }
    }

    public DownloadNotificationEventListener getDownloadNotificationEventListener(int id) {
        return DownloadRouter.getInstance().getDownloadConfig(id);
    }

    public IDownloadFileUriProvider getDownloadFileUriProvider(int id) {
        return DownloadRouter.getInstance().getUriProvider(id);
    }

    public ReserveWifiStatusListener getReserveWifiStatusListener() {
        return reserveWifiStatusListener;
    }

    public void setReserveWifiStatusListener(ReserveWifiStatusListener listener) {
        this.reserveWifiStatusListener = listener;
    }

    public void setDefaultSavePath(String savePath) {
        this.defaultSavePath = savePath;
    }

    /** The save path set by setDefaultSavePath, else null (the utilities then pick the storage dir). */
    public File getGlobalSaveDir() {
        // Read once into a local, so the null check and the File see the same value even if
        // another thread sets a new one.
        String path = defaultSavePath;
        return path == null ? null : new File(path);
    }

    /** Nothing sets a temp dir of its own: null, so the temp file sits beside its target. */
    public File getGlobalSaveTempDir() {
        return null;
    }

    public static ExecutorService getChunkThreadPool() {
        return DownloadConfig.getChunkExecutor();
    }
}
