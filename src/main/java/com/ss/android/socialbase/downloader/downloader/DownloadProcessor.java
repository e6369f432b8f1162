package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

/**
 * One process's download side, as DownloadRouter and the store's writers call it: this process's
 * (DownloadManagerProxy) or the independent process's (DownloaderServiceProxy). The names are the
 * callers'; the persistence slots carry the store's names.
 */
public interface DownloadProcessor {
    void startTask(DownloadTask task);

    void removeTask(DownloadTask task);

    DownloadInfo getDownloadInfo(int id);

    DownloadInfo findDownloadInfo(String url, String savePath);

    int getDownloadId(String url, String savePath);

    int getStatus(int id);

    long getCurrentBytes(int id);

    boolean isDownloading(int id);

    boolean isTaskCompleted(int id);

    boolean hasCachedFile(int id);

    List<DownloadSegment> getSegments(int id);

    List<DownloadInfo> getAllDownloads();

    List<DownloadInfo> getDownloadsByUrl(String url);

    List<DownloadInfo> getDownloadsByTag(String mimeType);

    List<DownloadInfo> getDownloadsByDir(String mimeType);

    List<DownloadInfo> getDownloadsByName(String mimeType);

    List<DownloadInfo> getDownloadsByKey(String mimeType);

    void stopTask(int id);

    void restartTask(int id);

    void removeTask(int id);

    void cancelTask(int id);

    void clearTask(int id);

    void pauseAll();

    void resumeAll(List<String> mimeTypes);

    void cancelAll(List<String> mimeTypes);

    boolean resumeTask(DownloadInfo info);

    void updateDownloadPolicy(int id, boolean deleteTargetFile);

    void setDownloadFlag(int id, boolean deleteTargetFile);

    void setTotalBytes(int id, long speed);

    /**
     * The three listener calls share one argument order: download id, listenerKey, listener, event
     * type, then the flag. setListener alone adds notifyFinished at the end.
     */
    void bindListener(int id, int listenerKey, IDownloadListener listener, DownloadEventType type, boolean autoInstallWithoutNotify);

    void addListener(int id, int listenerKey, IDownloadListener listener, DownloadEventType type, boolean autoInstallWithoutNotify);

    void setListener(int id, int listenerKey, IDownloadListener listener, DownloadEventType type, boolean autoInstallWithoutNotify, boolean notifyFinished);

    DownloadNotificationEventListener getDownloadConfig(int id);

    void setDownloadConfig(int id, DownloadNotificationEventListener listener);

    DownloadFileInfo getDownloadFileInfo(int id);

    IDownloadFileUriProvider getUriProvider(int id);

    int getProcessFlag(int id);

    void setProcessFlag(int id, boolean independent);

    /**
     * Status comes before id, the same order as the service's updateStatus(status, id). Both are
     * ints, so swapped arguments still compile and reach the wrong download.
     */
    void syncProcessCache(int status, int id);

    void addCallback(ProcessCallback callback);

    void startService();

    boolean isServiceConnected();

    boolean isServiceForeground();

    void startForeground(int id, Notification notification);

    /**
     * Two flags here, while the service's own stopForeground takes only removeNotification.
     */
    void stopForeground(boolean removeService, boolean removeNotification);

    boolean isAvailable();

    boolean isDataReady();

    void clearData();

    boolean saveDownloadInfo(DownloadInfo info);

    void syncDownloadInfo(DownloadInfo info);

    void addDownloadChunk(DownloadSegment segment);

    void saveSegments(int id, List<DownloadSegment> segments);

    void updateChunks(int id, List<DownloadSegment> segments);

    /**
     * A chunk is addressed by download id and chunkIndex. The two calls below add subIndex to
     * reach a part inside that chunk.
     */
    void updateChunkOffset(int id, int chunkIndex, long offset);

    void updateSubChunkIndex(int id, int chunkIndex, int subIndex, int newIndex);

    void updateSubChunkOffset(int id, int chunkIndex, int subIndex, long offset);

    /**
     * Both removals report a boolean. removeAllDownloadChunks returns nothing.
     */
    boolean removeDownloadInfo(int id);

    boolean removeDownloadTaskData(int id);

    void removeAllDownloadChunks(int id);
}
