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
 * Binder handed to clients of the independent download process. Every call is forwarded to one
 * local DownloadProcessor; AIDL callback, notifier and task types are converted through
 * AidlConverter on the way in and out.
 */
public class RemoteDownloadBinder extends IDownloadService.Stub {

    private static final String TAG = RemoteDownloadBinder.class.getSimpleName();
    /**
     * Final and set only in the constructor, so the null checks below never see a change after
     * construction. When it is null, queries answer null, false, 0 or 0L and commands do nothing.
     */
    private final DownloadProcessor delegate;

    public RemoteDownloadBinder() {
        // The true argument is passed on to the proxy for the processor behind this binder.
        delegate = new DownloadManagerProxy(true);
    }

    @Override
    public void setTaskState(int id, int flag) throws RemoteException {
        if (delegate != null) {
            delegate.setTaskState(id, flag);
        }
    }

    @Override
    public void registerBackupListener(final int id, final int status, final IDownloadCallback listener, int type, boolean downloadCacheSyncEnable) throws RemoteException {
        if (delegate != null) {
            delegate.registerBackupListener(id, status, AidlConverter.fromAidlCallback(listener), DownloadUtils.toListenerType(type), downloadCacheSyncEnable);
        }
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() throws RemoteException {
        // A null list here means no processor is present. Callers cannot tell it apart from a null
        // result of the processor itself.
        return delegate == null ? null : delegate.getAllDownloadInfos();
    }

    @Override
    public void pauseAll() throws RemoteException {
        if (delegate != null) {
            delegate.pauseAll();
        }
    }

    @Override
    public void addCallback(IDownloadStateService callback) throws RemoteException {
        if (delegate != null) {
            delegate.addCallback(AidlConverter.fromAidlStateService(callback));
        }
    }

    @Override
    public boolean isTaskFailed(int id) throws RemoteException {
        return delegate != null && delegate.isTaskFailed(id);
    }

    @Override
    public void setDebugEnabled(int id, boolean flag) throws RemoteException {
        // This call does not go through the delegate. It stores the flag per id in the
        // DownloadRouter singleton, so it takes effect even when the delegate is null.
        DownloadRouter.getInstance().cacheProcessFlag(id, flag);
    }

    @Override
    public boolean isTaskRunning(int id) throws RemoteException {
        return delegate != null && delegate.isTaskRunning(id);
    }

    @Override
    public int getRetryCount(int id) throws RemoteException {
        // Reads the per-id value stored by setDebugEnabled in DownloadRouter. It is independent of
        // the delegate.
        return DownloadRouter.getInstance().getCachedProcessFlag(id);
    }

    @Override
    public List<DownloadInfo> getDownloadInfosByTag(String tag) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadInfosByTag(tag);
    }

    @Override
    public void registerListenerWithOptions(final int id, final int status, final IDownloadCallback listener, int type, boolean downloadCacheSyncEnable, boolean isOldTask) throws RemoteException {
        if (delegate != null) {
            delegate.registerListenerWithOptions(id, status, AidlConverter.fromAidlCallback(listener), DownloadUtils.toListenerType(type), downloadCacheSyncEnable, isOldTask);
        }
    }

    @Override
    public IDownloadInfoService getDownloadConfig(int id) throws RemoteException {
        // The processor's result is wrapped back into its AIDL form before being returned across
        // the binder.
        return delegate == null ? null : AidlConverter.toAidlInfoService(delegate.getDownloadConfig(id));
    }

    @Override
    public void setChunks(int id, List<DownloadSegment> chunks) throws RemoteException {
        if (delegate != null) {
            delegate.setChunks(id, chunks);
        }
    }

    @Override
    public void pauseTask(int id) throws RemoteException {
        if (delegate != null) {
            delegate.pauseTask(id);
        }
    }

    @Override
    public void updateDownloadBytes(int id, int index, int subIndex, long bytes) throws RemoteException {
        if (delegate != null) {
            delegate.updateDownloadBytes(id, index, subIndex, bytes);
        }
    }

    @Override
    public List<DownloadInfo> getDownloadInfosByStatus(String status) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadInfosByStatus(status);
    }

    @Override
    public List<DownloadInfo> getDownloadInfosByName(String name) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadInfosByName(name);
    }

    @Override
    public int queryStatus(String url, String name) throws RemoteException {
        // 0 is returned both when no processor exists and for whatever status the processor
        // reports as 0.
        return delegate == null ? 0 : delegate.queryStatus(url, name);
    }

    @Override
    public List<DownloadSegment> getChunks(int id) throws RemoteException {
        return delegate == null ? null : delegate.getChunks(id);
    }

    @Override
    public void setEnabledFlag(int id, boolean flag) throws RemoteException {
        if (delegate != null) {
            delegate.setEnabledFlag(id, flag);
        }
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo info) throws RemoteException {
        return delegate != null && delegate.updateDownloadInfo(info);
    }

    @Override
    public void setNotifier(int id, IDownloadNotifier notifier) throws RemoteException {
        if (delegate != null) {
            delegate.setNotifier(id, AidlConverter.fromAidlNotifier(notifier));
        }
    }

    @Override
    public boolean hasRunningTask() throws RemoteException {
        return delegate != null && delegate.hasRunningTask();
    }

    @Override
    public void updateProgress(int id, int index, int subIndex, int value) throws RemoteException {
        if (delegate != null) {
            delegate.updateProgress(id, index, subIndex, value);
        }
    }

    @Override
    public int getTaskStatus(int id) throws RemoteException {
        // Falls back to 0 without a processor, matching queryStatus.
        return delegate == null ? 0 : delegate.getTaskStatus(id);
    }

    @Override
    public boolean isTaskSuccessful(int id) throws RemoteException {
        return delegate != null && delegate.isTaskSuccessful(id);
    }

    @Override
    public void registerListener(final int id, final int status, final IDownloadCallback listener, int type, boolean downloadCacheSyncEnable) throws RemoteException {
        if (delegate != null) {
            delegate.registerListener(id, status, AidlConverter.fromAidlCallback(listener), DownloadUtils.toListenerType(type), downloadCacheSyncEnable);
        }
    }

    @Override
    public void updateTaskBytes(int id, int index, long bytes) throws RemoteException {
        if (delegate != null) {
            delegate.updateTaskBytes(id, index, bytes);
        }
    }

    @Override
    public List<DownloadInfo> getCompletedInfos(String name) throws RemoteException {
        return delegate == null ? null : delegate.getCompletedInfos(name);
    }

    @Override
    public void setForeground(boolean foreground) throws RemoteException {
        if (delegate != null) {
            // The first argument is always true here. Only the caller's flag varies.
            delegate.setForeground(true, foreground);
        }
    }

    @Override
    public void addTaskListener(ParcelableTask listener) throws RemoteException {
        if (delegate != null) {
            delegate.addTaskListener(AidlConverter.fromParcelableTask(listener));
        }
    }

    @Override
    public boolean isTaskPaused(int id) throws RemoteException {
        return delegate != null && delegate.isTaskPaused(id);
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadInfo(id);
    }

    @Override
    public void cancelAll() throws RemoteException {
        if (delegate != null) {
            delegate.cancelAll();
        }
    }

    @Override
    public List<DownloadInfo> getDownloadInfosByUrl(String url) throws RemoteException {
        return delegate == null ? null : delegate.getDownloadInfosByUrl(url);
    }

    @Override
    public void setTaskTotalBytes(int id, long totalBytes) throws RemoteException {
        if (delegate != null) {
            delegate.setTaskTotalBytes(id, totalBytes);
        }
    }

    @Override
    public IDownloadNotifier getNotifier(int id) throws RemoteException {
        // Converted to the AIDL notifier type so it can cross the process boundary. The conversion
        // counterpart of setNotifier.
        return delegate == null ? null : AidlConverter.toAidlNotifier(delegate.getNotifier(id));
    }

    @Override
    public void pauseTasks(List<String> tag) throws RemoteException {
        if (delegate != null) {
            delegate.pauseTasks(tag);
        }
    }

    @Override
    public void resumeTasks(List<String> tag) throws RemoteException {
        if (delegate != null) {
            delegate.resumeTasks(tag);
        }
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo info) throws RemoteException {
        return delegate != null && delegate.saveDownloadInfo(info);
    }

    @Override
    public void showNotification(int id, Notification notification) throws RemoteException {
        if (delegate != null) {
            delegate.showNotification(id, notification);
        }
    }

    @Override
    public void resumeTask(int id) throws RemoteException {
        if (delegate != null) {
            delegate.resumeTask(id);
        }
    }

    @Override
    public boolean hasActiveService() throws RemoteException {
        return delegate != null && delegate.hasActiveService();
    }

    @Override
    public long getTaskBytes(int id) throws RemoteException {
        return delegate == null ? 0L : delegate.getTaskBytes(id);
    }

    @Override
    public boolean isTaskCompleted(int id) throws RemoteException {
        return delegate != null && delegate.isTaskCompleted(id);
    }

    @Override
    public void setAllowBackground(int id, boolean flag) throws RemoteException {
        if (delegate != null) {
            // Forwards to setTaskFlag, the same processor method that setSupportResume uses.
            delegate.setTaskFlag(id, flag);
        }
    }

    @Override
    public void addChunks(int id, List<DownloadSegment> chunks) throws RemoteException {
        if (delegate != null) {
            delegate.addChunks(id, chunks);
        }
    }

    @Override
    public DownloadInfo findDownloadInfo(String url, String name) throws RemoteException {
        return delegate == null ? null : delegate.findDownloadInfo(url, name);
    }

    @Override
    public void setSupportResume(int id, boolean flag) throws RemoteException {
        if (delegate != null) {
            // Forwards to setTaskFlag, the same processor method that setAllowBackground uses.
            delegate.setTaskFlag(id, flag);
        }
    }

    @Override
    public boolean isServiceRunning() throws RemoteException {
        return delegate != null && delegate.isServiceRunning();
    }

    @Override
    public void cancelTask(int taskId) throws RemoteException {
        if (delegate != null) {
            delegate.cancelTask(taskId);
        }
    }

    @Override
    public void restartTask(int taskId) throws RemoteException {
        if (delegate != null) {
            delegate.restartTask(taskId);
        }
    }

    @Override
    public void addChunk(DownloadSegment chunk) throws RemoteException {
        if (delegate != null) {
            delegate.addChunk(chunk);
        }
    }

    @Override
    public void removeTask(int id) throws RemoteException {
        if (delegate != null) {
            delegate.removeTask(id);
        }
    }

    @Override
    public void stopTask(int id) throws RemoteException {
        if (delegate != null) {
            delegate.stopTask(id);
        }
    }

    @Override
    public UriResolver getDownloadMonitor(int id) throws RemoteException {
        // The processor's result is converted to the AIDL UriResolver type for the caller.
        return delegate == null ? null : AidlConverter.toAidlUriResolver(delegate.getDownloadMonitor(id));
    }
}
