package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.socialbase.appdownloader.interfaces.DownloadMonitorSource;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadStatusHandler;
import com.ss.android.socialbase.downloader.depend.DownloadInterceptor;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.RetryPolicy;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadManagerHandler;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builder-style settings for one app download; setters return this so calls can be chained, and
 * the getters expose the values as set, with no validation anywhere in the class.
 */
public class DownloadTaskConfig {

    /**
     * Encoded character table read only through decodeString; each string is a slice of it
     * unmasked with its own key.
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

    private RetryPolicy retryPolicy;

    private DownloadMonitorSource notificationParams;

    private IDownloadFileUriProvider uriProvider;

    private DownloadCallback downloadCallback;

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

    private Downloader downloader;

    private DownloadDispatcher downloadDispatcher;

    private DownloadManagerHandler downloadManager;

    private DownloadNotifyTask notificationBuilder;

    private boolean skipVerify;

    private boolean silent;

    private String downloadSource;

    private String referer;

    private long fileSize;

    private boolean showNotification = true;

    private boolean forceDownload = false;

    private boolean autoInstall = true;

    private boolean foreground = false;

    /**
     * The default MIME type is decoded from the table once per instance; setMimeType replaces it.
     */
    private String mimeType = decodeString(0, 39, 4737);

    /**
     * Defaults differ from the Java zero values for the fields below: retries 5, progress interval
     * 150 ms, notification, auto start, auto install, mobile data, progress bar and retry alert
     * all on.
     */
    private int retryCount = 5;

    private boolean mobileAllowed = true;

    private EnqueueType enqueueType = EnqueueType.ENQUEUE_NONE;

    private int minProgressTimeMs = 150;

    private boolean autoStart = true;

    /**
     * Starts as an empty list, not null, so getDownloadCompleteHandlers never returns null and the
     * list doubles as the lock in addDownloadInterceptor.
     */
    private List<DownloadInterceptor> downloadInterceptors = new ArrayList<>();

    private boolean enableProgressBar = true;

    private boolean showRetryAlert = true;

    private Context appContext;

    private String url;

    /** The status the ad layer resolved before the start (-1: none); 0 reuses a redirected save path. */
    private int progress = -1;

    private String cookie;

    private boolean allowDataUpdate;

    private boolean updateCheck;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The package name the download is expected to hold. */
    public String getCookie() {
        return cookie;
    }

    public boolean isAllowDataUpdate() {
        return allowDataUpdate;
    }

    public boolean isUpdateCheck() {
        return updateCheck;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public DownloadTaskConfig setTargetDir(@NonNull String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public DownloadTaskConfig setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public DownloadManagerHandler getDownloadManager() {
        return downloadManager;
    }

    public DownloadNotifyTask getNotificationBuilder() {
        return notificationBuilder;
    }

    /**
     * Only the application context is kept, so an Activity passed here is not retained by the
     * config; an Activity is held only through the activity field.
     */
    public DownloadTaskConfig(@NonNull Context context, @NonNull String url) {
        this.appContext = context.getApplicationContext();
        this.url = url;
    }

    public boolean isEnableSpeedRealtime() {
        return enableSpeedRealtime;
    }

    public boolean isForceNewTask() {
        return forceNewDownload;
    }

    /**
     * Sets the foreground flag read by isForeground; the method name is spelled this way.
     */
    public DownloadTaskConfig setForegound(boolean foregound) {
        this.foreground = foregound;
        return this;
    }

    /**
     * Returns the live list, not a copy; callers that modify it bypass the lock and duplicate
     * check used by addDownloadInterceptor.
     */
    public List<DownloadInterceptor> getDownloadCompleteHandlers() {
        return downloadInterceptors;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getPriority() {
        return priority;
    }

    public DownloadTaskConfig setEnqueueType(EnqueueType enqueueType) {
        this.enqueueType = enqueueType;
        return this;
    }

    public DownloadTaskConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Null interceptors are ignored and an interceptor already present (by equals) is not added
     * twice, so insertion order is kept without repeats.
     */
    public DownloadTaskConfig addDownloadInterceptor(DownloadInterceptor interceptor) {
        // Locks the list itself so concurrent adds cannot both pass the contains check.
        synchronized (downloadInterceptors) {
            if (interceptor != null && !downloadInterceptors.contains(interceptor)) {
                downloadInterceptors.add(interceptor);
            }
        }
        return this;
    }

    public String getFilePath() {
        return savePath;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public DownloadTaskConfig setDownLoadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DownloadTaskConfig setDebugger(boolean debugger) {
        this.debugger = debugger;
        return this;
    }

    /**
     * The download key is stored as given; null is accepted.
     */
    public DownloadTaskConfig setDownloadKey(String downloadKey) {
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

    public DownloadTaskConfig setMimeType(String mimeType) {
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
        return showInstallConfirm;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public IDownloadListener getDownloadCompleteListener() {
        return downloadCompleteListener;
    }

    public DownloadTaskConfig forceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public DownloadTaskConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadTaskConfig setEnableSpeedRealtime(boolean enableSpeedRealtime) {
        this.enableSpeedRealtime = enableSpeedRealtime;
        return this;
    }

    public boolean isRetryEnabled() {
        return showRetryAlert;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getReferer() {
        return referer;
    }

    public DownloadTaskConfig setFileSize(long fileSize) {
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

    public DownloadTaskConfig setUriProvider(IDownloadFileUriProvider uriProvider) {
        this.uriProvider = uriProvider;
        return this;
    }

    public DownloadTaskConfig setSkipVerify(boolean skipVerify) {
        this.skipVerify = skipVerify;
        return this;
    }

    public DownloadTaskConfig setExtraInfo(String extraInfo) {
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
        return downloadInterceptAction;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in getHeaders.
     */
    public DownloadTaskConfig setHeaders(List<HttpHeader> headers) {
        this.headers = headers;
        return this;
    }

    public boolean isForeground() {
        return foreground;
    }

    public DownloadTaskConfig setAppName(String appName) {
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

    /**
     * Stored without bounds checks; zero or negative values are passed on as they are.
     */
    public DownloadTaskConfig setRetryCount(int retryCount) {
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

    public boolean isEnabled() {
        return enableProgressBar;
    }

    public boolean isDebug() {
        return debugger;
    }

    public DownloadTaskConfig setSavePath(String savePath) {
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

    /**
     * Sets the field read by isSilent; the method name is spelled this way.
     */
    public DownloadTaskConfig setSlient(boolean slient) {
        silent = slient;
        return this;
    }

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public List<String> getBackupUrls() {
        return backupUrls;
    }

    public DownloadTaskConfig setExternalSource(boolean externalSource) {
        this.externalSource = externalSource;
        return this;
    }

    public DownloadTaskConfig setForceNewDownload(boolean forceNewDownload) {
        this.forceNewDownload = forceNewDownload;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DownloadDispatcher getDownloadDispatcher() {
        return downloadDispatcher;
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
        return headers;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public DownloadTaskConfig setEnableIndependentProcess(boolean enableIndependentProcess) {
        this.enableIndependentProcess = enableIndependentProcess;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public DownloadTaskConfig setMinProgressTimeMs(int minProgressTimeMs) {
        this.minProgressTimeMs = minProgressTimeMs;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isBackground() {
        return enableIndependentProcess;
    }

    /**
     * Keeps the caller's list reference; null is allowed and returned as null by getBackupUrls.
     */
    public DownloadTaskConfig setBackupUrls(List<String> backupUrls) {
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
        // Decodes chars start (inclusive) to end (exclusive) by XOR with key; for example (0, 39,
        // key) yields 39 chars. end below start throws NegativeArraySizeException, and an
        // out-of-range slice throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
