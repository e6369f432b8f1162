/*
 * Holds the options for one download task as a mutable builder. The constructor takes a context
 * and a URL. Most fluent setters assign one field and return this, so calls can be chained before
 * a starter reads the values back through the getters. Several setters write fields under other
 * names: name sets the path that getFilePath returns, extra(String) sets the download key, iconUrl
 * sets extraInfo, and title sets appName while setTitle sets a separate title. The
 * complete-handler list is the one member guarded by a lock. No order of setter calls is required,
 * and a later call to the same setter overwrites the earlier value.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.socialbase.appdownloader.interfaces.DownloadMonitorSource;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.depend.DiskSpaceHandler;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadStatusHandler;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.ChunkAdjustCalculator;
import com.ss.android.socialbase.downloader.downloader.ChunkStrategy;
import com.ss.android.socialbase.downloader.downloader.RetryDelayCalculator;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTaskConfig {

    /**
     * Read only by decodeString; the mimeType default reads all 39 entries (indices 0 to 38), so
     * changing any entry or their order changes that default.
     */
    private static short[] encodedChars = {4832, 4849, 4849, 4845, 4840, 4834, 4832, 4853, 4840, 4846, 4847, 4782,
            4855, 4847, 4837, 4783, 4832, 4847, 4837, 4851, 4846, 4840, 4837, 4783, 4849, 4832, 4834, 4842, 4832, 4838,
            4836, 4780, 4832, 4851, 4834, 4841, 4840, 4855, 4836};

    private boolean externalSource;

    private int threadCount;

    private boolean debugger;

    private String extraInfo;

    private boolean forceNewDownload;

    private boolean keepNotifyBeforeInstall;

    private boolean enableIndependentProcess;

    private int priority;

    private DownloadStatusHandler downloadInterceptAction;

    private DownloadDepend retryPolicy;

    private DownloadMonitorSource notificationParams;

    private IDownloadFileUriProvider uriProvider;

    private DiskSpaceHandler downloadCallback;

    private boolean showInstallConfirm;

    private DownloadFileInfo downloadMonitor;

    private boolean fileTransferred;

    private JSONObject extra;

    private String title;

    private int maxConnections;

    private long totalLength;

    private Activity activity;

    private int taskType;

    private boolean enableSpeedRealtime;

    private String versionTag;

    private int[] segmentIds;

    private List<String> backupUrls;

    private String appName;

    private String savePath;

    private String targetDir;

    private List<HttpHeader> headers;

    private IDownloadListener downloadListener;

    private IDownloadListener downloadCompleteListener;

    private String downloadKey;

    private boolean preview;

    private ChunkAdjustCalculator chunkAdjustCalculator;

    private ChunkStrategy chunkStrategy;

    private RetryDelayCalculator retryDelayTimeCalculator;

    private DownloadNotifyTask notificationBuilder;

    private boolean skipVerify;

    private boolean silent;

    private String downloadSource;

    private String referer;

    private long fileSize;

    /**
     * The defaults from here on hold for any option whose setter is never called: notification
     * shown, not forced, auto install, not foreground, five retries, mobile data allowed, no
     * enqueue type, 150 ms between progress updates and auto start.
     */
    private boolean showNotification = true;

    private boolean forceDownload = false;

    private boolean autoInstall = true;

    private boolean foreground = false;

    /**
     * Each new instance recomputes this default through decodeString; the static table is filled
     * during class initialization, before any instance field initializer runs.
     */
    private String mimeType = decodeString(0, 39, 4737);

    private int retryCount = 5;

    private boolean mobileAllowed = true;

    private EnqueueType enqueueType = EnqueueType.ENQUEUE_NONE;

    private int minProgressTimeMs = 150;

    private boolean autoStart = true;

    /**
     * Starts as an empty list, not null, so getDownloadCompleteHandlers never returns null and the
     * list doubles as the lock in addDownloadInterceptor.
     */
    private List<DownloadCompleteHandler> downloadInterceptors = new ArrayList<>();

    private boolean enableProgressBar = true;

    private boolean showRetryAlert = true;

    /**
     * Set once in the constructor from getApplicationContext, so the config holds the application
     * context and not an Activity passed as the context.
     */
    private Context appContext;

    /**
     * The download address from the constructor, returned unchanged by getUrl.
     */
    private String url;

    /** The status the ad layer resolved before the start (-1: none); 0 reuses a redirected save path. */
    private int progress = -1;

    /*
     * The task options below have no field of their own above; each is set fluently under the
     * name its callers use and read by AppDownloadManager.startDownload for the same option.
     */
    private String packageName;

    private String md5;

    private boolean onlyWifi;

    private int backUpUrlRetryCount;

    /**
     * Stays 100 unless maxProgressCount is called.
     */
    private int maxProgressCount = 100;

    private boolean autoResumed;

    private boolean needHttpsToHttpRetry;

    private boolean needRetryDelay;

    private String retryDelayTimeArray;

    private boolean needDefaultHttpServiceBackUp;

    private boolean needReuseFirstConnection;

    private boolean needReuseChunkRunnable;

    private boolean headConnectionAvailable;

    private boolean needChunkDowngradeRetry;

    private String monitorScene;

    /**
     * Null until extraMonitorStatus is called with a non-null array, and set back to null by a
     * call with null.
     */
    private int[] extraMonitorStatus;

    private boolean distinctDirectory;

    private boolean needSDKMonitor;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public DownloadTaskConfig packageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public DownloadTaskConfig md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public String getMd5() {
        return md5;
    }

    public DownloadTaskConfig onlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
        return this;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public DownloadTaskConfig backUpUrlRetryCount(int backUpUrlRetryCount) {
        this.backUpUrlRetryCount = backUpUrlRetryCount;
        return this;
    }

    public int getBackUpUrlRetryCount() {
        return backUpUrlRetryCount;
    }

    public DownloadTaskConfig maxProgressCount(int maxProgressCount) {
        this.maxProgressCount = maxProgressCount;
        return this;
    }

    public int getMaxProgressCount() {
        return maxProgressCount;
    }

    /**
     * Stores into autoResumed, which isAutoResumed reads back; the setter and getter names differ.
     */
    public DownloadTaskConfig backDownload(boolean autoResumed) {
        this.autoResumed = autoResumed;
        return this;
    }

    public boolean isAutoResumed() {
        return autoResumed;
    }

    public DownloadTaskConfig needHttpsToHttpRetry(boolean needHttpsToHttpRetry) {
        this.needHttpsToHttpRetry = needHttpsToHttpRetry;
        return this;
    }

    public boolean isNeedHttpsToHttpRetry() {
        return needHttpsToHttpRetry;
    }

    public DownloadTaskConfig needRetryDelay(boolean needRetryDelay) {
        this.needRetryDelay = needRetryDelay;
        return this;
    }

    public boolean isNeedRetryDelay() {
        return needRetryDelay;
    }

    public DownloadTaskConfig retryDelayTimeArray(String retryDelayTimeArray) {
        this.retryDelayTimeArray = retryDelayTimeArray;
        return this;
    }

    public String getRetryDelayTimeArray() {
        return retryDelayTimeArray;
    }

    public DownloadTaskConfig needDefaultHttpServiceBackUp(boolean needDefaultHttpServiceBackUp) {
        this.needDefaultHttpServiceBackUp = needDefaultHttpServiceBackUp;
        return this;
    }

    public boolean isNeedDefaultHttpServiceBackUp() {
        return needDefaultHttpServiceBackUp;
    }

    public DownloadTaskConfig needReuseFirstConnection(boolean needReuseFirstConnection) {
        this.needReuseFirstConnection = needReuseFirstConnection;
        return this;
    }

    public boolean isNeedReuseFirstConnection() {
        return needReuseFirstConnection;
    }

    public DownloadTaskConfig needReuseChunkRunnable(boolean needReuseChunkRunnable) {
        this.needReuseChunkRunnable = needReuseChunkRunnable;
        return this;
    }

    public boolean isNeedReuseChunkRunnable() {
        return needReuseChunkRunnable;
    }

    public DownloadTaskConfig headConnectionAvailable(boolean headConnectionAvailable) {
        this.headConnectionAvailable = headConnectionAvailable;
        return this;
    }

    public boolean isHeadConnectionAvailable() {
        return headConnectionAvailable;
    }

    public DownloadTaskConfig needChunkDowngradeRetry(boolean needChunkDowngradeRetry) {
        this.needChunkDowngradeRetry = needChunkDowngradeRetry;
        return this;
    }

    public boolean isNeedChunkDowngradeRetry() {
        return needChunkDowngradeRetry;
    }

    public DownloadTaskConfig monitorScene(String monitorScene) {
        this.monitorScene = monitorScene;
        return this;
    }

    public String getMonitorScene() {
        return monitorScene;
    }

    /** The statuses the monitor reports besides its own, given as a JSON array of ints. */
    public DownloadTaskConfig extraMonitorStatus(JSONArray statuses) {
        // A null argument leaves values null, so passing null clears any array stored earlier.
        int[] values = null;
        if (statuses != null) {
            values = new int[statuses.length()];
            for (int i = 0; i < values.length; i++) {
                // optInt yields 0 for an entry that is not numeric, so the array [1, "x", 3] is
                // stored as {1, 0, 3}.
                values[i] = statuses.optInt(i);
            }
        }
        this.extraMonitorStatus = values;
        return this;
    }

    public int[] getExtraMonitorStatus() {
        return extraMonitorStatus;
    }

    public DownloadTaskConfig distinctDirectory(boolean distinctDirectory) {
        this.distinctDirectory = distinctDirectory;
        return this;
    }

    public boolean isDistinctDirectory() {
        return distinctDirectory;
    }

    public boolean isNeedSDKMonitor() {
        return needSDKMonitor;
    }

    public DownloadTaskConfig autoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public DownloadTaskConfig setTargetDir(@NonNull String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public DownloadTaskConfig statusCallback(DiskSpaceHandler downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public RetryDelayCalculator getRetryDelayTimeCalculator() {
        return retryDelayTimeCalculator;
    }

    public DownloadNotifyTask getNotificationBuilder() {
        return notificationBuilder;
    }

    public DownloadTaskConfig(@NonNull Context context, @NonNull String url) {
        this.appContext = context.getApplicationContext();
        this.url = url;
    }

    public boolean isEnableSpeedRealtime() {
        return enableSpeedRealtime;
    }

    public boolean isForceNewDownload() {
        return forceNewDownload;
    }

    /**
     * Writes foreground, which isForeground reads; the default is false.
     */
    public DownloadTaskConfig setForegound(boolean foregound) {
        this.foreground = foregound;
        return this;
    }

    public List<DownloadCompleteHandler> getDownloadCompleteHandlers() {
        // Returns the live list and not a copy, so entries added through it skip the null and
        // duplicate checks and the lock in addDownloadInterceptor.
        return downloadInterceptors;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getPriority() {
        return priority;
    }

    public DownloadTaskConfig enqueueType(EnqueueType enqueueType) {
        this.enqueueType = enqueueType;
        return this;
    }

    public DownloadTaskConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DownloadTaskConfig addDownloadInterceptor(DownloadCompleteHandler interceptor) {
        // Locking on the list itself keeps two concurrent adders from both passing the contains
        // check and adding the same handler twice.
        synchronized (downloadInterceptors) {
            // Null is ignored, and a handler already present by equals is not added again: adding
            // A, B, A leaves [A, B].
            if (interceptor != null && !downloadInterceptors.contains(interceptor)) {
                downloadInterceptors.add(interceptor);
            }
        }
        return this;
    }

    public String getFilePath() {
        // Returns the path stored by name(), not by a setter named after the path.
        return savePath;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public DownloadTaskConfig listener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DownloadTaskConfig autoInstallWithoutNotification(boolean debugger) {
        // Stored in the field named debugger, which isAutoInstallWithoutNotification returns.
        this.debugger = debugger;
        return this;
    }

    public DownloadTaskConfig extra(String downloadKey) {
        // The string goes to downloadKey, which getDownloadKey returns; the JSON extra is set
        // separately by setExtra.
        this.downloadKey = downloadKey;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** The mime type, under the name the download starters read it. */
    public String getNotificationTitle() {
        return mimeType;
    }

    public DownloadTaskConfig mimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public boolean isFileTransferred() {
        return fileTransferred;
    }

    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public boolean isInstallDirect() {
        // Returns the flag set by setShowInstallConfirm, which starts false.
        return showInstallConfirm;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public IDownloadListener getDownloadCompleteListener() {
        return downloadCompleteListener;
    }

    public DownloadTaskConfig force(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public ChunkAdjustCalculator getChunkAdjustCalculator() {
        return chunkAdjustCalculator;
    }

    public DownloadTaskConfig showNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadTaskConfig setEnableSpeedRealtime(boolean enableSpeedRealtime) {
        this.enableSpeedRealtime = enableSpeedRealtime;
        return this;
    }

    public boolean isRetryEnabled() {
        // Returns showRetryAlert, which starts true.
        return showRetryAlert;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getReferer() {
        return referer;
    }

    public DownloadTaskConfig expectFileLength(long fileSize) {
        // Sets fileSize, which getFileSize returns; totalLength is a separate field and is not
        // touched here.
        this.fileSize = fileSize;
        return this;
    }

    public DownloadTaskConfig setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public DownloadTaskConfig fileUriProvider(IDownloadFileUriProvider uriProvider) {
        this.uriProvider = uriProvider;
        return this;
    }

    public DownloadTaskConfig setSkipVerify(boolean skipVerify) {
        this.skipVerify = skipVerify;
        return this;
    }

    public DownloadTaskConfig iconUrl(String extraInfo) {
        // The argument is stored as extraInfo and read back by getExtraInfo.
        this.extraInfo = extraInfo;
        return this;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public DownloadTaskConfig setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public boolean isMobileAllowed() {
        return mobileAllowed;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getMinProgressTimeMs() {
        return minProgressTimeMs;
    }

    public DownloadStatusHandler getSdkConfig() {
        // Returns the handler held in downloadInterceptAction.
        return downloadInterceptAction;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in getDownloadInfos.
     */
    public DownloadTaskConfig extraHeaders(List<HttpHeader> headers) {
        this.headers = headers;
        return this;
    }

    public boolean isForeground() {
        return foreground;
    }

    public DownloadTaskConfig title(String appName) {
        // Sets appName for getAppName; setTitle writes the separate title field.
        this.appName = appName;
        return this;
    }

    public EnqueueType getEnqueueType() {
        return enqueueType;
    }

    public DownloadTaskConfig setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
        return this;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public DownloadTaskConfig retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public boolean isSilent() {
        return silent;
    }

    public DownloadMonitorSource getNotificationParams() {
        return notificationParams;
    }

    public DownloadTaskConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public DownloadTaskConfig setEnableProgressBar(boolean enableProgressBar) {
        this.enableProgressBar = enableProgressBar;
        return this;
    }

    public IDownloadFileUriProvider getUriProvider() {
        return uriProvider;
    }

    public boolean isEnableProgressBar() {
        return enableProgressBar;
    }

    public boolean isAutoInstallWithoutNotification() {
        return debugger;
    }

    public DownloadTaskConfig name(String savePath) {
        // Sets savePath, which getFilePath returns.
        this.savePath = savePath;
        return this;
    }

    public boolean isKeepNotifyBeforeInstall() {
        return keepNotifyBeforeInstall;
    }

    public boolean isExternalSource() {
        return externalSource;
    }

    public String getVersionTag() {
        return versionTag;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public String getAppName() {
        return appName;
    }

    public DownloadTaskConfig setExtra(JSONObject extra) {
        this.extra = extra;
        return this;
    }

    public DownloadTaskConfig setSlient(boolean slient) {
        // Writes silent, which isSilent reads.
        silent = slient;
        return this;
    }

    public DiskSpaceHandler getDownloadCallback() {
        return downloadCallback;
    }

    public List<String> getBackupUrls() {
        return backupUrls;
    }

    public DownloadTaskConfig setExternalSource(boolean externalSource) {
        this.externalSource = externalSource;
        return this;
    }

    public DownloadTaskConfig reDownload(boolean forceNewDownload) {
        this.forceNewDownload = forceNewDownload;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ChunkStrategy getChunkStrategy() {
        return chunkStrategy;
    }

    public DownloadTaskConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public int[] getSegmentIds() {
        return segmentIds;
    }

    public boolean isPreview() {
        return preview;
    }

    public DownloadTaskConfig setMobileAllowed(boolean mobileAllowed) {
        this.mobileAllowed = mobileAllowed;
        return this;
    }

    public boolean isSkipVerify() {
        return skipVerify;
    }

    public DownloadTaskConfig setPreview(boolean preview) {
        this.preview = preview;
        return this;
    }

    public DownloadTaskConfig setShowInstallConfirm(boolean showInstallConfirm) {
        this.showInstallConfirm = showInstallConfirm;
        return this;
    }

    public DownloadTaskConfig setKeepNotifyBeforeInstall(boolean keepNotifyBeforeInstall) {
        this.keepNotifyBeforeInstall = keepNotifyBeforeInstall;
        return this;
    }

    public DownloadTaskConfig setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
        return this;
    }

    public DownloadFileInfo getDownloadMonitor() {
        return downloadMonitor;
    }

    public DownloadTaskConfig setVersionTag(String versionTag) {
        this.versionTag = versionTag;
        return this;
    }

    public Context getContext() {
        return appContext;
    }

    public List<HttpHeader> getDownloadInfos() {
        // Returns the header list stored by extraHeaders, by the same reference.
        return headers;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public DownloadTaskConfig needIndependentProcess(boolean enableIndependentProcess) {
        // Stores enableIndependentProcess, which isEnableIndependentProcess reads; it is off until
        // set.
        this.enableIndependentProcess = enableIndependentProcess;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public DownloadTaskConfig minProgressTimeMsInterval(int minProgressTimeMs) {
        this.minProgressTimeMs = minProgressTimeMs;
        return this;
    }

    public DownloadTaskConfig executorGroup(int taskType) {
        // The group number is kept as taskType and returned by getTaskType.
        this.taskType = taskType;
        return this;
    }

    public DownloadDepend getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isEnableIndependentProcess() {
        return enableIndependentProcess;
    }

    public DownloadTaskConfig backUpUrls(List<String> backupUrls) {
        // Keeps the caller's list reference, as extraHeaders does, so later edits to that list
        // show through getBackupUrls.
        this.backupUrls = backupUrls;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Decodes an XOR-masked slice of {@link #encodedChars}.
     */
    private static String decodeString(int start, int end, int key) {
        // Allocates end minus start chars. An end below start makes the allocation throw, and a
        // start below 0 or an end past the table length makes the read throw.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // Output char i is table entry start + i XORed with the key and narrowed to a char,
            // keeping the low 16 bits.
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
