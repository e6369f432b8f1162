/*
 * Service-side implementation of the IDownloadService AIDL stub. Each incoming call is forwarded
 * to one DownloadProcessor, a DownloadManagerProxy created with true. AidlConverter turns AIDL
 * callback, notifier, state-service and parcelable-task objects into local types on the way in,
 * and local results into AIDL types on the way out. The delegate method called, not the stub
 * method's name, decides what each call does. When delegate is null, queries answer null, 0 or
 * false and commands do nothing.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.IDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadInfoService;
import com.ss.android.socialbase.downloader.depend.IDownloadNotifier;
import com.ss.android.socialbase.downloader.depend.IDownloadStateService;
import com.ss.android.socialbase.downloader.depend.UriResolver;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessor;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.ParcelableTask;
import com.ss.android.socialbase.downloader.utils.AidlConverter;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;

/**
 * Binder calls can arrive on binder threads of the hosting process, so any thread-safety rests
 * with the delegate.
 */
public class RemoteDownloadBinder extends IDownloadService.Stub {

    private static final String TAG = RemoteDownloadBinder.class.getSimpleName();
    /**
     * Created once per binder in the constructor and never reassigned.
     */
    private final DownloadProcessor delegate;

    public RemoteDownloadBinder() {
        // The true argument is passed to DownloadManagerProxy's constructor; the proxy decides
        // what it selects.
        delegate = new DownloadManagerProxy(true);
    }

    @Override
    public void updateStatus(int id, int flag) throws RemoteException {
        if (delegate != null) {
            delegate.syncProcessCache(id, flag);
        }
    }

    @Override
    public void removeDownloadListener(final int id, final int status, final IDownloadCallback listener, int type, boolean downloadCacheSyncEnable) throws RemoteException {
        if (delegate != null) {
            delegate.bindListener(id, status, AidlConverter.fromAidlCallback(listener), DownloadUtils.toListenerType(type), downloadCacheSyncEnable);
        }
    }

    @Override
    public List<DownloadInfo> getAllDownloads() throws RemoteException {
        return delegate == null ? null : delegate.getAllDownloads();
    }

    @Override
    public void pauseAll() throws RemoteException {
        if (delegate != null) {
            delegate.pauseAll();
        }
    }

    @Override
    public void setProcessCallback(IDownloadStateService callback) throws RemoteException {
        if (delegate != null) {
            delegate.addCallback(AidlConverter.fromAidlStateService(callback));
        }
    }

    @Override
    public boolean isDownloadChecked(int id) throws RemoteException {
        return delegate != null && delegate.removeDownloadInfo(id);
    }

    @Override
    public void setChunkDowngradeRetry(int id, boolean flag) throws RemoteException {
        DownloadRouter.getInstance().cacheProcessFlag(id, flag);
    }

    @Override
    public boolean isDownloadInProgress(int id) throws RemoteException {
        return delegate != null && delegate.isDownloading(id);
    }

    @Override
    public int getChunkCount(int id) throws RemoteException {
        return DownloadRouter.getInstance().getCachedProcessFlag(id);
    }

    @Override
    public List<DownloadInfo> getSuccessfulDownloads(String tag) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadsByTag(tag);
    }

    @Override
    public void setDownloadListener(final int id, final int status, final IDownloadCallback listener, int type, boolean downloadCacheSyncEnable, boolean isOldTask) throws RemoteException {
        if (delegate != null) {
            delegate.setListener(id, status, AidlConverter.fromAidlCallback(listener), DownloadUtils.toListenerType(type), downloadCacheSyncEnable, isOldTask);
        }
    }

    @Override
    public IDownloadInfoService getFileInfo(int id) throws RemoteException {
        return delegate == null ? null : AidlConverter.toAidlInfoService(delegate.getDownloadFileInfo(id));
    }

    @Override
    public void syncSegments(int id, List<DownloadSegment> chunks) throws RemoteException {
        // Replaces the chunk list for id through updateChunks.
        if (delegate != null) {
            delegate.updateChunks(id, chunks);
        }
    }

    @Override
    public void pause(int id) throws RemoteException {
        if (delegate != null) {
            delegate.stopTask(id);
        }
    }

    @Override
    public void updateChunkBytes(int id, int index, int subIndex, long bytes) throws RemoteException {
        if (delegate != null) {
            delegate.updateSubChunkOffset(id, index, subIndex, bytes);
        }
    }

    @Override
    public List<DownloadInfo> getDownloadingDownloads(String status) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadsByKey(status);
    }

    @Override
    public List<DownloadInfo> getFailedDownloads(String name) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadsByName(name);
    }

    @Override
    public int queryStatus(String url, String name) throws RemoteException {
        return delegate == null ? 0 : delegate.getDownloadId(url, name);
    }

    @Override
    public List<DownloadSegment> getSegments(int id) throws RemoteException {
        return delegate == null ? null : delegate.getSegments(id);
    }

    @Override
    public void setHeadRequestSuccess(int id, boolean flag) throws RemoteException {
        if (delegate != null) {
            delegate.setDownloadFlag(id, flag);
        }
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo info) throws RemoteException {
        return delegate != null && delegate.resumeTask(info);
    }

    @Override
    public void setDownloadConfig(int id, com.ss.android.socialbase.downloader.depend.IDownloadService notifier) throws RemoteException {
        if (delegate != null) {
            delegate.setDownloadConfig(id, AidlConverter.fromAidlNotifier(notifier));
        }
    }

    @Override
    public boolean hasRunningTask() throws RemoteException {
        return delegate != null && delegate.isAvailable();
    }

    @Override
    public void updateChunkProgress(int id, int index, int subIndex, int value) throws RemoteException {
        if (delegate != null) {
            delegate.updateSubChunkIndex(id, index, subIndex, value);
        }
    }

    @Override
    public int getStatus(int id) throws RemoteException {
        return delegate == null ? 0 : delegate.getStatus(id);
    }

    /**
     * Returns the result of removeDownloadTaskData(id), so the check also removes data.
     */
    @Override
    public boolean canResume(int id) throws RemoteException {
        return delegate != null && delegate.removeDownloadTaskData(id);
    }

    @Override
    public void addDownloadListener(final int id, final int status, final IDownloadCallback listener, int type, boolean downloadCacheSyncEnable) throws RemoteException {
        if (delegate != null) {
            delegate.addListener(id, status, AidlConverter.fromAidlCallback(listener), DownloadUtils.toListenerType(type), downloadCacheSyncEnable);
        }
    }

    @Override
    public void updateChunkOffset(int id, int index, long bytes) throws RemoteException {
        if (delegate != null) {
            delegate.updateChunkOffset(id, index, bytes);
        }
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloads(String name) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadsByDir(name);
    }

    @Override
    public void stopForeground(boolean foreground) throws RemoteException {
        if (delegate != null) {
            delegate.stopForeground(true, foreground);
        }
    }

    @Override
    public void addTaskListener(ParcelableTask listener) throws RemoteException {
        if (delegate != null) {
            delegate.removeTask(AidlConverter.fromParcelableTask(listener));
        }
    }

    @Override
    public boolean isDownloadPaused(int id) throws RemoteException {
        return delegate != null && delegate.hasCachedFile(id);
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadInfo(id);
    }

    @Override
    public void clearDownloadData() throws RemoteException {
        if (delegate != null) {
            delegate.clearData();
        }
    }

    @Override
    public List<DownloadInfo> getDownloadInfoList(String url) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadsByUrl(url);
    }

    @Override
    public void updateTotalBytes(int id, long totalBytes) throws RemoteException {
        if (delegate != null) {
            delegate.setTotalBytes(id, totalBytes);
        }
    }

    @Override
    public com.ss.android.socialbase.downloader.depend.IDownloadService getDownloadConfig(int id) throws RemoteException {
        return delegate == null ? null : AidlConverter.toAidlNotifier(delegate.getDownloadConfig(id));
    }

    @Override
    public void syncDownloadList(List<String> tag) throws RemoteException {
        if (delegate != null) {
            delegate.resumeAll(tag);
        }
    }

    @Override
    public void removeDownloadList(List<String> tag) throws RemoteException {
        if (delegate != null) {
            delegate.cancelAll(tag);
        }
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo info) throws RemoteException {
        return delegate != null && delegate.saveDownloadInfo(info);
    }

    @Override
    public void startForeground(int id, Notification notification) throws RemoteException {
        if (delegate != null) {
            delegate.startForeground(id, notification);
        }
    }

    @Override
    public void resume(int id) throws RemoteException {
        if (delegate != null) {
            delegate.restartTask(id);
        }
    }

    @Override
    public boolean isServiceForeground() throws RemoteException {
        return delegate != null && delegate.isServiceForeground();
    }

    @Override
    public long getCurBytes(int id) throws RemoteException {
        return delegate == null ? 0L : delegate.getCurrentBytes(id);
    }

    @Override
    public boolean canReDownload(int id) throws RemoteException {
        return delegate != null && delegate.isTaskCompleted(id);
    }

    @Override
    public void setUncompleteDelete(int id, boolean flag) throws RemoteException {
        if (delegate != null) {
            delegate.updateDownloadPolicy(id, flag);
        }
    }

    @Override
    public void saveSegments(int id, List<DownloadSegment> chunks) throws RemoteException {
        if (delegate != null) {
            delegate.saveSegments(id, chunks);
        }
    }

    @Override
    public DownloadInfo findDownloadInfo(String url, String name) throws RemoteException {
        return delegate == null ? null : delegate.findDownloadInfo(url, name);
    }

    @Override
    public void setSupportResume(int id, boolean flag) throws RemoteException {
        if (delegate != null) {
            delegate.updateDownloadPolicy(id, flag);
        }
    }

    @Override
    public boolean isDataReady() throws RemoteException {
        return delegate != null && delegate.isDataReady();
    }

    @Override
    public void cancel(int taskId) throws RemoteException {
        if (delegate != null) {
            delegate.cancelTask(taskId);
        }
    }

    @Override
    public void restartTask(int taskId) throws RemoteException {
        if (delegate != null) {
            delegate.clearTask(taskId);
        }
    }

    @Override
    public void addSegment(DownloadSegment chunk) throws RemoteException {
        if (delegate != null) {
            delegate.addDownloadChunk(chunk);
        }
    }

    @Override
    public void removeDownload(int id) throws RemoteException {
        if (delegate != null) {
            delegate.removeAllDownloadChunks(id);
        }
    }

    @Override
    public void restart(int id) throws RemoteException {
        if (delegate != null) {
            delegate.removeTask(id);
        }
    }

    @Override
    public UriResolver getFileUriProvider(int id) throws RemoteException {
        return delegate == null ? null : AidlConverter.toAidlUriResolver(delegate.getUriProvider(id));
    }
}
