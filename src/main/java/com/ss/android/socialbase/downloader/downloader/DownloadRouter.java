/*
 * Routes each download operation to one of two processors from DownloadEngineFactory.
 * getProcessor(false) serves the current process, and getProcessor(true) serves the independent
 * downloader process. A per-id flag records which side owns a download; it is cached in
 * processFlags and, in multi-process mode, pushed to the independent processor. resolveProcess
 * reads that flag and getManagerForId turns it into a processor, which most single-task calls use.
 * Queries over many downloads ask both processors and merge the results, and bulk actions go to
 * both. startTask goes through resolveProcessor, which can carry state across when a task changes
 * side, then records the new flag.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadGlobalCallback;
import com.ss.android.socialbase.downloader.depend.DownloadStatusListener;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.DownloadEngineFactory;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A singleton from getInstance; its only state is the process flag cache, the main-thread handler
 * and the status listener list.
 */
public class DownloadRouter {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DownloadRouter instance = null;
    /**
     * Maps a download id to true when the independent process owns it. It is touched only by
     * cacheProcessFlag and getCachedProcessFlag, both under the instance lock.
     */
    private volatile SparseArray<Boolean> processFlags = new SparseArray<>();
    /**
     * Bound to the main looper; startTask uses it to post a delayed start.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the list object itself, not on the router.
     */
    private volatile List<DownloadStatusListener> statusListeners = new ArrayList();

    // XOR-decodes the slice [start, end) of encodedStrings with the given key
    private static String decode(int start, int end, int key) {
        // The result has end - start chars, and each char is the short at that offset XORed with
        // key, then narrowed to char.
        char[] value = new char[end - start];
        for (int i2 = 0; i2 < end - start; i2++) {
            value[i2] = (char) (encodedStrings[start + i2] ^ key);
        }
        return new String(value);
    }

    /**
     * Read only through decode, in the fixed slices [0,47), [47,64) and [64,105) used by
     * setNotifyState and startTask.
     */
    private static short[] encodedStrings = {3081, 3077, 3079, 3140, 3097, 3097, 3140, 3083, 3076, 3086, 3096, 3077, 3075, 3086, 3140, 3086, 3077, 3101, 3076, 3078, 3077, 3083, 3086, 3087, 3096, 3140, 3083, 3081, 3102, 3075, 3077, 3076, 3140, 3130, 3128, 3109, 3113, 3119, 3129, 3129, 3125, 3108, 3109, 3134, 3107, 3116, 3123, 8810, 8823, 8827, 8829, 8814, 8784, 8811, 8800, 8824, 8801, 8803, 8800, 8814, 8811, 8784, 8806, 8811, 7497, 7503, 7492, 7545, 7506, 7498, 7507, 7505, 7506, 7516, 7513, 7453, 7519, 7496, 7497, 7453, 7514, 7512, 7497, 7545, 7506, 7498, 7507, 7505, 7506, 7516, 7513, 7541, 7516, 7507, 7513, 7505, 7512, 7503, 7453, 7515, 7516, 7508, 7505, 7512, 7513};

    public void cacheProcessFlag(int downloadId, boolean flag) {
        synchronized (this) {
            // A later call for the same id overwrites the earlier entry.
            this.processFlags.put(downloadId, flag ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    // -1 when nothing is cached, 1 for the independent process, 0 otherwise
    public int getCachedProcessFlag(int downloadId) {
        synchronized (this) {
            // Both lookups run inside one synchronized block, so the entry cannot be removed
            // between the null check and the unboxing.
            if (this.processFlags.get(downloadId) == null) {
                return -1;
            }
            return this.processFlags.get(downloadId).booleanValue() ? 1 : 0;
        }
    }

    /**
     * Returns -1 in single-process mode, so getManagerForId falls back to the local processor and
     * resolveProcessor skips migration. In the downloader process, or while the remote service is
     * unbound, the answer comes from the local cache. Otherwise the remote processor is asked,
     * since setNotifyState pushes flags there.
     */
    public int resolveProcess(int downloadId) {
        if (!DownloadConfig.isMultiProcess()) {
            return -1;
        }
        if (DownloadUtils.isDownloaderProcess() || !DownloadEngineFactory.getProcessor(true).isServiceConnected()) {
            return getCachedProcessFlag(downloadId);
        }
        return DownloadEngineFactory.getProcessor(true).getProcessFlag(downloadId);
    }

    public void setNotifyState(int downloadId, boolean flag) {
        // Caching locally first keeps resolveProcess answerable even when the remote service is
        // not connected.
        cacheProcessFlag(downloadId, flag);
        // The remote copy is written only from a process other than the downloader, and only while
        // connected; otherwise it is left as it was.
        if (DownloadConfig.isMultiProcess() && !DownloadUtils.isDownloaderProcess()) {
            if (DownloadEngineFactory.getProcessor(true).isServiceConnected()) {
                DownloadEngineFactory.getProcessor(true).setProcessFlag(downloadId, flag);
            }
        }
        // The handle service is started only when it is enabled and the caller is neither the
        // downloader process nor the main process.
        if (DownloadConfig.isHandleServiceDisabled() || DownloadUtils.isDownloaderProcess() || DownloadUtils.isMainProcess()) {
            return;
        }
        try {
            // The intent's action and the extra's key both come from encodedStrings; the extra
            // carries the download id.
            Intent intent = new Intent(DownloadConfig.getAppContext(), DownloadHandleService.class);
            intent.setAction(decode(0, 47, 3178));
            intent.putExtra(decode(47, 64, 8719), downloadId);
            DownloadConfig.getAppContext().startService(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void startBackgroundService(int downloadId) {
        // Id 0 is ignored entirely: no flag is cached and no service is started.
        if (downloadId == 0) {
            return;
        }
        // Marks the id as owned by the independent process before asking that processor to start
        // its service.
        cacheProcessFlag(downloadId, Boolean.TRUE.booleanValue());
        DownloadProcessor multiProcess = DownloadEngineFactory.getProcessor(true);
        if (multiProcess != null) {
            multiProcess.startService();
        }
    }

    public boolean hasActiveTasks() {
        // Checks only the local processor; the independent processor is not consulted.
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        boolean result = false;
        if (single != null) {
            result = single.isAvailable();
        }
        return result;
    }

    public DownloadInfo getDownloadInfo(int downloadId) {
        // Same pattern as the lookups below: pick the owning processor by id and delegate. If
        // there is no processor, return the neutral value (null, false or 0).
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return null;
        }
        return manager.getDownloadInfo(downloadId);
    }

    public boolean isDownloading(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return false;
        }
        return manager.isDownloading(downloadId);
    }

    public DownloadFileInfo getDownloadFileInfo(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return null;
        }
        return manager.getDownloadFileInfo(downloadId);
    }

    public List<DownloadInfo> getDownloadsByTag(String tag) {
        // A fresh SparseArray per call keeps the id deduplication in mergeInfos scoped to this one
        // query.
        SparseArray<DownloadInfo> array = new SparseArray<>();
        List<DownloadInfo> singles = null;
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        if (single != null) {
            singles = single.getDownloadsByTag(tag);
        }
        List<DownloadInfo> multis = null;
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multis = multi.getDownloadsByTag(tag);
        }
        return mergeInfos(singles, multis, array);
    }

    public List<DownloadInfo> getDownloadsByKey(String key) {
        // Unlike the other list queries, this concatenates without deduplicating by id, so an id
        // known to both processors appears twice. When only one side returns a list, that list is
        // returned as the processor gave it, and null comes back only when both sides return null.
        List<DownloadInfo> merge = DownloadEngineFactory.getProcessor(false).getDownloadsByKey(key);
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        List<DownloadInfo> multiProcess = multi != null ? multi.getDownloadsByKey(key) : null;
        if (merge == null && multiProcess == null) {
            return null;
        }
        if (merge != null && multiProcess != null) {
            List<DownloadInfo> result = new ArrayList<>(merge);
            result.addAll(multiProcess);
            return result;
        }
        return merge != null ? merge : multiProcess;
    }

    public List<DownloadInfo> getDownloadsByUrl(String url) {
        SparseArray<DownloadInfo> array = new SparseArray<>();
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        List<DownloadInfo> singles = null;
        if (single != null) {
            singles = single.getDownloadsByUrl(url);
        }
        List<DownloadInfo> multis = null;
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multis = multi.getDownloadsByUrl(url);
        }
        return mergeInfos(singles, multis, array);
    }

    public List<DownloadInfo> getDownloadsByDir(String dir) {
        SparseArray<DownloadInfo> array = new SparseArray<>();
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        List<DownloadInfo> singles = null;
        if (single != null) {
            singles = single.getDownloadsByDir(dir);
        }
        List<DownloadInfo> multis = null;
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multis = multi.getDownloadsByDir(dir);
        }
        return mergeInfos(singles, multis, array);
    }

    public List<DownloadInfo> getDownloadsByName(String name) {
        SparseArray<DownloadInfo> array = new SparseArray<>();
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        List<DownloadInfo> singles = null;
        if (single != null) {
            singles = single.getDownloadsByName(name);
        }
        List<DownloadInfo> multis = null;
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multis = multi.getDownloadsByName(name);
        }
        return mergeInfos(singles, multis, array);
    }

    public List<DownloadInfo> getAllDownloads() {
        SparseArray<DownloadInfo> array = new SparseArray<>();
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        List<DownloadInfo> singles = null;
        if (single != null) {
            singles = single.getAllDownloads();
        }
        List<DownloadInfo> multis = null;
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multis = multi.getAllDownloads();
        }
        return mergeInfos(singles, multis, array);
    }

    // Merges both lists by download id; the first entry seen for an id wins
    private List<DownloadInfo> mergeInfos(List<DownloadInfo> singles, List<DownloadInfo> result, SparseArray<DownloadInfo> array) {
        // The output keeps no input order; it is rebuilt from the SparseArray below.
        List<DownloadInfo> finalResult = new ArrayList<>();
        if (singles != null) {
            for (DownloadInfo downloadInfo : singles) {
                // Null entries are skipped. Local-processor entries are inserted first, so on an
                // id clash the local copy is kept.
                if (downloadInfo != null && array.get(downloadInfo.getId()) == null) {
                    array.put(downloadInfo.getId(), downloadInfo);
                }
            }
        }
        if (result != null) {
            for (DownloadInfo downloadInfo2 : result) {
                if (downloadInfo2 != null && array.get(downloadInfo2.getId()) == null) {
                    array.put(downloadInfo2.getId(), downloadInfo2);
                }
            }
        }
        // SparseArray iterates keys in ascending order, so the result is sorted by id. Example:
        // singles with ids 5 and 2 and multis with ids 2 and 9 give ids 2 (local copy), 5 and 9.
        for (int i2 = 0; i2 < array.size(); i2++) {
            finalResult.add(array.get(array.keyAt(i2)));
        }
        return finalResult;
    }

    public DownloadNotificationEventListener getDownloadConfig(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return null;
        }
        return manager.getDownloadConfig(downloadId);
    }

    public long getCurrentBytes(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            // With no processor, zero bytes is reported rather than an error.
            return 0L;
        }
        return manager.getCurrentBytes(downloadId);
    }

    public boolean isTaskCompleted(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return false;
        }
        return manager.isTaskCompleted(downloadId);
    }

    public boolean hasCachedFile(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return false;
        }
        return manager.hasCachedFile(downloadId);
    }

    public IDownloadFileUriProvider getUriProvider(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return null;
        }
        return manager.getUriProvider(downloadId);
    }

    public DownloadInfo getDownloadInfoByUrlAndPath(String url, String savePath) {
        // The id comes from DownloadConfig.findDownloadId, and the owning processor is then chosen
        // by that id like any other lookup.
        int id = getIdByUrlAndPath(url, savePath);
        DownloadProcessor manager = getManagerForId(id);
        if (manager == null) {
            return null;
        }
        return manager.getDownloadInfo(id);
    }

    public boolean isSupportMultiProcess() {
        return DownloadConfig.isMultiProcess();
    }

    public static DownloadRouter getInstance() {
        // The unlocked first check skips synchronization once the instance exists; the second
        // check inside the lock stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (DownloadRouter.class) {
                if (instance == null) {
                    instance = new DownloadRouter();
                }
            }
        }
        return instance;
    }

    public void bindListener(int downloadId, IDownloadListener listener, DownloadEventType eventType, boolean isAutoInstallWithoutNotify) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        // The listener's hashCode is passed as its key; a null listener gets key 0 here.
        manager.bindListener(downloadId, listener == null ? 0 : listener.hashCode(), listener, eventType, isAutoInstallWithoutNotify);
    }

    public void setListener(int downLoadId, IDownloadListener listener, DownloadEventType eventType, boolean isAutoInstallWithoutNotify, boolean isWifiRequired) {
        DownloadProcessor multi = getManagerForId(downLoadId);
        if (multi == null) {
            return;
        }
        // The listener's hashCode is passed as its key alongside the listener itself.
        multi.setListener(downLoadId, listener.hashCode(), listener, eventType, isAutoInstallWithoutNotify, isWifiRequired);
    }

    public void clearTask(int downloadId) {
        // Clears the id on both processors regardless of the cached flag, so stale state is
        // dropped on whichever side held it.
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        if (single != null) {
            single.clearTask(downloadId);
        }
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multi.clearTask(downloadId);
        }
    }

    public void restartTask(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        manager.restartTask(downloadId);
    }

    public void removeTask(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        manager.removeTask(downloadId);
    }

    public void stopTask(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        manager.stopTask(downloadId);
    }

    public boolean resumeTask(DownloadInfo downloadInfo) {
        DownloadProcessor manager;
        boolean result = false;
        // A null DownloadInfo or a missing processor yields false without calling resume.
        if (downloadInfo != null && (manager = getManagerForId(downloadInfo.getId())) != null) {
            result = manager.resumeTask(downloadInfo);
        }
        return result;
    }

    public void startTask(final DownloadTask task) {
        Runnable runnable;
        final DownloadProcessor downloadProcessor = resolveProcessor(task);
        // When no processor can be resolved but a task exists, the failure is reported through the
        // task's monitor. It carries a BaseException with code 1003 and the info's status, or 0
        // when there is no info.
        if (downloadProcessor == null) {
            if (task != null) {
                DownloadMonitorHelper.reportDependMonitor(task.getMonitorDepend(), task.getDownloadInfo(), new BaseException(1003, decode(64, 105, 7485)), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
                return;
            }
            return;
        }
        // resolveProcessor sets this flag after asking the independent processor to sync its
        // cache. The start is then posted 500 ms later on the main thread instead of running right
        // away.
        if (task.isNeedDelayForCacheSync()) {
            Handler handler = this.mainHandler;
            runnable = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    downloadProcessor.startTask(task);
                }
            };
            handler.postDelayed(runnable, 500);
            return;
        }
        downloadProcessor.startTask(task);
    }

    public void pauseAll() {
        // Bulk actions go to both processors in the same order, local first then independent, each
        // only if present.
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        if (single != null) {
            single.pauseAll();
        }
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multi.pauseAll();
        }
    }

    public void resumeAll(List<String> excludeMimeTypes) {
        // The same exclusion list is handed unchanged to both processors.
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        if (single != null) {
            single.resumeAll(excludeMimeTypes);
        }
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multi.resumeAll(excludeMimeTypes);
        }
    }

    public void cancelAll(List<String> excludeMimeTypes) {
        DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
        if (single != null) {
            single.cancelAll(excludeMimeTypes);
        }
        DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
        if (multi != null) {
            multi.cancelAll(excludeMimeTypes);
        }
    }

    public void updateDownloadPolicy(int downloadId, boolean updatePolicy) {
        // In the main process both processors are updated, whichever owns the id; the flag only
        // decides which goes first.
        if (DownloadUtils.isMainProcess()) {
            // the flag decides whether the independent process is updated first
            if (DownloadFlags.isEnabled(8388608)) {
                DownloadProcessor multi = DownloadEngineFactory.getProcessor(true);
                if (multi != null) {
                    multi.updateDownloadPolicy(downloadId, updatePolicy);
                }
                DownloadProcessor single = DownloadEngineFactory.getProcessor(false);
                if (single != null) {
                    single.updateDownloadPolicy(downloadId, updatePolicy);
                    return;
                }
                return;
            }
            // Without the flag, the local processor is updated before the independent one.
            DownloadProcessor single2 = DownloadEngineFactory.getProcessor(false);
            if (single2 != null) {
                single2.updateDownloadPolicy(downloadId, updatePolicy);
            }
            DownloadProcessor multi2 = DownloadEngineFactory.getProcessor(true);
            if (multi2 != null) {
                multi2.updateDownloadPolicy(downloadId, updatePolicy);
                return;
            }
            return;
        }
        // Outside the main process, only the owning processor is updated. The independent
        // processor is then asked to sync its cache for this id with mode 2.
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager != null) {
            manager.updateDownloadPolicy(downloadId, updatePolicy);
        }
        DownloadEngineFactory.getProcessor(true).syncProcessCache(2, downloadId);
    }

    public void setDownloadFlag(int downloadId, boolean downloadFlagResult) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager != null) {
            manager.setDownloadFlag(downloadId, downloadFlagResult);
        }
    }

    // Picks the processor for the task and moves its cached state over when the process changed
    private DownloadProcessor resolveProcessor(DownloadTask task) {
        // A null task or a task without DownloadInfo resolves to no processor, and startTask turns
        // that into a monitor report.
        if (task == null) {
            return null;
        }
        DownloadInfo downloadInfo = task.getDownloadInfo();
        if (downloadInfo == null) {
            return null;
        }
        // The target side is 1 (independent) when the info asks for an independent process. It is
        // also 1 whenever the caller is the downloader process or any process other than main.
        boolean needIndependentProcess = downloadInfo.isNeedIndependentProcess();
        int independentInt = 0;
        if (needIndependentProcess) {
            independentInt = 1;
        }
        if (DownloadUtils.isDownloaderProcess() || !DownloadUtils.isMainProcess()) {
            independentInt = 1;
        }
        // Migration runs only when a side was recorded earlier (value 0 or 1) and differs from the
        // new target; -1 skips it.
        int cacheProcessFlag = resolveProcess(downloadInfo.getId());
        if (cacheProcessFlag >= 0 && cacheProcessFlag != independentInt) {
            try {
                // Moving from independent to local in the main process: stop the remote task, copy
                // its info into the local processor and, for more than one chunk, copy its
                // segments as a chunk tree.
                if (cacheProcessFlag == 1) {
                    if (DownloadUtils.isMainProcess()) {
                        DownloadEngineFactory.getProcessor(true).stopTask(downloadInfo.getId());
                        DownloadInfo downloadInfo2 = DownloadEngineFactory.getProcessor(true).getDownloadInfo(downloadInfo.getId());
                        if (downloadInfo2 != null) {
                            DownloadEngineFactory.getProcessor(false).saveDownloadInfo(downloadInfo2);
                        }
                        if (downloadInfo2.getChunkCount() > 1) {
                            List<DownloadSegment> segments = DownloadEngineFactory.getProcessor(true).getSegments(downloadInfo.getId());
                            if (segments != null) {
                                DownloadEngineFactory.getProcessor(false).saveSegments(downloadInfo.getId(), DownloadUtils.buildChunkTree(segments));
                            }
                        }
                    }
                } else if (DownloadUtils.isMainProcess()) {
                    // Moving from local to independent in the main process: stop the local task
                    // and copy its segments to the independent processor.
                    DownloadEngineFactory.getProcessor(false).stopTask(downloadInfo.getId());
                    List<DownloadSegment> segments2 = DownloadEngineFactory.getProcessor(false).getSegments(downloadInfo.getId());
                    if (segments2 != null) {
                        DownloadEngineFactory.getProcessor(true).saveSegments(downloadInfo.getId(), DownloadUtils.buildChunkTree(segments2));
                    }
                } else {
                    // Moving to independent from a non-main process: no copying is done here. The
                    // task is marked to delay its start, and the independent processor is asked to
                    // sync its cache with mode 1.
                    task.setNeedDelayForCacheSync(true);
                    DownloadEngineFactory.getProcessor(true).syncProcessCache(1, downloadInfo.getId());
                }
            } catch (Throwable th) {
            }
        }
        // Recording the side before returning means later calls for this id go through
        // getManagerForId to the same processor. Example: in the main process, an info not needing
        // independence with cached flag 1 migrates to local, stores false and returns
        // getProcessor(false).
        setNotifyState(downloadInfo.getId(), independentInt == 1);
        return DownloadEngineFactory.getProcessor(independentInt == 1);
    }

    public DownloadProcessor getManagerForId(int downloadId) {
        boolean independent = false;
        // Only a resolved flag of 1 selects the independent processor, and never inside the
        // downloader process itself. Example: single-process mode gives -1, and therefore the
        // local processor.
        if (resolveProcess(downloadId) == 1 && !DownloadUtils.isDownloaderProcess()) {
            independent = true;
        }
        return DownloadEngineFactory.getProcessor(independent);
    }

    public void cancelTask(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        manager.cancelTask(downloadId);
    }

    public void setTotalBytes(int downloadId, long finalTotalBytes) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        manager.setTotalBytes(downloadId, finalTotalBytes);
    }

    public void addListener(int downloadId, IDownloadListener listener, DownloadEventType eventType, boolean isAutoInstallWithoutNotify) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        // The listener's hashCode serves as its key, as in bindListener.
        manager.addListener(downloadId, listener.hashCode(), listener, eventType, isAutoInstallWithoutNotify);
    }

    public void setDownloadConfig(int downloadId, DownloadNotificationEventListener config) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            return;
        }
        manager.setDownloadConfig(downloadId, config);
    }

    public void registerGlobalCallback(DownloadGlobalCallback globalCallback) {
        // Global callbacks are kept by DownloadConfig, not by this router.
        DownloadConfig.addGlobalCallback(globalCallback);
    }

    public void unregisterGlobalCallback(DownloadGlobalCallback globalCallback) {
        DownloadConfig.removeGlobalCallback(globalCallback);
    }

    public void unregisterStatusListener(DownloadStatusListener listener) {
        if (listener != null) {
            // Removal happens only if the listener is present, under the list's own lock.
            synchronized (this.statusListeners) {
                if (this.statusListeners.contains(listener)) {
                    this.statusListeners.remove(listener);
                }
            }
        }
    }

    public int getStatus2(int downloadId) {
        DownloadProcessor manager = getManagerForId(downloadId);
        if (manager == null) {
            // With no processor, status 0 is returned.
            return 0;
        }
        return manager.getStatus(downloadId);
    }

    public void registerStatusListener(DownloadStatusListener listener) {
        if (listener != null) {
            // In the downloader process the listener is notified at once and never stored, so
            // notifyAllListeners will not reach it.
            if (DownloadUtils.isDownloaderProcess()) {
                listener.onServiceConnected();
                return;
            }
            // Elsewhere, a listener is notified at once if the service is already connected, and
            // is still stored for later notifications.
            if (DownloadEngineFactory.getProcessor(true).isServiceConnected()) {
                listener.onServiceConnected();
            }
            synchronized (this.statusListeners) {
                // Duplicates are ignored, so each listener is called at most once per
                // notifyAllListeners call.
                if (!this.statusListeners.contains(listener)) {
                    this.statusListeners.add(listener);
                }
            }
        }
    }

    public void notifyAllListeners() {
        // Callbacks run while holding the list lock, so registering or unregistering from another
        // thread waits until all listeners have been called.
        synchronized (this.statusListeners) {
            for (DownloadStatusListener listener : this.statusListeners) {
                if (listener != null) {
                    listener.onServiceConnected();
                }
            }
        }
    }

    public int getIdByUrlAndPath(String downloadUrl, String savePath) {
        // Lookup is delegated to DownloadConfig; the result is used as a download id by
        // getDownloadInfoByUrlAndPath.
        return DownloadConfig.findDownloadId(downloadUrl, savePath);
    }
}
