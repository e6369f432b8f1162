/*
 * Acts as a client-side proxy that binds to a remote download cache service and forwards each
 * DownloadBinder call over IPC. The constructor starts binding. onServiceConnected stores the
 * service interface and runs ServiceBindTask on the IO executor, which registers any callback
 * queued by notifyChunkChanged and then releases bindLatch. init waits up to five seconds on that
 * latch before it asks the service to sync. When the binder dies below Android O, retryBind
 * schedules a limited rebind on the main thread; otherwise the connection-lost listener is told
 * after two seconds.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadBinder;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DownloadServiceConnection implements ServiceConnection, DownloadBinder {
    /**
     * Static, so every instance shares it. It is set on connect and cleared on disconnect or
     * binder death, and both ReconnectTask and retryBind read it before acting.
     */
    private static boolean connected = false;
    private static short[] encoded = {5019, 5049, 5028, 5004, 5031, 5055, 5030, 5028, 5031, 5033, 5036, 5003, 5033, 5035, 5024, 5037, 5001, 5025, 5036, 5028, 5023, 5050, 5033, 5474, 5481, 5486, 5476, 5453, 5473, 5481, 5486, 5456, 5490, 5487, 5475, 5477, 5491, 5491, 5434, 5408, 5474, 5481, 5486, 5476, 5408, 5492, 5487, 5487, 5408, 5485, 5473, 5486, 5497, 5408, 5492, 5481, 5485, 5477, 5491, 5409, 5409, 5409, 5408, 7529, 7499, 7510, 7550, 7509, 7501, 7508, 7510, 7509, 7515, 7518, 7545, 7515, 7513, 7506, 7519, 7547, 7507, 7518, 7510, 7533, 7496, 7515, 6781, 6774, 6769, 6779, 6738, 6782, 6774, 6769, 6735, 6765, 6768, 6780, 6778, 6764, 6764, 6693, 6719, 6763, 6774, 6770, 6778, 6719, 6763, 6768, 6768, 6719, 6764, 6775, 6768, 6765, 6763, 6719, 6764, 6774, 6769, 6780, 6778, 6719, 6771, 6782, 6764, 6763, 6719, 6781, 6774, 6769, 6779, 6718, 6718, 6718, 6719};
    // Encoded strings used by ServiceBindTask.
    private static short[] bindTaskEncoded = {-17504, -17534, -17505, -17481, -17508, -17532, -17507, -17505, -17508, -17518, -17513, -17488, -17518, -17520, -17509, -17514, -17486, -17510, -17513, -17505, -17500, -17535, -17518, -24242, -24241, -24206, -24252, -24237, -24233, -24248, -24254, -24252, -24222, -24242, -24241, -24241, -24252, -24254, -24235, -24252, -24251, -24319, -24249, -24256, -24248, -24243};
    /**
     * Static like connected, so the rebind limit counts across all instances. In this class it is
     * only ever incremented, never reset.
     */
    private static int retryCount = 0;
    private static long lastRetryTime = 0;
    private DownloadConfig.CacheServiceHolder.ConnectionLostListener connectionLostListener;
    private Future<?> bindFuture;
    /**
     * Starts at one and is counted down once, when ServiceBindTask finishes. After that, any await
     * on it returns at once, including in later init calls.
     */
    private CountDownLatch bindLatch = new CountDownLatch(1);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds a callback that arrived while service was still null, so ServiceBindTask can register
     * it after binding. It is read and written only under this object's monitor.
     */
    private IMapCallback pendingCallback = null;
    @Nullable
    private IDownloadService service;
    private Runnable reconnectTask = new ReconnectTask();

    /**
     * Posted two seconds after a binder death that was not followed by a rebind. It checks
     * connected again when it runs, so a reconnect within that window suppresses the notice;
     * onServiceConnected also removes it from the handler.
     */
    class ReconnectTask implements Runnable {
        ReconnectTask() {
        }

        @Override
        public void run() {
            if (!DownloadServiceConnection.connected && DownloadServiceConnection.this.connectionLostListener != null) {
                DownloadServiceConnection.this.connectionLostListener.onConnectionLost();
            }
        }
    }

    // Hands the pending callback to the freshly bound service and watches the binder for death.
    class ServiceBindTask implements Runnable {
        private final IBinder binder;

        ServiceBindTask(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public void run() {
            // Locks the same monitor as notifyChunkChanged. A callback queued concurrently is
            // therefore either seen here or registered directly by that method, and is never lost
            // between the two.
            synchronized (DownloadServiceConnection.this) {
                try {
                    if (DownloadServiceConnection.this.pendingCallback != null && DownloadServiceConnection.this.service != null) {
                        DownloadServiceConnection.this.service.registerCallback(DownloadServiceConnection.this.pendingCallback);
                    }
                } catch (Throwable e) {
                    // Logs the failure with strings decoded from this task's table, then reports
                    // the connection as lost.
                    DownloadLogger.error(decode(0, 23, -17421), decode(23, 46, -24287), e);
                    if (DownloadServiceConnection.this.connectionLostListener != null) {
                        DownloadServiceConnection.this.connectionLostListener.onConnectionLost();
                    }
                } finally {
                    // Runs in finally, so the latch is released even when registration throws, and
                    // init's wait ends early instead of timing out.
                    DownloadServiceConnection.this.bindLatch.countDown();
                    try {
                        // A failure to link is ignored. In that case binderDied will not fire for
                        // this binder, and no rebind is attempted from here.
                        binder.linkToDeath(new BinderDeathRecipient(), 0);
                    } catch (Throwable e2) {
                    }
                }
            }
        }

        // XOR-decodes the characters [start, end) of the task's encoded table with the given key.
        private String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (bindTaskEncoded[start + index] ^ key);
            }
            return new String(chars);
        }
    }

    class BinderDeathRecipient implements IBinder.DeathRecipient {
        BinderDeathRecipient() {
        }

        @Override
        public void binderDied() {
            // Clears the shared flag first, so retryBind does not bail out because of it and
            // ReconnectTask will fire if nothing reconnects.
            DownloadServiceConnection.connected = false;
            // retryBind declines on Android O and later, when already connected, after the retry
            // limit, or within 15 seconds of the last retry. In those cases the listener is
            // notified after 2000 ms through ReconnectTask.
            if (!DownloadServiceConnection.this.retryBind() && DownloadServiceConnection.this.connectionLostListener != null) {
                DownloadServiceConnection.this.mainHandler.postDelayed(DownloadServiceConnection.this.reconnectTask, 2000);
            }
        }
    }

    class RebindTask implements Runnable {
        RebindTask() {
        }

        @Override
        public void run() {
            // Binds again with this same object as the connection, so a success arrives back in
            // onServiceConnected here.
            SqlDownloadCacheService.bindAndStart(DownloadConfig.getAppContext(), DownloadServiceConnection.this);
        }
    }

    // Schedules a rebind below Android O, a limited number of times and at most once every 15 seconds.
    private boolean retryBind() {
        // API 26 is Android O; from there on this method never schedules a rebind and always
        // leaves recovery to the listener.
        if (Build.VERSION.SDK_INT >= 26 || connected) {
            return false;
        }
        // The check comes before the increment, so counts 0 to 5 pass and up to six rebinds are
        // scheduled. With retryCount at 6, the seventh death is refused.
        if (retryCount > 5) {
            DownloadLogger.debug(decode(0, 23, 5064), decode(23, 63, 5376));
            return false;
        }
        long t = System.currentTimeMillis();
        // Rate limit: if the last rebind was scheduled at t=100000 and the binder dies again at
        // t=110000, the 10000 ms gap is below 15000, so no rebind is scheduled and false is
        // returned.
        if (t - lastRetryTime < 15000) {
            DownloadLogger.debug(decode(63, 86, 7482), decode(86, 137, 6687));
            return false;
        }
        retryCount++;
        lastRetryTime = t;
        // Delays the rebind by one second on the main handler. The method returns true straight
        // away, before the bind has happened.
        this.mainHandler.postDelayed(new RebindTask(), 1000);
        return true;
    }

    /**
     * Like the other forwarding methods, this does nothing when unbound and prints and swallows a
     * RemoteException, so the caller never sees the failure.
     */
    @Override
    public void saveChunks(int id, List<DownloadSegment> downloadSegments) {
        try {
            if (this.service != null) {
                this.service.saveChunks(id, downloadSegments);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateSubChunkIndex(int id, int chunkIndex, int subIndex, int newIndex) {
        try {
            if (this.service != null) {
                this.service.updateSubChunkIndex(id, chunkIndex, subIndex, newIndex);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateChunkOffset(int id, int chunkIndex, long offset) {
        try {
            if (this.service != null) {
                this.service.updateChunkOffset(id, chunkIndex, offset);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateSubChunkOffset(int id, int chunkIndex, int subIndex, long offset) {
        try {
            if (this.service != null) {
                this.service.updateSubChunkOffset(id, chunkIndex, subIndex, offset);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addDownloadChunk(DownloadSegment downloadSegment) {
        try {
            if (this.service != null) {
                this.service.addDownloadChunk(downloadSegment);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDownloadChunk(DownloadSegment downloadSegment) {
        try {
            if (this.service != null) {
                this.service.updateDownloadChunk(downloadSegment);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when unbound and when the remote call fails, so callers cannot tell a
     * missing record from a lost connection; the other lookup methods below behave the same way.
     */
    @Override
    public DownloadInfo getDownloadInfo(int id) {
        try {
            if (this.service != null) {
                return this.service.getDownloadInfo(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo updateChunkCount(int id, int chunkCount) {
        try {
            if (this.service != null) {
                return this.service.updateChunkCount(id, chunkCount);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateChunks(int id, List<DownloadSegment> list) {
        try {
            if (this.service != null) {
                this.service.updateChunks(id, list);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDownloadInfo(DownloadInfo info) {
        try {
            if (this.service != null) {
                this.service.updateDownloadInfo(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the remote cache into the two sparse arrays and then signals callback. This is
     * asynchronous: the work runs on the IO executor and this method returns at once.
     */
    @Override
    public void init(SparseArray<DownloadInfo> cacheInfo, SparseArray<List<DownloadSegment>> chunkInfo, final CompleteCallback callback) {
        DownloadConfig.getIoExecutor().submit(new Runnable() {
            @Override
            public void run() {
                boolean expired = false;
                // Registers a one-shot map callback, which is queued in pendingCallback if the
                // service is not bound yet. When it fires, it copies both maps into the arrays,
                // completes, and then unregisters itself by registering null.
                DownloadServiceConnection.this.notifyChunkChanged(new IMapCallback.MapCallbackStub() {
                    @Override
                    public void onResult(Map dataStorage, Map pushMapStorage) {
                        DownloadUtils.putAllToSparse(cacheInfo, dataStorage);
                        DownloadUtils.putAllToSparse(chunkInfo, pushMapStorage);
                        callback.onComplete();
                        DownloadServiceConnection.this.notifyChunkChanged(null);
                    }
                });
                try {
                    // Waits at most 5000 ms for ServiceBindTask. If the latch is still held by
                    // then, expired becomes true; an interrupt leaves it false.
                    if (!DownloadServiceConnection.this.bindLatch.await(5000, TimeUnit.MILLISECONDS)) {
                        expired = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // On timeout, cancels the bind task, interrupting it if it is running.
                if (expired && DownloadServiceConnection.this.bindFuture != null) {
                    DownloadServiceConnection.this.bindFuture.cancel(true);
                }
                // Asks the service to clearAll; the data is expected back through the callback
                // registered above. If still unbound, nothing happens.
                DownloadServiceConnection.this.syncCache();
                // On timeout, completes directly so the caller is not left waiting for a service
                // that never bound.
                if (expired && callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    @Override
    public void clearData() {
        try {
            if (this.service != null) {
                this.service.clearData();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<DownloadSegment> getDownloadChunks(int id) {
        try {
            if (this.service != null) {
                return this.service.getDownloadChunks(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo updateCurBytes(int id, long curBytes) {
        try {
            if (this.service != null) {
                return this.service.updateCurBytes(id, curBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadPaused(int id, long curBytes) {
        try {
            if (this.service != null) {
                return this.service.onDownloadPaused(id, curBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadError(int id, long curBytes) {
        try {
            if (this.service != null) {
                return this.service.onDownloadError(id, curBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadCompleted(int id, long curBytes) {
        try {
            if (this.service != null) {
                return this.service.onDownloadCompleted(id, curBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getDownloadInfosByUrl(String url) {
        try {
            if (this.service != null) {
                return this.service.getDownloadInfosByUrl(url);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String mimeType) {
        try {
            if (this.service != null) {
                return this.service.getFailedDownloadInfos(mimeType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getSuccessfulDownloadInfos(String mimeType) {
        try {
            if (this.service != null) {
                return this.service.getSuccessfulDownloadInfos(mimeType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        try {
            if (this.service != null) {
                return this.service.getAllDownloadInfos();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloadInfos(String mimeType) {
        try {
            if (this.service != null) {
                return this.service.getUnfinishedDownloadInfos(mimeType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadPrepare(int id) {
        try {
            if (this.service != null) {
                return this.service.onDownloadPrepare(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadStarted(int id) {
        try {
            if (this.service != null) {
                return this.service.onDownloadStarted(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadInterrupted(int id) {
        try {
            if (this.service != null) {
                return this.service.onDownloadInterrupted(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadRetry(int id) {
        try {
            if (this.service != null) {
                return this.service.onDownloadRetry(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports false while unbound, the same value as a remote answer of not initialised.
     */
    @Override
    public boolean ensureInit() {
        try {
            if (this.service != null) {
                return this.service.ensureInit();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean removeDownloadInfo(int id) {
        try {
            if (this.service != null) {
                return this.service.removeDownloadInfo(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isCacheReady() {
        try {
            if (this.service != null) {
                return this.service.isCacheReady();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean removeDownloadTaskData(int id) {
        try {
            if (this.service != null) {
                return this.service.removeDownloadTaskData(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public DownloadInfo updateTotalInfo(int id, long totalBytes, String etag, String name) {
        try {
            if (this.service != null) {
                return this.service.updateTotalInfo(id, totalBytes, etag, name);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no effect through this connection; nothing is forwarded to the service.
     */
    @Override
    public void removeChunkInfos(int id) {
    }

    /**
     * Registers the callback with the service if bound, or otherwise stores it for
     * ServiceBindTask. Passing null while unbound clears any queued callback.
     */
    public void notifyChunkChanged(IMapCallback callback) {
        synchronized (this) {
            if (this.service != null) {
                try {
                    this.service.registerCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                this.pendingCallback = callback;
            }
        }
    }

    @Override
    public void removeAllDownloadChunks(int id) {
        try {
            if (this.service != null) {
                this.service.removeAllDownloadChunks(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards as clearAll on the service; init relies on this call to make the service send its
     * data to the registered callback.
     */
    public void syncCache() {
        try {
            if (this.service != null) {
                this.service.clearAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * These chunk-info methods are not backed by the service here: they always return false or
     * null.
     */
    @Override
    public boolean saveChunkInfos(int cacheKey, Map<Long, ChunkInfo> map) {
        return false;
    }

    @Override
    public Map<Long, ChunkInfo> getChunkInfoMap(int key) {
        return null;
    }

    public ArrayList<ChunkInfo> getChunkInfos(int key) {
        return null;
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo info) {
        try {
            if (this.service != null) {
                return this.service.saveDownloadInfo(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder binder) {
        connected = true;
        this.mainHandler.removeCallbacks(this.reconnectTask);
        try {
            // If wrapping throws, service keeps its previous value. ServiceBindTask still runs and
            // still releases the latch.
            this.service = IDownloadService.Stub.asInterface(binder);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Stored so that init can cancel the task if the latch is not released within five
        // seconds.
        this.bindFuture = DownloadConfig.getIoExecutor().submit(new ServiceBindTask(binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clears the connection state but posts nothing; recovery is driven by the death recipient
        // linked in ServiceBindTask.
        this.service = null;
        connected = false;
    }

    /**
     * Binding starts at construction, so ServiceConnection callbacks can arrive before
     * setConnectionLostListener is called.
     */
    public DownloadServiceConnection() {
        SqlDownloadCacheService.bindAndStart(DownloadConfig.getAppContext(), this);
    }

    /**
     * Until this is called, every lost-connection notice is skipped by the null checks.
     */
    public void setConnectionLostListener(DownloadConfig.CacheServiceHolder.ConnectionLostListener listener) {
        this.connectionLostListener = listener;
    }

    // XOR-decodes the characters [start, end) of the encoded table with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
