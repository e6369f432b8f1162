package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.IDownloadLaunchHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadSettingsProvider;
import com.ss.android.socialbase.downloader.monitor.IDownloadMonitorListener;
import com.ss.android.socialbase.downloader.network.IDownloadDns;
import com.ss.android.socialbase.downloader.network.IDownloadHeadHttpService;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The engine's configuration as its caller makes it: Downloader.init(new DownloaderBuilder(context)
 * .httpService(..)...) hands it to DownloadConfig, which takes every option set here and gives the
 * others their defaults. Unset options are null, 0 or false.
 */
public class DownloaderBuilder {
    private Context context;
    private DownloadBinderSource downloadCache;
    private IDownloadIdGenerator idGenerator;
    private ChunkStrategy chunkCntCalculator;
    private ChunkAdjustCalculator chunkAdjustCalculator;
    private DownloadFileInfo notificationClickCallback;
    private int maxDownloadPoolSize;
    private IDownloadHttpService httpService;
    private IDownloadHeadHttpService headHttpService;
    private IDownloadLaunchHandler downloadLaunchHandler;
    private ExecutorService cpuThreadExecutor;
    private ExecutorService ioThreadExecutor;
    private ExecutorService mixDefaultDownloadExecutor;
    private ExecutorService mixFrequentDownloadExecutor;
    private ExecutorService mixApkDownloadExecutor;
    private ExecutorService dbThreadExecutor;
    private ExecutorService chunkThreadExecutor;
    private ExecutorService okHttpDispatcherExecutor;
    private IDownloadMonitorConfig monitorConfig;
    private int writeBufferSize;
    private boolean downloadInMultiProcess;
    private int downloadExpSwitch;
    private IDownloadSettingsProvider downloadSetting;
    private IDownloadDns downloadDns;
    private DownloadNetworkDepend ttNetHandler;
    private IDownloadMonitorListener downloadMonitorListener;
    private boolean autoRefreshUnSuccessTask;
    /**
     * Final, so the list that addDownloadCompleteHandler locks on is always this one object.
     */
    private final List<DownloadCompleteHandler> downloadCompleteHandlers = new ArrayList<>();

    /**
     * The context is the only value taken up front and has no setter. Every other option starts
     * unset.
     */
    public DownloaderBuilder(Context context) {
        this.context = context;
    }

    /** Builds the facade; its constructor applies this builder to the registry. */
    public Downloader build() {
        // Every call constructs a new Downloader. Nothing stops build from being called twice on
        // one builder.
        return new Downloader(this);
    }

    /**
     * Null is skipped, and so is a handler already in the list (by equals), so each handler is
     * held at most once. The check and the add happen under one lock, so two threads adding the
     * same handler still store it once. Returns this either way.
     */
    public DownloaderBuilder addDownloadCompleteHandler(DownloadCompleteHandler handler) {
        synchronized (downloadCompleteHandlers) {
            if (handler != null && !downloadCompleteHandlers.contains(handler)) {
                downloadCompleteHandlers.add(handler);
            }
        }
        return this;
    }

    /**
     * Returns the live list, not a copy. Later adds show through it, and a caller iterating it
     * while another thread adds has to hold the same lock that addDownloadCompleteHandler takes.
     */
    public List<DownloadCompleteHandler> getDownloadCompleteHandlers() {
        return downloadCompleteHandlers;
    }

    public Context getContext() {
        return context;
    }

    /**
     * No setter checks its value. A later call replaces an earlier one, and null puts the option
     * back to unset.
     */
    public DownloaderBuilder downloadCache(DownloadBinderSource downloadCache) {
        this.downloadCache = downloadCache;
        return this;
    }

    public DownloadBinderSource getDownloadCache() {
        return downloadCache;
    }

    public DownloaderBuilder idGenerator(IDownloadIdGenerator idGenerator) {
        this.idGenerator = idGenerator;
        return this;
    }

    public IDownloadIdGenerator getIdGenerator() {
        return idGenerator;
    }

    public DownloaderBuilder chunkCntCalculator(ChunkStrategy chunkCntCalculator) {
        this.chunkCntCalculator = chunkCntCalculator;
        return this;
    }

    public ChunkStrategy getChunkCntCalculator() {
        return chunkCntCalculator;
    }

    public DownloaderBuilder chunkAdjustCalculator(ChunkAdjustCalculator chunkAdjustCalculator) {
        this.chunkAdjustCalculator = chunkAdjustCalculator;
        return this;
    }

    public ChunkAdjustCalculator getChunkAdjustCalculator() {
        return chunkAdjustCalculator;
    }

    public DownloaderBuilder notificationClickCallback(DownloadFileInfo notificationClickCallback) {
        this.notificationClickCallback = notificationClickCallback;
        return this;
    }

    public DownloadFileInfo getNotificationClickCallback() {
        return notificationClickCallback;
    }

    /**
     * Stored as given. 0, the unset value, and negatives are not rejected here.
     */
    public DownloaderBuilder maxDownloadPoolSize(int maxDownloadPoolSize) {
        this.maxDownloadPoolSize = maxDownloadPoolSize;
        return this;
    }

    public int getMaxDownloadPoolSize() {
        return maxDownloadPoolSize;
    }

    public DownloaderBuilder httpService(IDownloadHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public IDownloadHttpService getHttpService() {
        return httpService;
    }

    public DownloaderBuilder headHttpService(IDownloadHeadHttpService headHttpService) {
        this.headHttpService = headHttpService;
        return this;
    }

    public IDownloadHeadHttpService getHeadHttpService() {
        return headHttpService;
    }

    public DownloaderBuilder downloadLaunchHandler(IDownloadLaunchHandler downloadLaunchHandler) {
        this.downloadLaunchHandler = downloadLaunchHandler;
        return this;
    }

    public IDownloadLaunchHandler getDownloadLaunchHandler() {
        return downloadLaunchHandler;
    }

    /**
     * Getter names do not always follow the setter. This one is read back as getCPUThreadExecutor,
     * and the io, db and ttNet options likewise use capitals in their getters.
     */
    public DownloaderBuilder cpuThreadExecutor(ExecutorService cpuThreadExecutor) {
        this.cpuThreadExecutor = cpuThreadExecutor;
        return this;
    }

    public ExecutorService getCPUThreadExecutor() {
        return cpuThreadExecutor;
    }

    public DownloaderBuilder ioThreadExecutor(ExecutorService ioThreadExecutor) {
        this.ioThreadExecutor = ioThreadExecutor;
        return this;
    }

    public ExecutorService getIOThreadExecutor() {
        return ioThreadExecutor;
    }

    public DownloaderBuilder mixDefaultDownloadExecutor(ExecutorService mixDefaultDownloadExecutor) {
        this.mixDefaultDownloadExecutor = mixDefaultDownloadExecutor;
        return this;
    }

    public ExecutorService getMixDefaultDownloadExecutor() {
        return mixDefaultDownloadExecutor;
    }

    public DownloaderBuilder mixFrequentDownloadExecutor(ExecutorService mixFrequentDownloadExecutor) {
        this.mixFrequentDownloadExecutor = mixFrequentDownloadExecutor;
        return this;
    }

    public ExecutorService getMixFrequentDownloadExecutor() {
        return mixFrequentDownloadExecutor;
    }

    public DownloaderBuilder mixApkDownloadExecutor(ExecutorService mixApkDownloadExecutor) {
        this.mixApkDownloadExecutor = mixApkDownloadExecutor;
        return this;
    }

    public ExecutorService getMixApkDownloadExecutor() {
        return mixApkDownloadExecutor;
    }

    public DownloaderBuilder dbThreadExecutor(ExecutorService dbThreadExecutor) {
        this.dbThreadExecutor = dbThreadExecutor;
        return this;
    }

    public ExecutorService getDBThreadExecutor() {
        return dbThreadExecutor;
    }

    public DownloaderBuilder chunkThreadExecutor(ExecutorService chunkThreadExecutor) {
        this.chunkThreadExecutor = chunkThreadExecutor;
        return this;
    }

    public ExecutorService getChunkThreadExecutor() {
        return chunkThreadExecutor;
    }

    public DownloaderBuilder okHttpDispatcherExecutor(ExecutorService okHttpDispatcherExecutor) {
        this.okHttpDispatcherExecutor = okHttpDispatcherExecutor;
        return this;
    }

    public ExecutorService getOkHttpDispatcherExecutor() {
        return okHttpDispatcherExecutor;
    }

    public DownloaderBuilder monitorConfig(IDownloadMonitorConfig monitorConfig) {
        this.monitorConfig = monitorConfig;
        return this;
    }

    public IDownloadMonitorConfig getMonitorConfig() {
        return monitorConfig;
    }

    /**
     * Stored as given with no range check. 0 means unset.
     */
    public DownloaderBuilder writeBufferSize(int writeBufferSize) {
        this.writeBufferSize = writeBufferSize;
        return this;
    }

    public int getWriteBufferSize() {
        return writeBufferSize;
    }

    /**
     * False is both the unset value and an explicit false, and the builder does not tell them
     * apart.
     */
    public DownloaderBuilder downloadInMultiProcess(boolean downloadInMultiProcess) {
        this.downloadInMultiProcess = downloadInMultiProcess;
        return this;
    }

    public boolean isDownloadInMultiProcess() {
        return downloadInMultiProcess;
    }

    public DownloaderBuilder downloadExpSwitch(int downloadExpSwitch) {
        this.downloadExpSwitch = downloadExpSwitch;
        return this;
    }

    public int getDownloadExpSwitch() {
        return downloadExpSwitch;
    }

    public DownloaderBuilder downloadSetting(IDownloadSettingsProvider downloadSetting) {
        this.downloadSetting = downloadSetting;
        return this;
    }

    public IDownloadSettingsProvider getDownloadSetting() {
        return downloadSetting;
    }

    public DownloaderBuilder downloadDns(IDownloadDns downloadDns) {
        this.downloadDns = downloadDns;
        return this;
    }

    public IDownloadDns getDownloadDns() {
        return downloadDns;
    }

    public DownloaderBuilder ttNetHandler(DownloadNetworkDepend ttNetHandler) {
        this.ttNetHandler = ttNetHandler;
        return this;
    }

    public DownloadNetworkDepend getTTNetHandler() {
        return ttNetHandler;
    }

    public DownloaderBuilder downloadMonitorListener(IDownloadMonitorListener downloadMonitorListener) {
        this.downloadMonitorListener = downloadMonitorListener;
        return this;
    }

    public IDownloadMonitorListener getDownloadMonitorListener() {
        return downloadMonitorListener;
    }

    /**
     * Setter and getter share the name needAutoRefreshUnSuccessTask and differ only by the boolean
     * argument. The field is autoRefreshUnSuccessTask.
     */
    public DownloaderBuilder needAutoRefreshUnSuccessTask(boolean autoRefreshUnSuccessTask) {
        this.autoRefreshUnSuccessTask = autoRefreshUnSuccessTask;
        return this;
    }

    public boolean needAutoRefreshUnSuccessTask() {
        return autoRefreshUnSuccessTask;
    }
}
