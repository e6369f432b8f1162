/*
 * Implements DownloadProcessor by forwarding each call to one of three collaborators taken from
 * DownloadConfig at construction. The task manager handles live task control, listeners and
 * per-task callbacks. The binder source handles stored DownloadInfo and segment records. The
 * service contract handles task dispatch and foreground state. A few calls go to the static
 * DownloadConfig or the DownloadRouter singleton instead. Calls to the task manager and service
 * contract are skipped, or return null, 0 or false, when that collaborator is null, and the
 * class's own logic lies mainly in resumeTask, getCurrentBytes, getDownloadFileInfo and the
 * failure report in startTask.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessor;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.ServiceContract;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.util.Iterator;
import java.util.List;

/**
 * Download Proxy definition
 *
 */
public class DownloadManagerProxy implements DownloadProcessor {
    /**
     * Task manager owning running tasks, their listeners and per-task callbacks; every call
     * through it checks it for null first and falls back when it is missing.
     */
    private final AbstractDownloadTaskManager downloadCore;
    /**
     * Binder source holding stored DownloadInfo and segment records; list queries check it for
     * null, but segment writes, deletions, clearData and isDataReady call it directly and need it
     * set.
     */
    private final DownloadBinderSource infoStore;
    /**
     * Service contract used to dispatch and remove tasks and to manage foreground state; picked
     * once by the constructor from the process flag.
     */
    private final ServiceContract notifier;
    /**
     * While false, isServiceForeground reports false whatever the service says.
     */
    private final boolean notificationEnabled;

    /**
     * Constructor
     * Construct the proxy with DownloadManagerProxy(false)
     */
    public DownloadManagerProxy() {
        this(false);
    }

    /**
     * Constructor
     *
     * @param useOtherProcess whether the service contract of the other process is used
     */
    public DownloadManagerProxy(boolean useOtherProcess) {
        // Collaborators are captured once into final fields, so later changes in DownloadConfig
        // are not seen by this instance.
        this.downloadCore = DownloadConfig.getTaskManager();
        this.infoStore = DownloadConfig.getBinderSource();
        // false selects getDefaultService and true selects getEntryService.
        if(!useOtherProcess) {
            this.notifier = DownloadConfig.getDefaultService();
        } else {
            this.notifier = DownloadConfig.getEntryService();
        }

        // Read from the settings object returned by DownloadSettings.getEmpty(), not from any
        // task, with false when the key is absent, so it applies to every download handled by this
        // proxy.
        this.notificationEnabled = DownloadSettings.getEmpty().getBooleanWithDefault(decodeText(0, 13, 3899), false);
    }

    @Override
    public List<DownloadInfo> getDownloadsByTag(String key) {
        // Returns null, not an empty list, when no binder source is set.
        return this.infoStore != null?this.infoStore.getSuccessfulDownloadInfos(key):null;
    }

    @Override
    public void setListener(int downloadId, int listenerKey, IDownloadListener listener, DownloadEventType eventType, boolean flag, boolean secondFlag) {
        if(this.downloadCore != null) {
            // Registers through addDownloadListener, whereas addListener uses
            // addDownloadListenerForStart and bindListener removes a listener.
            this.downloadCore.addDownloadListener(downloadId, listenerKey, listener, eventType, flag, secondFlag);
        }
    }

    @Override
    public void resumeAll(List<String> keys) {
        if(this.downloadCore != null) {
            this.downloadCore.resumeWifiTasks(keys);
        }

    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        // null covers both a missing task manager and an unknown id.
        return this.downloadCore != null?this.downloadCore.getDownloadInfo(downloadId):null;
    }

    @Override
    public void setDownloadConfig(int downloadId, DownloadNotificationEventListener eventListener) {
        if(this.downloadCore != null) {
            this.downloadCore.setNotificationEventListener(downloadId, eventListener);
        }

    }

    @Override
    public boolean isDataReady() {
        // No null check: this needs the binder source to be set.
        return this.infoStore.isCacheReady();
    }

    @Override
    public void cancelTask(int downloadId) {
        if(this.downloadCore != null) {
            // Forwards to restartReserveWifiTask on the task manager.
            this.downloadCore.restartReserveWifiTask(downloadId);
        }

    }

    @Override
    public void updateChunks(int downloadId, List<DownloadSegment> segments) {
        // Segment writes go straight to the binder source without a null check; the same holds for
        // updateChunkOffset, the sub-chunk updates, saveSegments and the chunk removals.
        this.infoStore.updateChunks(downloadId, segments);
    }

    @Override
    public void startForeground(int notificationId, Notification notification) {
        if(this.notifier != null) {
            this.notifier.startForeground(notificationId, notification);
        }

    }

    @Override
    public boolean isTaskCompleted(int downloadId) {
        // Gives the same answer as hasCachedFile, which asks the task manager's isTaskExisting.
        return hasCachedFile(downloadId);
    }

    @Override
    public boolean isAvailable() {
        // Reflects global DownloadConfig initialization, not the state of this proxy's fields.
        return DownloadConfig.isInitialized();
    }

    @Override
    public void startTask(DownloadTask task) {
        if(this.notifier != null) {
            this.notifier.dispatchTask(task);
        } else if(task != null) {
            // Without a service the task cannot be dispatched, so a BaseException with code 1003
            // is reported through the task's monitor depend, with the info's status or 0 when the
            // task has no info; a null task with no service is dropped without a report.
            DownloadMonitorHelper.reportDependMonitor(task.getMonitorDepend(), task.getDownloadInfo(), new BaseException(1003, decodeText(13, 43, 9750)), task.getDownloadInfo() != null?task.getDownloadInfo().getStatus():0);
        }

    }

    @Override
    public List<DownloadInfo> getDownloadsByDir(String key) {
        return this.infoStore != null?this.infoStore.getUnfinishedDownloadInfos(key):null;
    }

    @Override
    public int getStatus(int downloadId) {
        // 0 is returned both when the task manager is missing and when the id is unknown, so
        // callers cannot tell those apart from a stored status of 0.
        if(this.downloadCore != null) {
            DownloadInfo info = this.downloadCore.getDownloadInfo(downloadId);
            if(info != null) {
                return info.getStatus();
            }
        }

        return 0;
    }

    @Override
    public void updateDownloadPolicy(int downloadId, boolean flag) {
        if(this.downloadCore != null) {
            // Forwards to pauseDownload, passing the flag unchanged.
            this.downloadCore.pauseDownload(downloadId, flag);
        }

    }

    @Override
    public void updateChunkOffset(int downloadId, int segmentIndex, long offset) {
        this.infoStore.updateChunkOffset(downloadId, segmentIndex, offset);
    }

    @Override
    public DownloadFileInfo getDownloadFileInfo(int downloadId) {
        DownloadFileInfo callback = null;
        if(this.downloadCore != null) {
            // A callback registered for this task takes priority over the global one.
            callback = this.downloadCore.getNotificationClickCallback(downloadId);
        }

        if(callback == null) {
            // Falls back to DownloadConfig's global DownloadFileInfo; the result is null only if
            // neither is set.
            callback = DownloadConfig.getDownloadFileInfo();
        }

        return callback;
    }

    @Override
    public void setTotalBytes(int downloadId, long speed) {
        if(this.downloadCore != null) {
            // The long argument is passed to setThrottleNetSpeed as this task's throttle speed.
            this.downloadCore.setThrottleNetSpeed(downloadId, speed);
        }

    }

    @Override
    public DownloadInfo findDownloadInfo(String url, String savePath) {
        // The id is computed from url and savePath by DownloadConfig and then looked up as in
        // getDownloadInfo, so an unknown pair yields null.
        int downloadId = DownloadConfig.findDownloadId(url, savePath);
        return this.getDownloadInfo(downloadId);
    }

    @Override
    public void cancelAll(List<String> keys) {
        if(this.downloadCore != null) {
            // Forwards to resumeReserveWifiTasks on the task manager.
            this.downloadCore.resumeReserveWifiTasks(keys);
        }

    }

    @Override
    public boolean resumeTask(DownloadInfo info) {
        if(info == null) {
            return false;
        } else {
            // isDownloadedFileMissing decides from the status, save path and name; removal happens
            // only on a true result.
            boolean shouldRemove = DownloadUtils.isDownloadedFileMissing(info.getStatus(), info.getSavePath(), info.getName());
            if(shouldRemove) {
                // With global flag 33554432 enabled, the task's data is cleared through
                // setDownloadFlag (clearDownloadData); otherwise deleteDownload removes it.
                // Example: a missing file with the flag off calls deleteDownload(id, true) and the
                // method returns true.
                if(DownloadFlags.isEnabled(33554432)) {
                    this.setDownloadFlag(info.getId(), true);
                } else {
                    this.deleteDownload(info.getId(), true);
                }
            }

            // The result tells whether the file was missing, not whether the removal succeeded.
            return shouldRemove;
        }
    }

    @Override
    public void stopForeground(boolean flag, boolean removeNotification) {
        if(this.notifier != null) {
            this.notifier.stopForeground(removeNotification);
        }

    }

    @Override
    public List<DownloadInfo> getDownloadsByUrl(String url) {
        return this.downloadCore != null?this.downloadCore.getDownloadInfosByUrl(url):null;
    }

    @Override
    public List<DownloadInfo> getDownloadsByKey(String key) {
        // Queries the task manager by MIME type through getDownloadInfosByMime.
        return this.downloadCore != null?this.downloadCore.getDownloadInfosByMime(key):null;
    }

    @Override
    public void syncProcessCache(int downloadId, int event) {
        // With no listener list in DownloadConfig this does nothing.
        if(DownloadConfig.getTaskEventListeners() != null) {
            Iterator<ProcessCallback> iterator = DownloadConfig.getTaskEventListeners().iterator();

            while(iterator.hasNext()) {
                ProcessCallback listener = iterator.next();
                // Null entries in the global list are skipped so the rest are still notified.
                if(listener != null) {
                    // the listener takes the event first and the id second
                    listener.onProcessStatusChanged(event, downloadId);
                }
            }
        }

    }

    @Override
    public void startService() {
    }

    @Override
    public void setProcessFlag(int downloadId, boolean state) {
        // Notify state lives in the DownloadRouter singleton, not in this proxy.
        DownloadRouter.getInstance().setNotifyState(downloadId, state);
    }

    @Override
    public void addCallback(ProcessCallback listener) {
        // Added to DownloadConfig's global list, the list syncProcessCache walks.
        DownloadConfig.addTaskEventListener(listener);
    }

    @Override
    public void bindListener(int downloadId, int listenerKey, IDownloadListener listener, DownloadEventType eventType, boolean flag) {
        if(this.downloadCore != null) {
            // Removes the listener through removeDownloadListener.
            this.downloadCore.removeDownloadListener(downloadId, listenerKey, listener, eventType, flag);
        }

    }

    @Override
    public long getCurrentBytes(int downloadId) {
        // Stays 0 when the binder source, the info or a complete segment list is missing.
        long curBytes = 0L;
        if(this.infoStore != null) {
            DownloadInfo info = this.infoStore.getDownloadInfo(downloadId);
            if(info != null) {
                int chunkCount = info.getChunkCount();
                // Downloads with at most one chunk keep their progress on the info itself.
                if(chunkCount <= 1) {
                    curBytes = info.getCurBytes();
                } else {
                    List<DownloadSegment> segments = this.infoStore.getDownloadChunks(downloadId);
                    // Sums segments only when the stored count equals chunkCount; for example,
                    // chunkCount 3 with only 2 segments stored returns 0 rather than a partial
                    // total.
                    if(segments != null && segments.size() == chunkCount) {
                        curBytes = DownloadUtils.sumChunkBytes(segments);
                    }
                }
            }
        }

        return curBytes;
    }

    @Override
    public void setDownloadFlag(int downloadId, boolean flag) {
        if(this.downloadCore != null) {
            // Forwards to clearDownloadData; resumeTask takes this path when the global flag is
            // on.
            this.downloadCore.clearDownloadData(downloadId, flag);
        }

    }

    @Override
    public void restartTask(int downloadId) {
        if(this.downloadCore != null) {
            this.downloadCore.restartTask(downloadId);
        }

    }

    @Override
    public void addDownloadChunk(DownloadSegment segment) {
        this.infoStore.addDownloadChunk(segment);
    }

    @Override
    public boolean removeDownloadInfo(int downloadId) {
        return this.infoStore.removeDownloadInfo(downloadId);
    }

    @Override
    public int getProcessFlag(int downloadId) {
        // Read from the DownloadRouter singleton through resolveProcess.
        return DownloadRouter.getInstance().resolveProcess(downloadId);
    }

    @Override
    public void updateSubChunkIndex(int downloadId, int segmentIndex, int subIndex, int newIndex) {
        this.infoStore.updateSubChunkIndex(downloadId, segmentIndex, subIndex, newIndex);
    }

    @Override
    public List<DownloadInfo> getAllDownloads() {
        return this.infoStore != null?this.infoStore.getAllDownloadInfos():null;
    }

    @Override
    public List<DownloadInfo> getDownloadsByName(String key) {
        return this.infoStore != null?this.infoStore.getFailedDownloadInfos(key):null;
    }

    @Override
    public IDownloadFileUriProvider getUriProvider(int downloadId) {
        return this.downloadCore != null?this.downloadCore.getFileUriProvider(downloadId):null;
    }

    @Override
    public void addListener(int downloadId, int listenerKey, IDownloadListener listener, DownloadEventType eventType, boolean flag) {
        if(this.downloadCore != null) {
            this.downloadCore.addDownloadListenerForStart(downloadId, listenerKey, listener, eventType, flag);
        }

    }

    @Override
    public boolean isDownloading(int downloadId) {
        // isDownloading uses the task manager's hasTask, while hasCachedFile and isTaskCompleted
        // use isTaskExisting.
        return this.downloadCore != null?this.downloadCore.hasTask(downloadId):false;
    }

    @Override
    public boolean hasCachedFile(int downloadId) {
        return this.downloadCore != null?this.downloadCore.isTaskExisting(downloadId):false;
    }

    @Override
    public void clearData() {
        this.infoStore.clearData();
    }

    @Override
    public DownloadNotificationEventListener getDownloadConfig(int downloadId) {
        return this.downloadCore != null?this.downloadCore.getNotificationEventListener(downloadId):null;
    }

    @Override
    public boolean isServiceConnected() {
        // false when no service contract was set.
        return this.notifier != null?this.notifier.isServiceAlive():false;
    }

    @Override
    public int getDownloadId(String url, String savePath) {
        return DownloadConfig.findDownloadId(url, savePath);
    }

    @Override
    public boolean removeDownloadTaskData(int downloadId) {
        return this.infoStore.removeDownloadTaskData(downloadId);
    }

    @Override
    public void saveSegments(int downloadId, List<DownloadSegment> segments) {
        this.infoStore.saveChunks(downloadId, segments);
    }

    @Override
    public void removeTask(DownloadTask task) {
        if(this.notifier != null) {
            this.notifier.removeTask(task);
        }

    }

    @Override
    public void removeAllDownloadChunks(int downloadId) {
        this.infoStore.removeAllDownloadChunks(downloadId);
    }

    @Override
    public List<DownloadSegment> getSegments(int downloadId) {
        return this.infoStore.getDownloadChunks(downloadId);
    }

    public void deleteDownload(int downloadId, boolean flag) {
        if(this.downloadCore != null) {
            this.downloadCore.deleteDownload(downloadId, flag);
        }

    }

    @Override
    public boolean isServiceForeground() {
        // Evaluates as (notificationEnabled && notifier != null) ? isServiceForeground() : false,
        // so the service is asked only when both hold.
        return this.notificationEnabled && this.notifier != null?this.notifier.isServiceForeground():false;
    }

    @Override
    public void stopTask(int downloadId) {
        if(this.downloadCore != null) {
            this.downloadCore.pauseTask(downloadId);
        }

    }

    @Override
    public void pauseAll() {
        if(this.downloadCore != null) {
            this.downloadCore.pauseAll();
        }

    }

    @Override
    public void removeTask(int downloadId) {
        if(this.downloadCore != null) {
            // Forwards to restartIgnoreRecommendSize on the task manager, unlike
            // removeTask(DownloadTask), which goes to the service contract.
            this.downloadCore.restartIgnoreRecommendSize(downloadId);
        }

    }

    @Override
    public void clearTask(int downloadId) {
        // Only logs the id through DownloadLogger; no task state changes here.
        DownloadLogger.logTask(downloadId);
    }

    @Override
    public void updateSubChunkOffset(int downloadId, int segmentIndex, int subIndex, long offset) {
        this.infoStore.updateSubChunkOffset(downloadId, segmentIndex, subIndex, offset);
    }

    @Override
    public void syncDownloadInfo(DownloadInfo info) {
        // Writes through updateDownloadInfo and returns nothing, unlike saveDownloadInfo.
        this.infoStore.updateDownloadInfo(info);
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo info) {
        return this.infoStore.saveDownloadInfo(info);
    }

    /**
     * Entries 0 to 12 give the settings key read in the constructor, and entries 13 to 42 give the
     * message reported in startTask, each slice decoded with its own key.
     */
    private static short[] encodedChars = {3912, 3934, 3913, 3917, 3922, 3928, 3934, 3940, 3930, 3927, 3922, 3917, 3934, 9842, 9849, 9825, 9848, 9850, 9849, 9847, 9842, 9797, 9843, 9828, 9824, 9855, 9845, 9843, 9822, 9847, 9848, 9842, 9850, 9843, 9828, 9782, 9855, 9829, 9782, 9848, 9827, 9850, 9850};

    // Decodes the chars in [start, end) of encodedChars, each XOR-ed with the key.
    private static String decodeText(int start, int end, int key) {
        // start must not exceed end and end must not exceed the array length, or this throws.
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
