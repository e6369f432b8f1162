package com.ss.android.socialbase.downloader.model;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.depend.DiskSpaceHandler;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadStatusHandler;
import com.ss.android.socialbase.downloader.depend.ForbiddenHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadInterceptor;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.ChunkAdjustCalculator;
import com.ss.android.socialbase.downloader.downloader.ChunkStrategy;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.RetryDelayCalculator;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One download as its caller asks for it: the options (kept in a DownloadInfo.Builder, so
 * getDownloadInfo is the info they fill), the listeners per DownloadEventType keyed by their
 * hashCode, and the task's own handlers and depends, which win over the registry's defaults.
 */
public class DownloadTask {
    private final DownloadInfo.Builder infoBuilder;
    private DownloadInfo downloadInfo;
    /**
     * One SparseArray per event type, created on first use by getDownloadListeners and never
     * removed. Each array is also the lock for its own entries.
     */
    private final Map<DownloadEventType, SparseArray<IDownloadListener>> listeners =
            new EnumMap<>(DownloadEventType.class);
    /**
     * Only replaced as a whole, through setDownloadCompleteHandlers.
     */
    private final List<DownloadCompleteHandler> downloadCompleteHandlers = new ArrayList<>();
    private DownloadDepend depend;
    private DownloadNotificationEventListener notificationEventListener;
    private DownloadFileInfo notificationClickCallback;
    private IDownloadFileUriProvider fileUriProvider;
    private DiskSpaceHandler diskSpaceHandler;
    private DownloadStatusHandler monitorDepend;
    private ChunkStrategy chunkStrategy;
    private ChunkAdjustCalculator chunkAdjustCalculator;
    private RetryDelayCalculator retryDelayTimeCalculator;
    private boolean needDelayForCacheSync;
    /**
     * Stays 0 until autoCalAndGetHashCodeForSameTask is called.
     */
    private int hashCodeForSameTask;
    /**
     * Null until downloadSetting(..) is called.
     */
    private JSONObject downloadSetting;

    /** A new download; Downloader.with(context) hands it out, url(..) names what it fetches. */
    public DownloadTask() {
        this.infoBuilder = new DownloadInfo.Builder(null);
        // The info is built once, here. downloadInfo is assigned only in the constructors, so
        // getDownloadInfo answers this object, or the one given to the second constructor, never a
        // later build.
        this.downloadInfo = infoBuilder.build();
    }

    /** The task of a download already known (restored from the store). */
    public DownloadTask(DownloadInfo downloadInfo) {
        // this() runs first so the builder and the info it built exist. The given info then
        // replaces the built one as the task's info.
        this();
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public int getDownloadId() {
        // 0 stands for "no id" when there is no info.
        return downloadInfo == null ? 0 : downloadInfo.getId();
    }

    /** Starts the download: its id is the registry's for url and save path; answers the id. */
    public int download() {
        // The info is null only when the second constructor was given null. No id is looked up and
        // nothing is started, and the answer is 0.
        if (downloadInfo == null) {
            return 0;
        }
        // The id is set before bindSettings and startTask, which both go by it. Any id the info
        // held before is overwritten, and each call to download() looks the id up again.
        downloadInfo.setId(DownloadConfig.findDownloadId(downloadInfo.getUrl(), downloadInfo.getSavePath()));
        // the task's own settings answer for its id from the first lookup on (before it is stored)
        DownloadSettings.bindSettings(downloadInfo.getId(), downloadSetting);
        // The router gets this task itself, so the listeners, handlers and depends set on it
        // travel with the download.
        DownloadRouter.getInstance().startTask(this);
        return downloadInfo.getId();
    }

    /** Hands this task's listeners to the running download of the same id. */
    public void addListenerToDownloadingSameTask() {
        // Walking every type also creates an empty array for each type that had no listeners yet.
        for (DownloadEventType type : DownloadEventType.values()) {
            SparseArray<IDownloadListener> array = getDownloadListeners(type);
            // The array is locked while it is walked by index, so a concurrent add or remove
            // cannot shift the entries mid-loop.
            synchronized (array) {
                for (int i = 0; i < array.size(); i++) {
                    DownloadRouter.getInstance().addListener(getDownloadId(), array.valueAt(i), type, downloadInfo.isAutoInstallWithoutNotification());
                }
            }
        }
    }

    /**
     * False when there is no info, as well as when the info says no.
     */
    public boolean canShowNotification() {
        return downloadInfo != null && downloadInfo.canShowNotification();
    }

    // ---- Listeners ----

    /** The listeners of one event type, keyed by the listeners' hashCode (never null). */
    public SparseArray<IDownloadListener> getDownloadListeners(DownloadEventType type) {
        // The map is locked because EnumMap is not thread-safe. Creating the array under that lock
        // gives each type exactly one array per task, so every caller that locks on the returned
        // array locks the same object.
        synchronized (listeners) {
            SparseArray<IDownloadListener> array = listeners.get(type);
            if (array == null) {
                array = new SparseArray<>();
                listeners.put(type, array);
            }
            return array;
        }
    }

    /** Keys the listener under key; a notification listener bound with autoInstallWithoutNotify marks the info. */
    public DownloadTask addDownloadListener(int key, IDownloadListener listener, DownloadEventType type, boolean autoInstallWithoutNotify) {
        // A null listener or type is ignored, and the chain still goes on.
        if (listener == null || type == null) {
            return this;
        }
        SparseArray<IDownloadListener> array = getDownloadListeners(type);
        synchronized (array) {
            // put replaces whatever listener already stood under key. Because mainThreadListener
            // and notificationListener key by hashCode, adding the same listener twice keeps one
            // entry.
            array.put(key, listener);
        }
        // The flag is only ever set here. removeDownloadListener never clears it.
        if (autoInstallWithoutNotify && type == DownloadEventType.NOTIFICATION && downloadInfo != null) {
            downloadInfo.setAutoInstallWithoutNotification(true);
        }
        return this;
    }

    /** Drops the listener under key (or, for key 0, wherever it stands; key 0 without one: all of the type). */
    public DownloadTask removeDownloadListener(int key, IDownloadListener listener, DownloadEventType type, boolean autoInstallWithoutNotify) {
        if (type == null) {
            return this;
        }
        SparseArray<IDownloadListener> array = getDownloadListeners(type);
        synchronized (array) {
            // Key 0 means "no key given". A nonzero key removes by key alone and ignores listener.
            if (key != 0) {
                array.remove(key);
            } else if (listener != null) {
                // SparseArray.indexOfValue compares by ==, so only this very listener object
                // matches, and only its first entry is removed.
                int index = array.indexOfValue(listener);
                if (index >= 0) {
                    array.removeAt(index);
                }
            } else {
                array.clear();
            }
        }
        return this;
    }

    /** Takes over the listeners that were parked on a pending task of the same download. */
    public DownloadTask copyListenerFromPendingTask(DownloadTask pendingTask) {
        // Copying from itself would only re-put every entry over itself.
        if (pendingTask == null || pendingTask == this) {
            return this;
        }
        for (DownloadEventType type : DownloadEventType.values()) {
            SparseArray<IDownloadListener> from = pendingTask.getDownloadListeners(type);
            // The source array is locked while its entries are read. addDownloadListener then
            // locks this task's array for each put.
            synchronized (from) {
                for (int i = 0; i < from.size(); i++) {
                    // Keys are carried over as they are, so a listener already here under the same
                    // key is replaced rather than doubled. Passing false leaves the info's
                    // auto-install flag untouched by the copy.
                    addDownloadListener(from.keyAt(i), from.valueAt(i), type, false);
                }
            }
        }
        return this;
    }

    public DownloadTask mainThreadListener(IDownloadListener listener) {
        // A null listener gets key 0, but addDownloadListener drops it anyway.
        return addDownloadListener(listener == null ? 0 : listener.hashCode(), listener, DownloadEventType.MAIN, false);
    }

    public DownloadTask notificationListener(IDownloadListener listener) {
        return addDownloadListener(listener == null ? 0 : listener.hashCode(), listener, DownloadEventType.NOTIFICATION, false);
    }

    // ---- Same-task grouping (a task of an id that is already running) ----

    public int getHashCodeForSameTask() {
        return hashCodeForSameTask;
    }

    /** No caller asks for a computed code: a task joins its id's group only with one given. */
    public boolean isAutoSetHashCodeForSameTask() {
        // Always false. Nothing here computes a code unless autoCalAndGetHashCodeForSameTask is
        // called directly.
        return false;
    }

    /** This task object's own code, so each caller's task is one member of its id's group. */
    public int autoCalAndGetHashCodeForSameTask() {
        // identityHashCode ignores any hashCode override, so two tasks for the same id usually get
        // different codes. The code is kept in the field, so getHashCodeForSameTask answers it
        // afterwards.
        hashCodeForSameTask = System.identityHashCode(this);
        return hashCodeForSameTask;
    }

    public boolean isNeedDelayForCacheSync() {
        return needDelayForCacheSync;
    }

    public DownloadTask setNeedDelayForCacheSync(boolean needDelayForCacheSync) {
        this.needDelayForCacheSync = needDelayForCacheSync;
        return this;
    }

    // ---- Handlers and depends ----

    public DownloadTask depend(DownloadDepend depend) {
        this.depend = depend;
        return this;
    }

    public DownloadDepend getDepend() {
        return depend;
    }

    public DownloadTask notificationEventListener(DownloadNotificationEventListener listener) {
        this.notificationEventListener = listener;
        return this;
    }

    public DownloadTask setNotificationEventListener(DownloadNotificationEventListener listener) {
        // Same as notificationEventListener(..).
        return notificationEventListener(listener);
    }

    public DownloadNotificationEventListener getNotificationEventListener() {
        return notificationEventListener;
    }

    public DownloadTask notificationClickCallback(DownloadFileInfo callback) {
        this.notificationClickCallback = callback;
        return this;
    }

    public DownloadFileInfo getNotificationClickCallback() {
        return notificationClickCallback;
    }

    public DownloadTask fileUriProvider(IDownloadFileUriProvider provider) {
        this.fileUriProvider = provider;
        return this;
    }

    public IDownloadFileUriProvider getFileUriProvider() {
        return fileUriProvider;
    }

    public DownloadTask diskSpaceHandler(DiskSpaceHandler handler) {
        this.diskSpaceHandler = handler;
        return this;
    }

    public DiskSpaceHandler getDiskSpaceHandler() {
        return diskSpaceHandler;
    }

    public DownloadTask monitorDepend(DownloadStatusHandler monitorDepend) {
        this.monitorDepend = monitorDepend;
        return this;
    }

    public DownloadStatusHandler getMonitorDepend() {
        return monitorDepend;
    }

    public DownloadTask chunkStategy(ChunkStrategy chunkStrategy) {
        this.chunkStrategy = chunkStrategy;
        return this;
    }

    public ChunkStrategy getChunkStrategy() {
        return chunkStrategy;
    }

    public DownloadTask chunkAdjustCalculator(ChunkAdjustCalculator calculator) {
        this.chunkAdjustCalculator = calculator;
        return this;
    }

    public ChunkAdjustCalculator getChunkAdjustCalculator() {
        return chunkAdjustCalculator;
    }

    public DownloadTask retryDelayTimeCalculator(RetryDelayCalculator calculator) {
        this.retryDelayTimeCalculator = calculator;
        return this;
    }

    public RetryDelayCalculator getRetryDelayTimeCalculator() {
        return retryDelayTimeCalculator;
    }

    public DownloadTask setDownloadCompleteHandlers(List<DownloadCompleteHandler> handlers) {
        // The list is replaced under its own lock, and the handlers are copied into it, so later
        // changes to the caller's list do not reach this task. A null list leaves it empty.
        synchronized (downloadCompleteHandlers) {
            downloadCompleteHandlers.clear();
            if (handlers != null) {
                downloadCompleteHandlers.addAll(handlers);
            }
        }
        return this;
    }

    public List<DownloadCompleteHandler> getDownloadCompleteHandlers() {
        // This is the live list the setter writes under its lock. Iterate it under the same lock.
        return downloadCompleteHandlers;
    }

    /** Nothing in this program gives a task a forbidden-url handler or an interceptor. */
    public ForbiddenHandler getForbiddenHandler() {
        return null;
    }

    public IDownloadInterceptor getInterceptor() {
        return null;
    }

    // ---- The download's options (written to its DownloadInfo) ----

    public DownloadTask url(String url) {
        infoBuilder.url(url);
        return this;
    }

    public DownloadTask backUpUrls(List<String> backUpUrls) {
        infoBuilder.backUpUrls(backUpUrls);
        return this;
    }

    public DownloadTask name(String name) {
        infoBuilder.name(name);
        return this;
    }

    public DownloadTask title(String title) {
        infoBuilder.title(title);
        return this;
    }

    public DownloadTask savePath(String savePath) {
        infoBuilder.savePath(savePath);
        return this;
    }

    public DownloadTask onlyWifi(boolean onlyWifi) {
        infoBuilder.onlyWifi(onlyWifi);
        return this;
    }

    public DownloadTask extraHeaders(List<HttpHeader> extraHeaders) {
        infoBuilder.extraHeaders(extraHeaders);
        return this;
    }

    public DownloadTask retryCount(int retryCount) {
        infoBuilder.retryCount(retryCount);
        return this;
    }

    public DownloadTask backUpUrlRetryCount(int backUpUrlRetryCount) {
        infoBuilder.backUpUrlRetryCount(backUpUrlRetryCount);
        return this;
    }

    public DownloadTask showNotification(boolean showNotification) {
        infoBuilder.showNotification(showNotification);
        return this;
    }

    public DownloadTask extra(String extra) {
        infoBuilder.extra(extra);
        return this;
    }

    public DownloadTask mimeType(String mimeType) {
        infoBuilder.mimeType(mimeType);
        return this;
    }

    public DownloadTask minProgressTimeMsInterval(int interval) {
        infoBuilder.minProgressTimeMsInterval(interval);
        return this;
    }

    public DownloadTask maxProgressCount(int maxProgressCount) {
        infoBuilder.maxProgressCount(maxProgressCount);
        return this;
    }

    public DownloadTask force(boolean force) {
        infoBuilder.force(force);
        return this;
    }

    public DownloadTask autoResumed(boolean autoResumed) {
        infoBuilder.autoResumed(autoResumed);
        return this;
    }

    public DownloadTask showNotificationForAutoResumed(boolean show) {
        infoBuilder.showNotificationForAutoResumed(show);
        return this;
    }

    public DownloadTask needHttpsToHttpRetry(boolean need) {
        infoBuilder.needHttpsToHttpRetry(need);
        return this;
    }

    public DownloadTask packageName(String packageName) {
        infoBuilder.packageName(packageName);
        return this;
    }

    public DownloadTask md5(String md5) {
        infoBuilder.md5(md5);
        return this;
    }

    public DownloadTask expectFileLength(long expectFileLength) {
        infoBuilder.expectFileLength(expectFileLength);
        return this;
    }

    public DownloadTask needRetryDelay(boolean need) {
        infoBuilder.needRetryDelay(need);
        return this;
    }

    public DownloadTask retryDelayTimeArray(String retryDelayTimeArray) {
        infoBuilder.retryDelayTimeArray(retryDelayTimeArray);
        return this;
    }

    public DownloadTask needDefaultHttpServiceBackUp(boolean need) {
        infoBuilder.needDefaultHttpServiceBackUp(need);
        return this;
    }

    public DownloadTask needReuseFirstConnection(boolean need) {
        infoBuilder.needReuseFirstConnection(need);
        return this;
    }

    public DownloadTask needReuseChunkRunnable(boolean need) {
        infoBuilder.needReuseChunkRunnable(need);
        return this;
    }

    public DownloadTask needIndependentProcess(boolean need) {
        infoBuilder.needIndependentProcess(need);
        return this;
    }

    public DownloadTask enqueueType(EnqueueType enqueueType) {
        infoBuilder.enqueueType(enqueueType);
        return this;
    }

    public DownloadTask headConnectionAvailable(boolean available) {
        infoBuilder.headConnectionAvailable(available);
        return this;
    }

    public DownloadTask needChunkDowngradeRetry(boolean need) {
        infoBuilder.needChunkDowngradeRetry(need);
        return this;
    }

    public DownloadTask downloadSetting(JSONObject downloadSetting) {
        // Kept here as well as in the builder, because download() binds this object to the id it
        // looks up. Without a call to this method, download() binds null.
        this.downloadSetting = downloadSetting;
        infoBuilder.downloadSetting(downloadSetting);
        return this;
    }

    public DownloadTask iconUrl(String iconUrl) {
        infoBuilder.iconUrl(iconUrl);
        return this;
    }

    public DownloadTask needSDKMonitor(boolean need) {
        infoBuilder.needSDKMonitor(need);
        return this;
    }

    public DownloadTask monitorScene(String monitorScene) {
        infoBuilder.monitorScene(monitorScene);
        return this;
    }

    public DownloadTask extraMonitorStatus(int[] extraMonitorStatus) {
        infoBuilder.extraMonitorStatus(extraMonitorStatus);
        return this;
    }

    public DownloadTask executorGroup(int executorGroup) {
        infoBuilder.executorGroup(executorGroup);
        return this;
    }

    public DownloadTask throttleNetSpeed(long throttleNetSpeed) {
        infoBuilder.throttleNetSpeed(throttleNetSpeed);
        return this;
    }

    /** DownloadInfo keeps no such option (nothing reads it): the call only keeps the chain. */
    public DownloadTask distinctDirectory(boolean distinctDirectory) {
        return this;
    }

    public DownloadTask setAutoInstall(boolean autoInstall) {
        infoBuilder.autoInstall(autoInstall);
        return this;
    }
}
