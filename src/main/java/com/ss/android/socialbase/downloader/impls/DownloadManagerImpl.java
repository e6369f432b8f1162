/*
 * Fronts a persistent download store with an in-memory cache. Reads come from
 * InMemoryDownloadCache. Writes update the cache and are then persisted through the
 * DownloadProcessor from DownloadEngineFactory.getProcessor(true) when an independent process is
 * available and that processor exists, and through downloadCore otherwise. The constructor picks
 * downloadCore, and initCache then loads stored records into the cache through the core's init.
 * When the core's CompleteCallback fires, cacheReady is set, threads blocked in ensureInit wake,
 * and a delayed main-looper message triggers a one-time scan of cached downloads for
 * Wi-Fi-reserved tasks. Reads made before loading finishes see only what the cache already holds.
 */
package com.ss.android.socialbase.downloader.impls;

import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.LifecycleEvent;
import com.ss.android.socialbase.downloader.downloader.DownloadBinder;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessor;
import com.ss.android.socialbase.downloader.downloader.WifiReserveHandler;
import com.ss.android.socialbase.downloader.ipc.CompleteCallback;
import com.ss.android.socialbase.downloader.ipc.DownloadDatabase;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.MessageHandler;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps an InMemoryDownloadCache in front of a persistent DownloadBinder. Reads are served from
 * the cache, while most writes go to both the cache and the core, or to the out-of-process
 * DownloadProcessor when one is in use.
 */
public class DownloadManagerImpl implements DownloadBinderSource {
    /**
     * Serves every read; its monitor guards the snapshot and merge in initCache and the cache
     * write in addDownloadChunk.
     */
    private final InMemoryDownloadCache downloadCache;
    /**
     * Persistent backend chosen by the constructor; replaced with a DownloadDatabase whenever the
     * entry's init calls onFailed.
     */
    private DownloadBinder downloadCore;
    /**
     * Set once the core's init completes; volatile so isCacheReady and the unlocked first check in
     * ensureInit see the write without holding the monitor.
     */
    private volatile boolean cacheReady;
    /**
     * Set before the first scan, so later calls to dispatchReserveWifiTasks only log.
     */
    private volatile boolean reserveChecked;
    /**
     * Posts to the main looper; its what == 1 message, sent by scheduleDelayedCheck, is handled by
     * messageCallback.
     */
    private MessageHandler mainHandler = null;

    public DownloadManagerImpl() {
        // A boolean setting, keyed by a decode result, decides whether a core from the
        // DownloadConfig entry may be used at all.
        boolean enabled = DownloadSettings.getEmpty()
                .getBoolean(decode(0, 24, 589));
        if (!enabled) {
            downloadCore = new DownloadDatabase();
        } else if (DownloadUtils.isMainProcess() || !DownloadConfig.hasEntry()) {
            downloadCore = new DownloadDatabase();
        } else {
            // Only a non-main process with the setting on and an entry registered asks the entry
            // to build the core; the value init returns becomes downloadCore.
            downloadCore = DownloadConfig.getEntry()
                    .init(new DownloadConfig.Entry.CoreInitCallback() {
                private static short[] encodedChars = { 8678, 8647, 8644, 8643,
                        8663, 8654, 8662, 8678, 8653, 8661, 8652, 8654, 8653,
                        8643, 8646, 8673, 8643, 8641, 8650, 8647, 2571, 2588,
                        2587, 2576, 2583, 2589, 2649, 2588, 2571, 2571, 2582,
                        2571, 2645, 2572, 2570, 2588, 2649, 2587, 2584, 2586,
                        2578, 2572, 2569, 2649, 2570, 2568, 2581, 2621, 2582,
                        2574, 2583, 2581, 2582, 2584, 2589, 2618, 2584, 2586,
                        2577, 2588, };

                @Override
                public void onFailed() {
                    // Falls back to the local database and logs an error, so later calls through
                    // downloadCore still reach a backend.
                    downloadCore = new DownloadDatabase();
                    Log.e(decode(0, 20, 8610), decode(20, 60, 2681));
                }

                // Same XOR scheme as the outer decode, applied to this callback's own table.
                private static String decode(int start, int end, int val) {
                    char[] rv = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        rv[i] = (char) (encodedChars[start + i] ^ val);
                    }
                    return new String(rv);
                }
            });
        }
        downloadCache = new InMemoryDownloadCache();
        cacheReady = false;
        // messageCallback has a field initializer, and field initializers run before the
        // constructor body, so it is already set here.
        mainHandler = new MessageHandler(Looper.getMainLooper(), messageCallback);
        // Called last so the cache, the flag and the handler all exist before the core's callback
        // can use them.
        initCache();
    }

    /**
     * Loads persisted downloads in three steps: snapshot the cache under its lock, let
     * downloadCore.init fill the snapshots, then merge them back in onComplete. The START event
     * sent here pairs with the STOP sent from onComplete. If the core never calls back, STOP is
     * never sent and cacheReady stays false.
     */
    public void initCache() {
        DownloadConfig.dispatchLifecycleEvent(LifecycleEvent.START);
        final SparseArray<DownloadInfo> infos = new SparseArray<>();
        final SparseArray<List<DownloadSegment>> chunks = new SparseArray<>();
        synchronized (downloadCache) {
            SparseArray<DownloadInfo> cachedInfos = downloadCache.getDownloadInfoMap();
            for (int i = 0; i < cachedInfos.size(); i++) {
                int key = cachedInfos.keyAt(i);
                // Key 0 is skipped in every copy here and in the merge, so a record stored under
                // id 0 never reaches the core and never comes back.
                if (key != 0) {
                    DownloadInfo downloadInfo = cachedInfos.get(key);
                    if (downloadInfo != null) {
                        infos.put(key, downloadInfo);
                    }
                }
            }
            SparseArray<List<DownloadSegment>> cachedChunks = downloadCache.getChunkMap();
            for (int i = 0; i < cachedChunks.size(); i++) {
                int key = cachedChunks.keyAt(i);
                if (key != 0) {
                    List<DownloadSegment> infoChunks = cachedChunks.get(key);
                    if (infoChunks != null) {
                        // Each chunk list is copied into a CopyOnWriteArrayList, so the core works
                        // on its own list rather than on the one the cache holds.
                        chunks.put(key, new CopyOnWriteArrayList<>(infoChunks));
                    }
                }
            }
        }
        // onComplete reads back whatever the core has put into infos and chunks by then.
        downloadCore.init(infos, chunks, new CompleteCallback() {
            @Override
            public void onComplete() {
                synchronized (downloadCache) {
                    SparseArray<DownloadInfo> cachedInfos = downloadCache.getDownloadInfoMap();
                    if (infos != null) {
                        for (int i = 0; i < infos.size(); i++) {
                            int key = infos.keyAt(i);
                            if (key != 0) {
                                // put replaces, so an id in the snapshot takes the snapshot's
                                // object even if the cache stored a different one for it in the
                                // meantime.
                                cachedInfos.put(key, infos.get(key));
                            }
                        }
                    }
                    SparseArray<List<DownloadSegment>> cachedChunks = downloadCache.getChunkMap();
                    if (chunks != null) {
                        for (int i = 0; i < chunks.size(); i++) {
                            int key = chunks.keyAt(i);
                            if (key != 0) {
                                cachedChunks.put(key, chunks.get(key));
                            }
                        }
                    }
                }
                // The flag is set before the delayed check is queued, so the scan it triggers
                // finds cacheReady true and proceeds.
                notifyCacheReady();
                scheduleDelayedCheck();
                DownloadConfig.dispatchLifecycleEvent(LifecycleEvent.STOP);
            }
        });
    }

    /**
     * Sets the flag under this object's monitor and wakes every thread waiting in ensureInit.
     */
    private void notifyCacheReady() {
        synchronized (this) {
            cacheReady = true;
            notifyAll();
        }
    }

    /**
     * The delay is 4000 ms when the setting is on; otherwise it is 5000 ms below API 23 and 1000
     * ms from API 23 on. For example, with the setting off on API 28, the scan is queued 1000 ms
     * out.
     */
    public void scheduleDelayedCheck() {
        long init = DownloadSettings.getEmpty()
                .getBoolean(decode(160, 177, 5075))
                        ? 4000 : (Build.VERSION.SDK_INT < 23 ? 5000 : 1000);

        // Message 1 is the only what value that messageCallback acts on.
        Message delayedMsg = mainHandler.obtainMessage(1);
        mainHandler.sendMessageDelayed(delayedMsg, init);
    }

    /**
     * Returns the cache's result; a null argument returns false and touches neither store.
     * Persisting goes through saveInfo as a major update, and its outcome does not change the
     * return value.
     */
    @Override
    public boolean saveDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        boolean result = downloadCache.saveDownloadInfo(downloadInfo);
        saveInfo(downloadInfo);
        return result;
    }

    /**
     * Persists as a major update, so the info is always forwarded to a store.
     */
    private void saveInfo(DownloadInfo downloadInfo) {
        saveDownloadInfo(downloadInfo, true);
    }

    /**
     * Routes one info to persistent storage. With an independent process available, minor updates
     * are dropped here, and major ones go to the processor, or to downloadCore when
     * getProcessor(true) returns null. Without one, every update goes to downloadCore whatever
     * majorUpdate says.
     */
    private void saveDownloadInfo(DownloadInfo downloadInfo, boolean majorUpdate) {
        if (downloadInfo == null) {
            return;
        }
        if (DownloadUtils.isIndependentProcessAvailable()) {
            //仅在 majorUpdate 时转发给处理器
            if (majorUpdate) {
                DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
                if (downloadProcessor != null) {
                    downloadProcessor.saveDownloadInfo(downloadInfo);
                } else {
                    downloadCore.saveDownloadInfo(downloadInfo);
                }
            }
        } else {
            downloadCore.saveDownloadInfo(downloadInfo);
        }
    }

    /**
     * Performs the same writes as saveDownloadInfo but returns nothing; null is ignored.
     */
    @Override
    public void updateDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        downloadCache.saveDownloadInfo(downloadInfo);
        saveInfo(downloadInfo);
    }


    /**
     * Adds to the cache under its lock, then persists with the same processor-or-core routing as
     * saveDownloadInfo.
     */
    @Override
    public void addDownloadChunk(DownloadSegment downloadSegment) {
        synchronized (downloadCache) {
            downloadCache.addDownloadChunk(downloadSegment);
        }
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.addDownloadChunk(downloadSegment);
            } else {
                downloadCore.addDownloadChunk(downloadSegment);
            }
        } else {
            downloadCore.addDownloadChunk(downloadSegment);
        }
    }

    /**
     * Leaves the cache untouched and persists through addDownloadChunk on whichever store the
     * routing picks.
     */
    @Override
    public void updateDownloadChunk(DownloadSegment downloadSegment) {
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.addDownloadChunk(downloadSegment);
            } else {
                downloadCore.addDownloadChunk(downloadSegment);
            }
        } else {
            downloadCore.addDownloadChunk(downloadSegment);
        }
    }

    /**
     * Persists the cached info for taskId first, then its chunk list. A null dataList is replaced
     * by the cache's chunks for the task, which is how the pause, error and completion callbacks
     * flush everything. Any exception is printed and dropped, so callers never see a failure.
     */
    @Override
    public void updateChunks(int taskId, List<DownloadSegment> dataList) {
        try {
            // Resolves to the public saveDownloadInfo, which also writes the info back into the
            // cache and does nothing when the task is not cached.
            saveDownloadInfo(downloadCache.getDownloadInfo(taskId));
            if (dataList == null) {
                dataList = downloadCache.getDownloadChunks(taskId);
            }
            if (DownloadUtils.isIndependentProcessAvailable()) {
                DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
                if (downloadProcessor != null) {
                    downloadProcessor.updateChunks(taskId, dataList);
                } else {
                    downloadCore.updateChunks(taskId, dataList);
                }
            } else {
                downloadCore.updateChunks(taskId, dataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwarded to a store only; the cache is not called.
     */
    @Override
    public void updateSubChunkOffset(int downloadId, int index, int chunkIndex, long currentOffset) {
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.updateSubChunkOffset(downloadId, index, chunkIndex, currentOffset);
            } else {
                downloadCore.updateSubChunkOffset(downloadId, index, chunkIndex, currentOffset);
            }
        } else {
            downloadCore.updateSubChunkOffset(downloadId, index, chunkIndex, currentOffset);
        }

    }

    /**
     * Clears both layers directly, without processor routing.
     */
    @Override
    public void removeChunkInfos(int id) {
        downloadCache.removeChunkInfos(id);
        downloadCore.removeChunkInfos(id);
    }

    /**
     * Null or empty lists are ignored. The cache always takes the list; the core is written only
     * in the downloader process, and no processor is involved.
     */
    @Override
    public void saveChunks(int downloadId, List<DownloadSegment> chunks) {
        if (chunks == null || chunks.size() == 0) {
            return;
        }
        downloadCache.saveChunks(downloadId, chunks);
        if (DownloadUtils.isDownloaderProcess()) {
            downloadCore.updateChunks(downloadId, chunks);
        }
    }

    @Override
    public List<DownloadSegment> getDownloadChunks(int id) {
        return downloadCache.getDownloadChunks(id);
    }

    /**
     * Persisted only, with the usual routing; the cache is not called.
     */
    @Override
    public void updateSubChunkIndex(int id, int status, int curBytes, int totalBytes) {
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.updateSubChunkIndex(id, status, curBytes, totalBytes);
            } else {
                downloadCore.updateSubChunkIndex(id, status, curBytes, totalBytes);
            }
        } else {
            downloadCore.updateSubChunkIndex(id, status, curBytes, totalBytes);
        }

    }

    /**
     * Updates the cache first, then persists with the usual routing.
     */
    @Override
    public void updateChunkOffset(int id, int status, long curBytes) {
        downloadCache.updateChunkOffset(id, status, curBytes);
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.updateChunkOffset(id, status, curBytes);
            } else {
                downloadCore.updateChunkOffset(id, status, curBytes);
            }
        } else {
            downloadCore.updateChunkOffset(id, status, curBytes);

        }
    }

    /**
     * Writes both layers without routing and returns false in every case, whatever the writes did.
     */
    @Override
    public boolean saveChunkInfos(int nativeId, Map<Long, ChunkInfo> segmentMap) {
        downloadCache.saveChunkInfos(nativeId, segmentMap);
        downloadCore.saveChunkInfos(nativeId, segmentMap);
        return false;
    }

    /**
     * Checks the cache first. A null or empty map falls through to downloadCore, and whatever the
     * core returns is saved into the cache, so a non-empty map is served from memory on the next
     * call for that id.
     */
    @Override
    public Map<Long, ChunkInfo> getChunkInfoMap(int nativeId) {
        Map<Long, ChunkInfo> segmentMap = downloadCache.getChunkInfoMap(nativeId);
        if (segmentMap == null || segmentMap.isEmpty()) {
            segmentMap = downloadCore.getChunkInfoMap(nativeId);
            downloadCache.saveChunkInfos(nativeId, segmentMap);
        }
        return segmentMap;
    }

    @Override
    public boolean isCacheReady() {
        return cacheReady;
    }

    /**
     * Blocks until the cache is loaded or 5000 ms pass, then returns cacheReady, which is still
     * false after a timeout. The volatile check outside the lock skips locking once loading is
     * done; the second check inside it avoids waiting when notifyCacheReady ran in between. An
     * interrupt ends the wait early and is only printed.
     */
    @Override
    public boolean ensureInit() {
        if (!cacheReady) {
            synchronized (this) {
                if (!cacheReady) {
                    DownloadLogger.warn(decode(24, 44, 1290),
                            decode(44, 93, 926));
                    try {
                        // wait releases the monitor so notifyCacheReady can take it and call
                        // notifyAll; any early wake-up returns without waiting again.
                        wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DownloadLogger.warn(decode(93, 113, 4152),
                            decode(113, 160, 3622));
                }
            }
        }
        return cacheReady;
    }

    /**
     * These lookups are served from the cache alone, with no fallback to the persistent store.
     */
    @Override
    public List<DownloadInfo> getDownloadInfosByUrl(String url) {
        return downloadCache.getDownloadInfosByUrl(url);
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String name) {
        return downloadCache.getFailedDownloadInfos(name);
    }

    @Override
    public List<DownloadInfo> getSuccessfulDownloadInfos(String tag) {
        return downloadCache.getSuccessfulDownloadInfos(tag);
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloadInfos(String downLoadPath) {
        return downloadCache.getUnfinishedDownloadInfos(downLoadPath);
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) {
        return downloadCache.getDownloadInfo(id);
    }

    /**
     * Applies the transition in the cache, then persists it as a major update; a null result from
     * the cache skips persisting. Start, retry, prepare, chunk count and total info updates follow
     * the same pattern.
     */
    @Override
    public DownloadInfo onDownloadInterrupted(int index) {

        DownloadInfo info = downloadCache.onDownloadInterrupted(index);
        saveInfo(info);
        return info;
    }

    /**
     * Pause, like error and completion below, flushes through updateChunks, so the cached chunk
     * list is persisted along with the info.
     */
    @Override
    public DownloadInfo onDownloadPaused(int taskId, long downloadTime) {
        DownloadInfo info = downloadCache.onDownloadPaused(taskId, downloadTime);
        updateChunks(taskId, null);
        return info;
    }

    @Override
    public DownloadInfo updateChunkCount(int id, int status) {
        DownloadInfo info = downloadCache.updateChunkCount(id, status);
        saveInfo(info);
        return info;
    }


    /**
     * Progress is saved as a minor update, so with an independent process available it stays in
     * the cache and is not forwarded.
     */
    @Override
    public DownloadInfo updateCurBytes(int index, long time) {
        DownloadInfo info = downloadCache.updateCurBytes(index, time);
        saveDownloadInfo(info, false);
        return info;
    }

    @Override
    public DownloadInfo onDownloadError(int index, long time) {
        DownloadInfo info = downloadCache.onDownloadError(index, time);
        updateChunks(index, null);
        return info;
    }

    @Override
    public DownloadInfo onDownloadCompleted(int index, long version) {
        DownloadInfo info = downloadCache.onDownloadCompleted(index, version);
        updateChunks(index, null);
        return info;
    }

    @Override
    public DownloadInfo onDownloadStarted(int group) {
        DownloadInfo info = downloadCache.onDownloadStarted(group);
        saveInfo(info);
        return info;
    }

    @Override
    public DownloadInfo onDownloadRetry(int priority) {
        DownloadInfo info = downloadCache.onDownloadRetry(priority);
        saveInfo(info);
        return info;
    }

    @Override
    public DownloadInfo onDownloadPrepare(int position) {

        DownloadInfo info = downloadCache.onDownloadPrepare(position);
        saveInfo(info);
        return info;
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        return downloadCache.getAllDownloadInfos();
    }

    @Override
    public DownloadInfo updateTotalInfo(int taskId, long createTime,
            String manualSaveDir, String manualSaveTempDir) {
        DownloadInfo info =
                downloadCache.updateTotalInfo(taskId, createTime, manualSaveDir, manualSaveTempDir);
        saveInfo(info);
        return info;
    }


    /**
     * Falls back to downloadCore when the cache has no entries, but unlike getChunkInfoMap it does
     * not store the result in the cache.
     */
    @Override
    public List<ChunkInfo> getChunkInfos(int id) {
        List<ChunkInfo> segments = downloadCache.getChunkInfos(id);
        if (segments == null || segments.size() == 0) {
            segments = downloadCore.getChunkInfos(id);
        }
        return segments;
    }

    /**
     * Clears the cache first, then removes persistently with the usual routing.
     */
    @Override
    public void removeAllDownloadChunks(int downloadId) {
        downloadCache.removeAllDownloadChunks(downloadId);
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.removeAllDownloadChunks(downloadId);
            } else {
                downloadCore.removeAllDownloadChunks(downloadId);
            }
        } else {
            downloadCore.removeAllDownloadChunks(downloadId);
        }

    }

    /**
     * Persistent removal runs before the cache removal, and the return value is the cache's result
     * alone.
     */
    @Override
    public boolean removeDownloadTaskData(int id) {
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.removeDownloadTaskData(id);
            } else {
                downloadCore.removeDownloadTaskData(id);
            }
        } else {
            downloadCore.removeDownloadTaskData(id);
        }

        return downloadCache.removeDownloadTaskData(id);
    }

    /**
     * A SQLiteException from the persistent side is printed and the cache entry is still removed;
     * the result again comes from the cache alone.
     */
    @Override
    public boolean removeDownloadInfo(int id) {
        try {
            if (DownloadUtils.isIndependentProcessAvailable()) {
                DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
                if (downloadProcessor != null) {
                    downloadProcessor.removeDownloadInfo(id);
                } else {
                    downloadCore.removeDownloadInfo(id);
                }
            } else {
                downloadCore.removeDownloadInfo(id);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return downloadCache.removeDownloadInfo(id);
    }

    /**
     * The cache is cleared first; a SQLiteException there is printed and the persistent clear
     * still runs.
     */
    @Override
    public void clearData() {
        try {
            downloadCache.clearData();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (DownloadUtils.isIndependentProcessAvailable()) {
            DownloadProcessor downloadProcessor = DownloadEngineFactory.getProcessor(true);
            if (downloadProcessor != null) {
                downloadProcessor.clearData();
            } else {
                downloadCore.clearData();
            }
        } else {
            downloadCore.clearData();
        }
    }

    /**
     * Returns the current core, which is the fallback database once onFailed has run.
     */
    public DownloadBinder getDownloadCore() {
        return downloadCore;
    }

    public InMemoryDownloadCache getDownloadCache() {
        return downloadCache;
    }
    /**
     * Handles the message from scheduleDelayedCheck by moving the Wi-Fi scan off the main thread
     * onto the CPU executor, printing any exception it throws.
     */
    private MessageHandler.MessageCallback messageCallback = new MessageHandler.MessageCallback() {

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                DownloadConfig.getCpuExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dispatchReserveWifiTasks();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
    /**
     * Table read by decode; each call names a start and end index into it and an XOR value.
     */
    private static short[] encodedChars = { 555, 548, 565, 530, 574, 548,
            554, 559, 568, 574, 530, 553, 546, 570, 547, 545, 546, 556, 553,
            552, 575, 530, 553, 559, 1358, 1391, 1388, 1387, 1407, 1382, 1406,
            1358, 1381, 1405, 1380, 1382, 1381, 1387, 1390, 1353, 1387, 1385,
            1378, 1391, 1019, 1008, 1005, 1003, 1004, 1019, 986, 1009, 1001,
            1008, 1010, 1009, 1023, 1018, 989, 1023, 1021, 1014, 1019, 973,
            999, 1008, 1021, 973, 1003, 1021, 1021, 1019, 1005, 1005, 932,
            958, 1001, 1023, 1015, 1002, 1015, 1008, 1017, 958, 1005, 1002,
            1023, 1004, 1002, 959, 959, 959, 959, 4220, 4189, 4190, 4185, 4173,
            4180, 4172, 4220, 4183, 4175, 4182, 4180, 4183, 4185, 4188, 4219,
            4185, 4187, 4176, 4189, 3651, 3656, 3669, 3667, 3668, 3651, 3682,
            3657, 3665, 3656, 3658, 3657, 3655, 3650, 3685, 3655, 3653, 3662,
            3651, 3701, 3679, 3656, 3653, 3701, 3667, 3653, 3653, 3651, 3669,
            3669, 3612, 3590, 3665, 3655, 3663, 3666, 3663, 3656, 3649, 3590,
            3651, 3656, 3650, 3591, 3591, 3591, 3591, 5031, 5042, 5024, 5048,
            5004, 5025, 5046, 5024, 5030, 5054, 5046, 5004, 5047, 5046, 5055,
            5042, 5034, 9925, 9956, 9959, 9952, 9972, 9965, 9973, 9925, 9966,
            9974, 9967, 9965, 9966, 9952, 9957, 9922, 9952, 9954, 9961, 9956,
            9259, 9276, 9258, 9260, 9268, 9276, 9228, 9271, 9242, 9270, 9268,
            9257, 9269, 9276, 9261, 9276, 9229, 9272, 9258, 9266, 9315, 9337,
            9265, 9272, 9258, 9337, 9259, 9276, 9258, 9260, 9268, 9276, 9277,
            9333, 9337, 9259, 9276, 9261, 9260, 9259, 9271, 9336, 9336, 9336,
            3600, 3611, 3604, 3607, 3609, 3600, 3626, 3611, 3610, 3585, 3612,
            3603, 3612, 3606, 3604, 3585, 3612, 3610, 3611, 3626, 3584, 3612, };

    /**
     * 检查等待Wi-fi的RESERVE_WIFI任务
     */
    public void dispatchReserveWifiTasks() {

        // Runs only after loading has finished. A call made earlier does nothing and leaves
        // reserveChecked false, so a later call can still scan.
        if (cacheReady) {

            if (reserveChecked) {
                DownloadLogger.debug(
                        decode(177, 197, 9857),
                        decode(197, 241, 9305));
            } else {
                // Set before the scan starts, so a scan that throws part-way is not repeated.
                reserveChecked = true;
                // Only the main process scans, although the flag is set in every process.
                if (DownloadUtils.isMainProcess()) {
                    WifiReserveHandler wifiReserveHandler = DownloadConfig.getWifiReserveHandler();
                    List<String> allowedMimeTypeList = null;
                    List<DownloadInfo> reserveWifiInfoList = null;
                    if (wifiReserveHandler != null) {
                        allowedMimeTypeList = wifiReserveHandler.getAllowedMimeTypes();
                        // reserveWifiInfoList exists only when a handler returns a non-empty MIME
                        // type list; otherwise the loop below does monitor reporting only.
                        if (allowedMimeTypeList != null && !allowedMimeTypeList.isEmpty()) {
                            reserveWifiInfoList = new ArrayList<>();
                        }
                    }
                    SparseArray<DownloadInfo> downloadInfoSparseArray = new SparseArray<>();
                    // Copies the cache map, skipping key 0 and null values, so the loop below
                    // works on a fixed snapshot.
                    synchronized (this) {
                        SparseArray<DownloadInfo> downLoadMap = downloadCache.getDownloadInfoMap();
                        for (int i = 0; i < downLoadMap.size(); i++) {
                            int key = downLoadMap.keyAt(i);
                            if (key != 0) {
                                DownloadInfo downloadInfo = downLoadMap.get(key);
                                if (downloadInfo != null) {
                                    downloadInfoSparseArray.put(key, downloadInfo);
                                }
                            }
                        }
                    }
                    if (downloadInfoSparseArray.size() != 0) {
                        for (int i = 0; i < downloadInfoSparseArray.size(); i++) {
                            int key = downloadInfoSparseArray.keyAt(i);
                            if (key != 0) {

                                DownloadInfo info = downloadInfoSparseArray.get(key);
                                if (info != null) {
                                    int status = info.getStatus();
                                    int statusAtDbInit = info.getStatusAtDbInit();
                                    // Records whose status at database init was between 1 and 11
                                    // inclusive are reported to the monitor with code -5, whether
                                    // or not their MIME type matches.
                                    if (statusAtDbInit >= 1
                                            && statusAtDbInit <= 11) {
                                        DownloadMonitorHelper.reportSdkMonitor(DownloadConfig.getDownloadMonitorListener(), info, null, -5);
                                    }
                                    if (allowedMimeTypeList != null && reserveWifiInfoList != null) {
                                        if (info.getMimeType() != null
                                                && allowedMimeTypeList.contains(info.getMimeType())) {
                                            // A matching record is skipped only when all three
                                            // conditions hold: the per-task setting is below 2,
                                            // status is -2, and pause-reserve-on-Wi-Fi is off. For
                                            // example, setting 1 with status -2 and the flag off
                                            // is skipped, while setting 2 with the same record is
                                            // added.
                                            if (DownloadSettings.getById(info.getId())
                                                    .getIntValue(decode(241, 263, 3701)) < 2
                                                    && status == -2
                                                    && !info.isPauseReserveOnWifi()) {

                                            } else {
                                                // Selected records have downloadFromReserveWifi
                                                // cleared before they are handed over.
                                                info.setDownloadFromReserveWifi(false);
                                                reserveWifiInfoList.add(info);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (wifiReserveHandler != null) {
                            if (reserveWifiInfoList != null && !reserveWifiInfoList.isEmpty()) {
                                // The handler is called once with the whole list and the value 1,
                                // and not at all when nothing was selected.
                                wifiReserveHandler.handleReserveWifiInfos(reserveWifiInfoList, 1);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * XORs each entry from start up to, but not including, end with val; the result has end -
     * start characters, so decode(24, 44, 1290) yields 20.
     */
    private static String decode(int start, int end, int val) {
        char[] rv = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            rv[i] = (char) (encodedChars[start + i] ^ val);
        }
        return new String(rv);
    }
}
