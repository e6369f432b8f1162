/*
 * Holds the whole state of one download and carries it between memory, the SQLite task table and
 * Binder parcels. The Builder fills the task's options once, then the engine changes progress,
 * retry, backup-url and timing fields through setters, and queries such as isBreakpointAvailable
 * and getConnectionUrl combine several fields into one decision. columnValues builds one ordered
 * array that toContentValues and bindValue walk against DbConstants.TASK_COLUMNS, and the Cursor
 * constructor reads rows back by the same indices, so all three change together with the column
 * list. The Parcel constructor must read exactly the sequence that writeToParcel writes.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.ttmd5.TTMd5;
import com.ss.android.socialbase.downloader.constants.AsyncHandleStatus;
import com.ss.android.socialbase.downloader.constants.ByteInvalidRetryStatus;
import com.ss.android.socialbase.downloader.constants.DbConstants;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.constants.RetryDelayStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One download: what to fetch and where (set through the Builder, i.e. the download task), its
 * progress and status, the retry and backup-url state, timing figures, and a JSON map of extra
 * values that is stored with it. It crosses processes as a Parcelable.
 */
public class DownloadInfo implements Parcelable {

    /**
     * Android finds this field by its name when it unparcels. createFromParcel hands straight to
     * the Parcel constructor, so any change to the parcel layout belongs there and in
     * writeToParcel, not here.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /** The temp file is the target's name with this suffix, in the same directory. */
    private static final String TEMP_SUFFIX = ".tp";
    /**
     * Key inside dbJsonData. The value therefore travels in the database row's JSON column and in
     * the parcel's JSON string without a column or parcel slot of its own.
     */
    private static final String KEY_ANTI_HIJACK_ERROR_CODE = "anti_hijack_error_code";
    /** Progress is shown in the notification at most once in this many milliseconds. */
    private static final long NOTIFY_PROGRESS_INTERVAL_MS = 1000;

    // What to fetch and where: the task's options.
    private int id;
    private String url;
    private String name;
    private String title;
    private String savePath;
    private String mimeType;
    private String packageName;
    private String extra;
    private String md5;
    private String iconUrl;
    private String monitorScene;
    /**
     * Kept as text rather than as a JSONObject, so it goes straight into a text column and a
     * parcel string. The Builder turns a null setting into null, not into "{}".
     */
    private String downloadSettingString;
    private List<HttpHeader> extraHeaders;
    /**
     * Tried in order after the main url. curBackUpUrlIndex points into this list, and
     * getTotalRetryCount multiplies its size by backUpUrlRetryCount.
     */
    private List<String> backUpUrls;
    private int retryCount;
    private int backUpUrlRetryCount;
    private boolean onlyWifi;
    private boolean showNotification;
    private boolean showNotificationForAutoResumed;
    private boolean autoInstall;
    private boolean force;
    private boolean needHttpsToHttpRetry;
    private boolean needRetryDelay;
    private String retryDelayTimeArray;
    private boolean needDefaultHttpServiceBackUp;
    private boolean needReuseFirstConnection;
    private boolean needReuseChunkRunnable;
    private boolean needIndependentProcess;
    private boolean headConnectionAvailable;
    private boolean needChunkDowngradeRetry;
    private boolean needSDKMonitor;
    /**
     * Stored in the row as JSON array text such as "[3,5]". A null array stays null in the column,
     * while an empty array is stored as "[]".
     */
    private int[] extraMonitorStatus;
    private int executorGroup;
    private long throttleNetSpeed;
    private long expectFileLength;
    /**
     * These initial values matter for rows that lack the column: the Cursor constructor overwrites
     * this field and maxProgressCount only when the column exists.
     */
    private int minProgressTimeMsInterval = 1000;
    /**
     * Zero or less turns progress posting off in isNeedPostProgress. It is also the divisor in
     * getMinByteIntervalForPostToMainThread.
     */
    private int maxProgressCount = 100;
    /**
     * Stored in the database and in the parcel by ordinal, so reordering the EnqueueType constants
     * changes what existing rows decode to.
     */
    private EnqueueType enqueueType = EnqueueType.ENQUEUE_NONE;

    // Progress and what the server said.
    private int status;
    /**
     * An AtomicLong, so concurrent increaseCurBytes calls add without losing updates. The other
     * progress fields are plain, with no such guard.
     */
    private final AtomicLong curBytes = new AtomicLong();
    /**
     * Zero or less means the length is unknown; isChunked reads it that way.
     */
    private long totalBytes;
    /**
     * One is the starting value, and resetDataForEtagEndure sets it back to 1.
     */
    private int chunkCount = 1;
    private String eTag;
    private String lastModified;
    private String cacheControl;
    private long cacheExpiredTime;
    private boolean supportPartial;
    private boolean rwConcurrent;
    private int httpStatusCode;
    private String httpStatusMessage;
    private String headConnectionException;
    private int preconnectLevel;
    private String networkQuality;

    // Retry, backup urls and the flags of the engine's states.
    private int curRetryTime;
    private int curRetryTimeInTotal;
    /**
     * -1 means no backup url is in use yet. hasNextBackupUrl compares index + 1 with the list
     * size, so the first switch moves the index to 0. A row without this column also reads back as
     * -1.
     */
    private int curBackUpUrlIndex = -1;
    private boolean backUpUrlUsed;
    /**
     * When non-empty, its first entry wins over every other url in getConnectionUrl. It is
     * parceled but not part of the database row.
     */
    private List<String> forbiddenBackupUrls;
    private boolean forbiddenRetryed;
    private boolean httpsToHttpRetryUsed;
    private boolean chunkDowngradeRetryUsed;
    private int retryScheduleCount;
    /**
     * Stored by ordinal in the row and the parcel, like enqueueType.
     */
    private RetryDelayStatus retryDelayStatus = RetryDelayStatus.DELAY_RETRY_NONE;
    /**
     * Parceled but not part of the database row, so a reloaded record starts from
     * ASYNC_HANDLE_NONE.
     */
    private AsyncHandleStatus asyncHandleStatus = AsyncHandleStatus.ASYNC_HANDLE_NONE;
    /**
     * Also parceled only: a row read back from the database starts from BYTE_INVALID_NONE.
     */
    private ByteInvalidRetryStatus byteInvalidRetryStatus = ByteInvalidRetryStatus.BYTE_INVALID_NONE;
    /**
     * Starts true. The Cursor constructor also yields true when the column is absent, so older
     * rows count as first downloads.
     */
    private boolean firstDownload = true;
    private boolean firstSuccess = true;
    private boolean successByCache;
    private boolean skipStatusHandler;
    private boolean autoResumed;
    private boolean addListenerToSameTask;
    private boolean forceIgnoreRecommendSize;
    private boolean downloadFromReserveWifi;
    private boolean pauseReserveOnWifi;
    private boolean savePathRedirected;
    /**
     * One is the starting value. It is kept when a row lacks the column, but a present NULL column
     * reads as 0.
     */
    private int notificationVisibility = 1;
    private int failedResumeCount;
    private int pausedResumeCount;
    private int uninstallResumeCount;
    private long lastFailedResumeTime;
    private long lastUninstallResumeTime;
    private String filePackageName;
    private int appVersionCode;
    private int ttMd5CheckStatus;

    // Timing, in milliseconds.
    private long startDownloadTime;
    private long downloadTime;
    private long realStartDownloadTime;
    private long realDownloadTime;
    private long allConnectTime;
    private long downloadPrepareTime;
    private long firstSpeedTime;
    private long lastDownloadTime;
    /**
     * Zero at start, so the first canNotifyProgress call is true.
     */
    private long lastNotifyProgressTime;

    /** Extra values kept with the download in the database. */
    private JSONObject dbJsonData = new JSONObject();

    // Held in memory only.
    private final Map<String, Object> tempCacheData = new ConcurrentHashMap<>();
    /**
     * Fields from here down are neither written to the row nor parceled.
     */
    private int statusAtDbInit;
    private BaseException failedException;
    private PackageInfo packageInfo;
    /**
     * Volatile, so a change made on one thread is seen on another without a lock.
     */
    private volatile boolean autoInstallWithoutNotification;

    /**
     * Instances come only from the Builder, the Cursor constructor and the Parcel constructor.
     */
    private DownloadInfo() {
    }

    /** Builds the info of a new download; the download task's options fill it. */
    public static class Builder {
        /**
         * Every setter writes straight into this one instance, and build returns that instance,
         * not a copy. A setter called after build therefore still changes the built info.
         */
        private final DownloadInfo info = new DownloadInfo();

        public Builder(String url) {
            info.url = url;
        }

        public Builder url(String url) {
            info.url = url;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder title(String title) {
            info.title = title;
            return this;
        }

        public Builder savePath(String savePath) {
            info.savePath = savePath;
            return this;
        }

        public Builder mimeType(String mimeType) {
            info.mimeType = mimeType;
            return this;
        }

        public Builder packageName(String packageName) {
            info.packageName = packageName;
            return this;
        }

        public Builder extra(String extra) {
            info.extra = extra;
            return this;
        }

        public Builder md5(String md5) {
            info.md5 = md5;
            return this;
        }

        public Builder iconUrl(String iconUrl) {
            info.iconUrl = iconUrl;
            return this;
        }

        public Builder monitorScene(String monitorScene) {
            info.monitorScene = monitorScene;
            return this;
        }

        /**
         * Only the text form is kept. A null setting stays null, and a non-null one is frozen as
         * its toString at this call.
         */
        public Builder downloadSetting(JSONObject downloadSetting) {
            info.downloadSettingString = downloadSetting != null ? downloadSetting.toString() : null;
            return this;
        }

        /**
         * The list is kept by reference. The database row turns it into a JSON array of [name,
         * value] pairs.
         */
        public Builder extraHeaders(List<HttpHeader> extraHeaders) {
            info.extraHeaders = extraHeaders;
            return this;
        }

        public Builder backUpUrls(List<String> backUpUrls) {
            info.backUpUrls = backUpUrls;
            return this;
        }

        public Builder retryCount(int retryCount) {
            info.retryCount = retryCount;
            return this;
        }

        public Builder backUpUrlRetryCount(int backUpUrlRetryCount) {
            info.backUpUrlRetryCount = backUpUrlRetryCount;
            return this;
        }

        public Builder onlyWifi(boolean onlyWifi) {
            info.onlyWifi = onlyWifi;
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            info.showNotification = showNotification;
            return this;
        }

        public Builder showNotificationForAutoResumed(boolean show) {
            info.showNotificationForAutoResumed = show;
            return this;
        }

        public Builder autoResumed(boolean autoResumed) {
            info.autoResumed = autoResumed;
            return this;
        }

        public Builder autoInstall(boolean autoInstall) {
            info.autoInstall = autoInstall;
            return this;
        }

        public Builder force(boolean force) {
            info.force = force;
            return this;
        }

        public Builder needHttpsToHttpRetry(boolean need) {
            info.needHttpsToHttpRetry = need;
            return this;
        }

        public Builder needRetryDelay(boolean need) {
            info.needRetryDelay = need;
            return this;
        }

        public Builder retryDelayTimeArray(String retryDelayTimeArray) {
            info.retryDelayTimeArray = retryDelayTimeArray;
            return this;
        }

        public Builder needDefaultHttpServiceBackUp(boolean need) {
            info.needDefaultHttpServiceBackUp = need;
            return this;
        }

        public Builder needReuseFirstConnection(boolean need) {
            info.needReuseFirstConnection = need;
            return this;
        }

        public Builder needReuseChunkRunnable(boolean need) {
            info.needReuseChunkRunnable = need;
            return this;
        }

        public Builder needIndependentProcess(boolean need) {
            info.needIndependentProcess = need;
            return this;
        }

        public Builder headConnectionAvailable(boolean available) {
            info.headConnectionAvailable = available;
            return this;
        }

        public Builder needChunkDowngradeRetry(boolean need) {
            info.needChunkDowngradeRetry = need;
            return this;
        }

        public Builder needSDKMonitor(boolean need) {
            info.needSDKMonitor = need;
            return this;
        }

        public Builder extraMonitorStatus(int[] extraMonitorStatus) {
            info.extraMonitorStatus = extraMonitorStatus;
            return this;
        }

        public Builder executorGroup(int executorGroup) {
            info.executorGroup = executorGroup;
            return this;
        }

        public Builder throttleNetSpeed(long throttleNetSpeed) {
            info.throttleNetSpeed = throttleNetSpeed;
            return this;
        }

        public Builder expectFileLength(long expectFileLength) {
            info.expectFileLength = expectFileLength;
            return this;
        }

        public Builder minProgressTimeMsInterval(int interval) {
            info.minProgressTimeMsInterval = interval;
            return this;
        }

        public Builder maxProgressCount(int maxProgressCount) {
            info.maxProgressCount = maxProgressCount;
            return this;
        }

        public Builder enqueueType(EnqueueType enqueueType) {
            info.enqueueType = enqueueType;
            return this;
        }

        /**
         * No check happens here; a missing url, name or save path shows up later through
         * isEntityInvalid.
         */
        public DownloadInfo build() {
            return info;
        }
    }

    // ---- Identity, paths and the task's options ----

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getSavePath() {
        return savePath;
    }

    /** The temp file lies beside the target, so finishing is a rename. */
    public String getTempPath() {
        // Returns the directory. getTempName gives the file inside it, and isFileDataValid joins
        // the two.
        return savePath;
    }

    public String getTempName() {
        // For the name "a.apk" this gives "a.apk.tp". Null when no name is set.
        return name == null ? null : name + TEMP_SUFFIX;
    }

    public String getTargetFilePath() {
        // For the save path "/sdcard/Download" and the name "a.apk" this gives
        // "/sdcard/Download/a.apk". Null when either part is missing, so callers must check for
        // null.
        return savePath == null || name == null ? null : new File(savePath, name).getAbsolutePath();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getExtra() {
        return extra;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMonitorScene() {
        return monitorScene;
    }

    public String getDownloadSettingString() {
        return downloadSettingString;
    }

    public List<HttpHeader> getExtraHeaders() {
        return extraHeaders;
    }

    public List<String> getBackUpUrls() {
        return backUpUrls;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getBackUpUrlRetryCount() {
        return backUpUrlRetryCount;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isNeedHttpsToHttpRetry() {
        return needHttpsToHttpRetry;
    }

    public boolean isNeedRetryDelay() {
        return needRetryDelay;
    }

    public String getRetryDelayTimeArray() {
        return retryDelayTimeArray;
    }

    public boolean isNeedDefaultHttpServiceBackUp() {
        return needDefaultHttpServiceBackUp;
    }

    public boolean isNeedReuseFirstConnection() {
        return needReuseFirstConnection;
    }

    public boolean isNeedReuseChunkRunnable() {
        return needReuseChunkRunnable;
    }

    public boolean isNeedIndependentProcess() {
        return needIndependentProcess;
    }

    public boolean isHeadConnectionAvailable() {
        return headConnectionAvailable;
    }

    public boolean isNeedChunkDowngradeRetry() {
        return needChunkDowngradeRetry;
    }

    public boolean isNeedSDKMonitor() {
        return needSDKMonitor;
    }

    public int[] getExtraMonitorStatus() {
        return extraMonitorStatus;
    }

    public int getExecutorGroup() {
        return executorGroup;
    }

    public long getThrottleNetSpeed() {
        return throttleNetSpeed;
    }

    public void setThrottleNetSpeed(long throttleNetSpeed) {
        this.throttleNetSpeed = throttleNetSpeed;
    }

    public long getExpectFileLength() {
        return expectFileLength;
    }

    public int getMinProgressTimeMsInterval() {
        return minProgressTimeMsInterval;
    }

    public int getMaxProgressCount() {
        return maxProgressCount;
    }

    /** Progress goes to the listeners when the task asks for progress steps at all. */
    public boolean isNeedPostProgress() {
        // Because the default is 100, progress is posted unless the task set the count to zero or
        // less.
        return maxProgressCount > 0;
    }

    /** The bytes between two progress posts: the total split into maxProgressCount steps. */
    public long getMinByteIntervalForPostToMainThread(long totalBytes) {
        // With 10,000,000 total bytes and a count of 100, this gives 100,000 bytes per post. The
        // inner max keeps a count of zero or less from dividing by zero. The outer max keeps the
        // step at least 1 when the total is unknown (0 gives 1) or smaller than the count.
        return Math.max(1, totalBytes / Math.max(1, maxProgressCount));
    }

    public EnqueueType getEnqueueType() {
        return enqueueType;
    }

    /** Set when a notification listener is bound to install without the waiting-install notice. */
    public boolean isAutoInstallWithoutNotification() {
        return autoInstallWithoutNotification;
    }

    public void setAutoInstallWithoutNotification(boolean autoInstallWithoutNotification) {
        this.autoInstallWithoutNotification = autoInstallWithoutNotification;
    }

    // Options that no caller of this program sets: their defaults.

    public boolean isIgnoreDataVerify() {
        // These fixed answers have no field behind them, so they are neither stored nor parceled.
        // Changing one changes every download.
        return false;
    }

    public boolean isExpiredRedownload() {
        return false;
    }

    public boolean isDeleteCacheIfCheckFailed() {
        return false;
    }

    public boolean getOpenLimitSpeed() {
        return false;
    }

    public String getTaskId() {
        return null;
    }

    public int getLinkMode() {
        return 0;
    }

    public long getTtnetProtectTimeout() {
        return 0;
    }

    // ---- Status ----

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatusAtDbInit() {
        return statusAtDbInit;
    }

    public void setStatusAtDbInit(int statusAtDbInit) {
        this.statusAtDbInit = statusAtDbInit;
    }

    public boolean isDownloadOverStatus() {
        // The status meaning is decided by DownloadStatus, not here.
        return DownloadStatus.isDownloadOver(status);
    }

    public boolean statusInPause() {
        return status == -2;
    }

    /** A transfer that was running (past prepare) when the process ended can go on from its data. */
    public boolean isCanResumeFromBreakPointStatus() {
        return status != 1 && DownloadStatus.isDownloading(status);
    }

    /** Succeeded, and the file is still there. */
    public boolean isDownloaded() {
        // Checks the disk on every call, so the answer turns false as soon as the target file is
        // deleted.
        return status == -3 && getTargetFilePath() != null && new File(getTargetFilePath()).exists();
    }

    /** Nothing of it was downloaded yet. */
    public boolean isNewTask() {
        // Looks only at the counter and the status, not at the disk; isBreakpointAvailable adds
        // the file check.
        return curBytes.get() <= 0 && status != -3;
    }

    /** Without url, name or save path there is nothing to download. */
    public boolean isEntityInvalid() {
        // TextUtils.isEmpty treats null and "" alike, so either one makes the entity invalid.
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || TextUtils.isEmpty(savePath);
    }

    /** The temp file holds at least the bytes counted as downloaded. */
    public boolean isFileDataValid() {
        // With nothing counted there is nothing to check, so the answer is true even when no temp
        // file exists.
        if (curBytes.get() <= 0) {
            return true;
        }
        File temp = getTempName() == null ? null : new File(getTempPath(), getTempName());
        // A temp file longer than the counter passes. For example, with curBytes at 500, a
        // 600-byte file gives true and a 400-byte file gives false.
        return temp != null && temp.exists() && temp.length() >= curBytes.get();
    }

    /** Some bytes are downloaded and still on disk, so a new run can go on from them. */
    public boolean isBreakpointAvailable() {
        return curBytes.get() > 0 && isFileDataValid();
    }

    /** As isBreakpointAvailable, for a server that answered ranges. */
    public boolean isChunkBreakpointAvailable() {
        // supportPartial is set from what the server answered, and it also comes back from the
        // stored row and from copyFromCacheData.
        return supportPartial && isBreakpointAvailable();
    }

    /** A notification shows when the task asks for one; after an auto-resume only when it asks for that too. */
    public boolean canShowNotification() {
        // For example, showNotification true, autoResumed true and showNotificationForAutoResumed
        // false gives false. With autoResumed false, showNotification alone decides.
        return showNotification && (!autoResumed || showNotificationForAutoResumed);
    }

    public boolean canNotifyProgress() {
        // Stays true until setLastNotifyProgressTime is called, so the caller must mark the time
        // after each post or every update passes. With a mark at 5000 ms, a call at 5999 ms gives
        // false and one at 6000 ms gives true.
        return System.currentTimeMillis() - lastNotifyProgressTime >= NOTIFY_PROGRESS_INTERVAL_MS;
    }

    public void setLastNotifyProgressTime() {
        lastNotifyProgressTime = System.currentTimeMillis();
    }

    public int getNotificationVisibility() {
        return notificationVisibility;
    }

    public void setNotificationVisibility(int notificationVisibility) {
        this.notificationVisibility = notificationVisibility;
    }

    public boolean canSkipStatusHandler() {
        return skipStatusHandler;
    }

    public void changeSkipStatus() {
        // Flips the flag instead of setting it, so two calls restore the starting state; callers
        // must keep calls paired.
        skipStatusHandler = !skipStatusHandler;
    }

    /** A task that waits for an async handler may be started again. */
    public boolean canReStartAsyncTask() {
        return asyncHandleStatus == AsyncHandleStatus.ASYNC_HANDLE_WAITING;
    }

    /** A task waiting out a retry delay (status 7, or a delay pending) may be started. */
    public boolean canStartRetryDelayTask() {
        // Either the status or the delay state alone is enough to make this true.
        return status == 7 || retryDelayStatus != RetryDelayStatus.DELAY_RETRY_NONE;
    }

    public RetryDelayStatus getRetryDelayStatus() {
        return retryDelayStatus;
    }

    public void setRetryDelayStatus(RetryDelayStatus retryDelayStatus) {
        this.retryDelayStatus = retryDelayStatus;
    }

    public AsyncHandleStatus getAsyncHandleStatus() {
        return asyncHandleStatus;
    }

    public void setAsyncHandleStatus(AsyncHandleStatus asyncHandleStatus) {
        this.asyncHandleStatus = asyncHandleStatus;
    }

    public ByteInvalidRetryStatus getByteInvalidRetryStatus() {
        return byteInvalidRetryStatus;
    }

    public void setByteInvalidRetryStatus(ByteInvalidRetryStatus byteInvalidRetryStatus) {
        this.byteInvalidRetryStatus = byteInvalidRetryStatus;
    }

    public boolean isFirstDownload() {
        return firstDownload;
    }

    public void setFirstDownload(boolean firstDownload) {
        this.firstDownload = firstDownload;
    }

    public void setFirstSuccess(boolean firstSuccess) {
        this.firstSuccess = firstSuccess;
    }

    public void setSuccessByCache(boolean successByCache) {
        this.successByCache = successByCache;
    }

    public void setAutoResumed(boolean autoResumed) {
        this.autoResumed = autoResumed;
    }

    public void setShowNotificationForNetworkResumed(boolean show) {
        this.showNotificationForAutoResumed = show;
    }

    public boolean isAddListenerToSameTask() {
        return addListenerToSameTask;
    }

    public void setAddListenerToSameTask(boolean addListenerToSameTask) {
        this.addListenerToSameTask = addListenerToSameTask;
    }

    public void setForceIgnoreRecommendSize(boolean forceIgnoreRecommendSize) {
        this.forceIgnoreRecommendSize = forceIgnoreRecommendSize;
    }

    public boolean isDownloadFromReserveWifi() {
        return downloadFromReserveWifi;
    }

    public void setDownloadFromReserveWifi(boolean downloadFromReserveWifi) {
        this.downloadFromReserveWifi = downloadFromReserveWifi;
    }

    public boolean isPauseReserveOnWifi() {
        return pauseReserveOnWifi;
    }

    /** False for a Wi-Fi-only download while Wi-Fi is down. */
    public boolean isDownloadWithWifiValid() {
        // Checks Wi-Fi on every call through the application context; nothing is cached here.
        return !onlyWifi || com.ss.android.socialbase.downloader.utils.DownloadUtils.isWifiConnected(com.ss.android.socialbase.downloader.downloader.DownloadConfig.getAppContext());
    }

    /** False for a download paused to wait for Wi-Fi while Wi-Fi is down. */
    public boolean isPauseReserveWithWifiValid() {
        // Same check as isDownloadWithWifiValid, but driven by pauseReserveOnWifi, which
        // startPauseReserveOnWifi and stopPauseReserveOnWifi switch.
        return !pauseReserveOnWifi || com.ss.android.socialbase.downloader.utils.DownloadUtils.isWifiConnected(com.ss.android.socialbase.downloader.downloader.DownloadConfig.getAppContext());
    }

    public void startPauseReserveOnWifi() {
        pauseReserveOnWifi = true;
    }

    public void stopPauseReserveOnWifi() {
        pauseReserveOnWifi = false;
    }

    public boolean isSavePathRedirected() {
        return savePathRedirected;
    }

    public void setSavePathRedirected(boolean savePathRedirected) {
        this.savePathRedirected = savePathRedirected;
    }

    public BaseException getFailedException() {
        return failedException;
    }

    public void setFailedException(BaseException failedException) {
        this.failedException = failedException;
    }

    // ---- Progress and what the server said ----

    public long getCurBytes() {
        return curBytes.get();
    }

    public void setCurBytes(long curBytes) {
        // The one-argument form counts as transfer progress and updates lastDownloadTime.
        setCurBytes(curBytes, true);
    }

    /** Bytes that come from the transfer itself (not from a stored state) also mark the last download time. */
    public void setCurBytes(long curBytes, boolean fromTransfer) {
        this.curBytes.set(curBytes);
        if (fromTransfer) {
            // Restoring a stored count passes false, so lastDownloadTime keeps the time bytes
            // really arrived.
            lastDownloadTime = System.currentTimeMillis();
        }
    }

    public void increaseCurBytes(long bytes) {
        // The add is atomic, but the time write that follows is a plain field write; two threads
        // may leave either one's timestamp.
        curBytes.addAndGet(bytes);
        lastDownloadTime = System.currentTimeMillis();
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** The server sent no length (chunked transfer), so the total is known only at the end. */
    public boolean isChunked() {
        // A negative value counts as unknown as well as zero. Percentages built on totalBytes need
        // this check first.
        return totalBytes <= 0;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public long getCacheExpiredTime() {
        return cacheExpiredTime;
    }

    public void setCacheExpiredTime(long cacheExpiredTime) {
        this.cacheExpiredTime = cacheExpiredTime;
    }

    public void setSupportPartial(boolean supportPartial) {
        this.supportPartial = supportPartial;
    }

    public boolean isRwConcurrent() {
        return rwConcurrent;
    }

    public void setIsRwConcurrent(boolean rwConcurrent) {
        this.rwConcurrent = rwConcurrent;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public void setHttpStatusMessage(String httpStatusMessage) {
        this.httpStatusMessage = httpStatusMessage;
    }

    public String getHeadConnectionException() {
        return headConnectionException;
    }

    public void setHeadConnectionException(String headConnectionException) {
        this.headConnectionException = headConnectionException;
    }

    public int getPreconnectLevel() {
        return preconnectLevel;
    }

    public void setPreconnectLevel(int preconnectLevel) {
        this.preconnectLevel = preconnectLevel;
    }

    public String getNetworkQuality() {
        return networkQuality;
    }

    public void setNetworkQuality(String networkQuality) {
        this.networkQuality = networkQuality;
    }

    public String getErrorBytesLog() {
        return "id=" + id + ", curBytes=" + curBytes.get() + ", totalBytes=" + totalBytes
                + ", chunkCount=" + chunkCount + ", status=" + status;
    }

    /** Starts over from no data, keeping the given ETag (null or empty clears it). */
    public void resetDataForEtagEndure(String eTag) {
        // Clears only progress and validators. Status, retry counters and timing stay, so the
        // caller sets the status it wants.
        curBytes.set(0);
        totalBytes = 0;
        chunkCount = 1;
        this.eTag = eTag;
        lastModified = null;
    }

    public void reset() {
        // Unlike the ETag form, this clears the ETag too.
        resetDataForEtagEndure(null);
    }

    /** Its data was deleted: nothing downloaded and not started, the record kept. */
    public void erase() {
        reset();
        // The order matters: reset runs first, then the status goes to 0, so nothing of the old
        // progress survives.
        status = 0;
    }

    /** The same file from the same url: another record of this download. */
    public boolean equalsTask(DownloadInfo other) {
        // TextUtils.equals is null-safe and treats two nulls as equal, so two infos missing the
        // same parts still match. The id is not compared.
        return other != null && TextUtils.equals(url, other.url) && TextUtils.equals(savePath, other.savePath)
                && TextUtils.equals(name, other.name);
    }

    /**
     * Takes over the stored state of the same download: where and what was downloaded and how far.
     * From the record of the same id it also takes the record's own flags and counters.
     */
    public void copyFromCacheData(DownloadInfo cached, boolean sameRecord) {
        // Skipping self avoids copying fields onto themselves. Skipping null lets callers pass a
        // failed lookup straight through.
        if (cached == null || cached == this) {
            return;
        }
        // The url, title, options and id are not copied, so this instance keeps the caller's task
        // while taking the stored file location and progress.
        savePath = cached.savePath;
        name = cached.name;
        md5 = cached.md5;
        mimeType = cached.mimeType;
        curBytes.set(cached.curBytes.get());
        totalBytes = cached.totalBytes;
        chunkCount = cached.chunkCount;
        eTag = cached.eTag;
        lastModified = cached.lastModified;
        cacheControl = cached.cacheControl;
        cacheExpiredTime = cached.cacheExpiredTime;
        supportPartial = cached.supportPartial;
        downloadTime = cached.downloadTime;
        realDownloadTime = cached.realDownloadTime;
        allConnectTime = cached.allConnectTime;
        downloadPrepareTime = cached.downloadPrepareTime;
        // Counters and flags belong to one record, so they are taken only from the row with the
        // same id.
        if (sameRecord) {
            firstDownload = cached.firstDownload;
            firstSuccess = cached.firstSuccess;
            curRetryTimeInTotal = cached.curRetryTimeInTotal;
            retryScheduleCount = cached.retryScheduleCount;
            failedResumeCount = cached.failedResumeCount;
            pausedResumeCount = cached.pausedResumeCount;
            uninstallResumeCount = cached.uninstallResumeCount;
            lastFailedResumeTime = cached.lastFailedResumeTime;
            lastUninstallResumeTime = cached.lastUninstallResumeTime;
            lastDownloadTime = cached.lastDownloadTime;
            savePathRedirected = cached.savePathRedirected;
            pauseReserveOnWifi = cached.pauseReserveOnWifi;
            // Assigns the cached object itself, not a copy, so both instances share one JSON map
            // from here on.
            dbJsonData = cached.dbJsonData;
        }
    }

    // ---- Retry and backup urls ----

    public int getCurRetryTime() {
        return curRetryTime;
    }

    public int getCurRetryTimeInTotal() {
        return curRetryTimeInTotal;
    }

    /** All the retries the download may use: the url's and each backup url's. */
    public int getTotalRetryCount() {
        // For example, a retry count of 3 with 2 backup urls allowed 2 retries each gives 3 + 2 *
        // 2 = 7. A null list adds nothing.
        return retryCount + (backUpUrls == null ? 0 : backUpUrls.size() * backUpUrlRetryCount);
    }

    /** The runner hands in the retries left for the url in use; one more retry is counted in total. */
    public void updateCurRetryTime(int retriesLeft) {
        // With a retry count of 5 and 3 retries left, curRetryTime becomes 2. Once a backup url is
        // in use, the base is backUpUrlRetryCount instead.
        curRetryTime = (backUpUrlUsed ? backUpUrlRetryCount : retryCount) - retriesLeft;
        // Grows on every call and is reset by no method here, so it counts retries across urls.
        curRetryTimeInTotal++;
    }

    public int getCurBackUpUrlIndex() {
        return curBackUpUrlIndex;
    }

    public boolean isBackUpUrlUsed() {
        return backUpUrlUsed;
    }

    public boolean hasNextBackupUrl() {
        // With 2 backup urls, index -1 gives true (0 is next) and index 1 gives false.
        return backUpUrls != null && curBackUpUrlIndex + 1 < backUpUrls.size();
    }

    /** Moves to the next backup url, if there is one; the retry state starts anew for it. */
    public boolean trySwitchToNextBackupUrl() {
        if (!hasNextBackupUrl()) {
            return false;
        }
        // curRetryTime and the https-to-http flag start over so the new url gets its own attempts;
        // curRetryTimeInTotal keeps growing.
        curBackUpUrlIndex++;
        backUpUrlUsed = true;
        curRetryTime = 0;
        httpsToHttpRetryUsed = false;
        return true;
    }

    /**
     * The url the next connection goes to: the first url the forbidden handler gave, else the
     * backup url in use, else the task's url; once the https-to-http retry was used, over http.
     */
    public String getConnectionUrl() {
        String connectionUrl = url;
        // A forbidden-handler url overrides the backup url even while backUpUrlUsed is true.
        if (forbiddenBackupUrls != null && !forbiddenBackupUrls.isEmpty()) {
            connectionUrl = forbiddenBackupUrls.get(0);
        } else if (backUpUrlUsed && backUpUrls != null && curBackUpUrlIndex >= 0 && curBackUpUrlIndex < backUpUrls.size()) {
            // The bounds check means a stored index that no longer fits the list falls back to the
            // task's url instead of throwing.
            connectionUrl = backUpUrls.get(curBackUpUrlIndex);
        }
        if (httpsToHttpRetryUsed && connectionUrl != null && connectionUrl.startsWith("https://")) {
            connectionUrl = "http://" + connectionUrl.substring("https://".length());
        }
        return connectionUrl;
    }

    public List<String> getForbiddenBackupUrls() {
        return forbiddenBackupUrls;
    }

    /** The urls the forbidden handler gave for a refused one; they serve whether or not the task waited for them. */
    public void setForbiddenBackupUrls(List<String> forbiddenBackupUrls, boolean waitedForHandler) {
        // Copies the list, so later changes to the caller's list don't change which url is used.
        this.forbiddenBackupUrls = forbiddenBackupUrls == null ? null : new ArrayList<>(forbiddenBackupUrls);
    }

    public boolean isForbiddenRetryed() {
        return forbiddenRetryed;
    }

    public void setForbiddenRetryed() {
        // A one-way flag: no method here sets it back. It is parceled but not written to the row.
        forbiddenRetryed = true;
    }

    /** An https url may be retried once over http, when the task allows it. */
    public boolean canReplaceHttpForRetry() {
        String current = getConnectionUrl();
        // Goes through getConnectionUrl, so a forbidden or backup url is what gets tested. After
        // the rewrite the url starts with http and this stays false.
        return needHttpsToHttpRetry && !httpsToHttpRetryUsed && current != null && current.startsWith("https://");
    }

    public boolean isHttpsToHttpRetryUsed() {
        return httpsToHttpRetryUsed;
    }

    public void setHttpsToHttpRetryUsed(boolean httpsToHttpRetryUsed) {
        this.httpsToHttpRetryUsed = httpsToHttpRetryUsed;
    }

    public boolean isChunkDowngradeRetryUsed() {
        return chunkDowngradeRetryUsed;
    }

    public void setChunkDowngradeRetryUsed(boolean chunkDowngradeRetryUsed) {
        this.chunkDowngradeRetryUsed = chunkDowngradeRetryUsed;
    }

    public int getRetryScheduleCount() {
        return retryScheduleCount;
    }

    public void setRetryScheduleCount(int retryScheduleCount) {
        this.retryScheduleCount = retryScheduleCount;
    }

    public int getFailedResumeCount() {
        return failedResumeCount;
    }

    public void setFailedResumeCount(int failedResumeCount) {
        this.failedResumeCount = failedResumeCount;
    }

    public int getPausedResumeCount() {
        return pausedResumeCount;
    }

    public void setPausedResumeCount(int pausedResumeCount) {
        this.pausedResumeCount = pausedResumeCount;
    }

    public int getUninstallResumeCount() {
        return uninstallResumeCount;
    }

    public void setUninstallResumeCount(int uninstallResumeCount) {
        this.uninstallResumeCount = uninstallResumeCount;
    }

    public long getLastFailedResumeTime() {
        return lastFailedResumeTime;
    }

    public void setLastFailedResumeTime(long lastFailedResumeTime) {
        this.lastFailedResumeTime = lastFailedResumeTime;
    }

    public long getLastUninstallResumeTime() {
        return lastUninstallResumeTime;
    }

    public void setLastUninstallResumeTime(long lastUninstallResumeTime) {
        this.lastUninstallResumeTime = lastUninstallResumeTime;
    }

    /** When bytes last arrived. */
    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    // ---- The downloaded file ----

    public String getFilePackageName() {
        return filePackageName;
    }

    public void setFilePackageName(String filePackageName) {
        this.filePackageName = filePackageName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public int getTTMd5CheckStatus() {
        return ttMd5CheckStatus;
    }

    public void setTTMd5CheckStatus(int ttMd5CheckStatus) {
        this.ttMd5CheckStatus = ttMd5CheckStatus;
    }

    /** Checks the downloaded file against the md5, as the file-hash module answers. */
    public int checkMd5Status() {
        // Checks the target file at savePath/name, not the temp file, so it only answers once the
        // temp file has been renamed.
        return TTMd5.checkMd5(md5, new File(savePath, name));
    }

    // ---- Timing ----

    public void updateStartDownloadTime() {
        startDownloadTime = System.currentTimeMillis();
    }

    /** Adds the time since the start to the download time; the start is then settled. */
    public void updateDownloadTime() {
        // The guard and the reset to 0 make a second call without a new start add nothing. For
        // example, a start at 1000 and a call at 4000 add 3000 ms.
        if (startDownloadTime > 0) {
            downloadTime += System.currentTimeMillis() - startDownloadTime;
            startDownloadTime = 0;
        }
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void updateRealStartDownloadTime() {
        realStartDownloadTime = System.currentTimeMillis();
    }

    public void resetRealStartDownloadTime() {
        realStartDownloadTime = 0;
    }

    /** Adds the time spent receiving since the last mark; a transfer that goes on is marked anew. */
    public void updateRealDownloadTime(boolean goesOn) {
        if (realStartDownloadTime > 0) {
            long now = System.currentTimeMillis();
            realDownloadTime += now - realStartDownloadTime;
            // A transfer that goes on restarts the mark at now, so the next call adds only the new
            // span; otherwise the mark is cleared.
            realStartDownloadTime = goesOn ? now : 0;
        }
    }

    public long getRealDownloadTime() {
        return realDownloadTime;
    }

    /** Kilobytes a second over the time spent receiving, -1 before any. */
    public double getDownloadSpeed() {
        // For example, 2,048,000 bytes over 4000 ms gives 2000 KB / 4 s = 500 KB/s. It uses all
        // bytes counted, including bytes restored from a breakpoint.
        return realDownloadTime > 0 ? curBytes.get() / 1024.0 / (realDownloadTime / 1000.0) : -1;
    }

    public void increaseAllConnectTime(long time) {
        allConnectTime += time;
    }

    public long getAllConnectTime() {
        return allConnectTime;
    }

    public void increaseDownloadPrepareTime(long time) {
        downloadPrepareTime += time;
    }

    public long getDownloadPrepareTime() {
        return downloadPrepareTime;
    }

    public long getFirstSpeedTime() {
        return firstSpeedTime;
    }

    public void setFirstSpeedTime(long firstSpeedTime) {
        this.firstSpeedTime = firstSpeedTime;
    }

    // ---- Extra values ----

    public String getDBJsonString(String key) {
        // The null default means a missing key gives null instead of "".
        return dbJsonData.optString(key, null);
    }

    public void safePutToDBJsonData(String key, Object value) {
        try {
            // Writes are serialized on this instance, and JSONObject does no locking of its own. A
            // failing put is printed and swallowed, so the caller gets no sign that the value was
            // dropped.
            synchronized (this) {
                dbJsonData.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAntiHijackErrorCode(int defaultValue) {
        // Falls back to defaultValue when the key is missing or can't be read as an int.
        return dbJsonData.optInt(KEY_ANTI_HIJACK_ERROR_CODE, defaultValue);
    }

    public void setAntiHijackErrorCode(int errorCode) {
        safePutToDBJsonData(KEY_ANTI_HIJACK_ERROR_CODE, errorCode);
    }

    /** An int kept with the download under key (0 when unset). */
    public int getSpIntVal(String key) {
        // optInt gives 0 both for a missing key and for a value that isn't numeric.
        return dbJsonData.optInt(key);
    }

    /** Keeps value with the download under key and saves it. */
    public void setSpValue(String key, String value) {
        safePutToDBJsonData(key, value);
        // The put comes first, so the saved record already contains the new value.
        updateSpData();
    }

    /** Saves the download's record with its resume counters and kept values. */
    public void updateSpData() {
        // Passes the whole instance, so everything it holds at this moment is what gets saved, not
        // just the kept values.
        DownloadConfig.getBinderSource().saveDownloadInfo(this);
    }

    /** Values callers keep on the download while the process runs. */
    public Map<String, Object> getTempCacheData() {
        // Returns the live map; changes show up for every holder of this instance.
        return tempCacheData;
    }

    // ---- The database row: DbConstants.TASK_COLUMNS ----

    /** The row's values in the order of DbConstants.TASK_COLUMNS; lists and maps as JSON text. */
    private Object[] columnValues() {
        // Each header becomes a two-element array such as ["User-Agent","x"]. A null list and an
        // empty list both give "[]", so a null list reads back as an empty one.
        JSONArray headers = new JSONArray();
        if (extraHeaders != null) {
            for (HttpHeader header : extraHeaders) {
                headers.put(new JSONArray().put(header.getName()).put(header.getValue()));
            }
        }
        JSONArray monitorStatus = new JSONArray();
        if (extraMonitorStatus != null) {
            for (int value : extraMonitorStatus) {
                monitorStatus.put(value);
            }
        }
        // Position i must be column i of DbConstants.TASK_COLUMNS. The Cursor constructor reads by
        // the same positions (for example 12 for headers, 31 for monitor statuses, 76 for the JSON
        // text). Booleans stay Boolean here, and toContentValues and bindValue turn them into 1 or
        // 0.
        return new Object[]{id, url, savePath, name, title, mimeType, packageName, extra, md5, iconUrl, monitorScene,
                downloadSettingString, headers.toString(), backUpUrls == null ? null : new JSONArray(backUpUrls).toString(),
                retryCount, backUpUrlRetryCount, onlyWifi, showNotification, showNotificationForAutoResumed, autoInstall,
                force, needHttpsToHttpRetry, needRetryDelay, retryDelayTimeArray, needDefaultHttpServiceBackUp,
                needReuseFirstConnection, needReuseChunkRunnable, needIndependentProcess, headConnectionAvailable,
                needChunkDowngradeRetry, needSDKMonitor, extraMonitorStatus == null ? null : monitorStatus.toString(),
                executorGroup, throttleNetSpeed, expectFileLength, minProgressTimeMsInterval, maxProgressCount,
                enqueueType.ordinal(), status, curBytes.get(), totalBytes, chunkCount, eTag, lastModified, cacheControl,
                cacheExpiredTime, supportPartial, curRetryTime, curRetryTimeInTotal, curBackUpUrlIndex, backUpUrlUsed,
                httpsToHttpRetryUsed, chunkDowngradeRetryUsed, retryScheduleCount, retryDelayStatus.ordinal(),
                firstDownload, firstSuccess, autoResumed, downloadFromReserveWifi, pauseReserveOnWifi, savePathRedirected,
                notificationVisibility, failedResumeCount, pausedResumeCount, uninstallResumeCount, lastFailedResumeTime,
                lastUninstallResumeTime, lastDownloadTime, filePackageName, appVersionCode, ttMd5CheckStatus,
                downloadTime, realDownloadTime, allConnectTime, downloadPrepareTime, firstSpeedTime, dbJsonData.toString()};
    }

    /** Reads a row; a column the row lacks keeps its default. */
    public DownloadInfo(Cursor cursor) {
        // A column missing from the cursor leaves present false. A NULL value leaves v[i] null
        // with present true, and the two cases differ below.
        String[] columns = DbConstants.TASK_COLUMNS;
        Object[] v = new Object[columns.length];
        boolean[] present = new boolean[columns.length];
        for (int i = 0; i < columns.length; i++) {
            int index = cursor.getColumnIndex(columns[i]);
            present[i] = index >= 0;
            if (index < 0 || cursor.getType(index) == Cursor.FIELD_TYPE_NULL) {
                continue;
            }
            // Integer columns become Long and every other type is read as a String; num turns
            // anything that isn't a Long into 0.
            v[i] = cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(index) : cursor.getString(index);
        }
        // num maps a null slot to 0, so a missing id reads as 0.
        id = (int) num(v[0]);
        url = (String) v[1];
        savePath = (String) v[2];
        name = (String) v[3];
        title = (String) v[4];
        mimeType = (String) v[5];
        packageName = (String) v[6];
        extra = (String) v[7];
        md5 = (String) v[8];
        iconUrl = (String) v[9];
        monitorScene = (String) v[10];
        downloadSettingString = (String) v[11];
        // One try covers all three lists, so bad header text also keeps the backup urls and
        // monitor statuses from being read, and the exception is only printed.
        try {
            if (v[12] != null) {
                JSONArray headers = new JSONArray((String) v[12]);
                extraHeaders = new ArrayList<>();
                for (int i = 0; i < headers.length(); i++) {
                    // Each element must be a [name, value] array, matching what columnValues
                    // writes.
                    extraHeaders.add(new HttpHeader(headers.getJSONArray(i).getString(0), headers.getJSONArray(i).getString(1)));
                }
            }
            if (v[13] != null) {
                JSONArray urls = new JSONArray((String) v[13]);
                backUpUrls = new ArrayList<>();
                for (int i = 0; i < urls.length(); i++) {
                    backUpUrls.add(urls.getString(i));
                }
            }
            if (v[31] != null) {
                JSONArray statuses = new JSONArray((String) v[31]);
                extraMonitorStatus = new int[statuses.length()];
                for (int i = 0; i < statuses.length(); i++) {
                    extraMonitorStatus[i] = statuses.getInt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        retryCount = (int) num(v[14]);
        backUpUrlRetryCount = (int) num(v[15]);
        // Booleans are stored as 1 or 0; any non-zero value reads as true.
        onlyWifi = num(v[16]) != 0;
        showNotification = num(v[17]) != 0;
        showNotificationForAutoResumed = num(v[18]) != 0;
        autoInstall = num(v[19]) != 0;
        force = num(v[20]) != 0;
        needHttpsToHttpRetry = num(v[21]) != 0;
        needRetryDelay = num(v[22]) != 0;
        retryDelayTimeArray = (String) v[23];
        needDefaultHttpServiceBackUp = num(v[24]) != 0;
        needReuseFirstConnection = num(v[25]) != 0;
        needReuseChunkRunnable = num(v[26]) != 0;
        needIndependentProcess = num(v[27]) != 0;
        headConnectionAvailable = num(v[28]) != 0;
        needChunkDowngradeRetry = num(v[29]) != 0;
        needSDKMonitor = num(v[30]) != 0;
        executorGroup = (int) num(v[32]);
        throttleNetSpeed = num(v[33]);
        expectFileLength = num(v[34]);
        // Checks present, not non-null, so a row without the column keeps the default of 1000,
        // while a NULL value reads as 0.
        if (present[35]) {
            minProgressTimeMsInterval = (int) num(v[35]);
        }
        if (present[36]) {
            maxProgressCount = (int) num(v[36]);
        }
        // Decodes by ordinal, so the stored number must fit the current EnqueueType constants.
        enqueueType = EnqueueType.values()[(int) num(v[37])];
        status = (int) num(v[38]);
        curBytes.set(num(v[39]));
        totalBytes = num(v[40]);
        chunkCount = (int) num(v[41]);
        eTag = (String) v[42];
        lastModified = (String) v[43];
        cacheControl = (String) v[44];
        cacheExpiredTime = num(v[45]);
        supportPartial = num(v[46]) != 0;
        curRetryTime = (int) num(v[47]);
        curRetryTimeInTotal = (int) num(v[48]);
        // Without the column the index is -1 (no backup url), but a NULL value reads as 0, the
        // first backup url.
        curBackUpUrlIndex = present[49] ? (int) num(v[49]) : -1;
        backUpUrlUsed = num(v[50]) != 0;
        httpsToHttpRetryUsed = num(v[51]) != 0;
        chunkDowngradeRetryUsed = num(v[52]) != 0;
        retryScheduleCount = (int) num(v[53]);
        retryDelayStatus = RetryDelayStatus.values()[(int) num(v[54])];
        // A row without the column counts as a first download; a present value of 0 does not.
        firstDownload = !present[55] || num(v[55]) != 0;
        firstSuccess = !present[56] || num(v[56]) != 0;
        autoResumed = num(v[57]) != 0;
        downloadFromReserveWifi = num(v[58]) != 0;
        pauseReserveOnWifi = num(v[59]) != 0;
        savePathRedirected = num(v[60]) != 0;
        if (present[61]) {
            notificationVisibility = (int) num(v[61]);
        }
        failedResumeCount = (int) num(v[62]);
        pausedResumeCount = (int) num(v[63]);
        uninstallResumeCount = (int) num(v[64]);
        lastFailedResumeTime = num(v[65]);
        lastUninstallResumeTime = num(v[66]);
        lastDownloadTime = num(v[67]);
        filePackageName = (String) v[68];
        appVersionCode = (int) num(v[69]);
        ttMd5CheckStatus = (int) num(v[70]);
        downloadTime = num(v[71]);
        realDownloadTime = num(v[72]);
        allConnectTime = num(v[73]);
        downloadPrepareTime = num(v[74]);
        firstSpeedTime = num(v[75]);
        // readJson turns null, empty or unparsable text into an empty object, so dbJsonData is
        // never null after a load.
        dbJsonData = readJson((String) v[76]);
    }

    private static long num(Object value) {
        // Only Long counts, because the cursor loop stores integer columns as Long; null and
        // Strings give 0.
        return value instanceof Long ? (Long) value : 0;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        Object[] v = columnValues();
        for (int i = 0; i < v.length; i++) {
            String column = DbConstants.TASK_COLUMNS[i];
            // null becomes a SQL NULL, Boolean becomes 1 or 0, and every other Number is stored as
            // a long, ints included.
            if (v[i] == null) {
                values.putNull(column);
            } else if (v[i] instanceof String) {
                values.put(column, (String) v[i]);
            } else if (v[i] instanceof Boolean) {
                values.put(column, (Boolean) v[i] ? 1 : 0);
            } else {
                values.put(column, ((Number) v[i]).longValue());
            }
        }
        return values;
    }

    /** Binds the row to parameters 1..getBindValueCount() of a statement over TASK_COLUMNS. */
    public void bindValue(SQLiteStatement statement) {
        // A null statement is ignored without a sign to the caller.
        if (statement == null) {
            return;
        }
        // Clearing first stops values from an earlier use of the same statement from staying
        // bound.
        statement.clearBindings();
        Object[] v = columnValues();
        // SQLite parameters are numbered from 1, so column i goes to parameter i + 1.
        for (int i = 0; i < v.length; i++) {
            if (v[i] == null) {
                statement.bindNull(i + 1);
            } else if (v[i] instanceof String) {
                statement.bindString(i + 1, (String) v[i]);
            } else if (v[i] instanceof Boolean) {
                statement.bindLong(i + 1, (Boolean) v[i] ? 1 : 0);
            } else {
                statement.bindLong(i + 1, ((Number) v[i]).longValue());
            }
        }
    }

    public int getBindValueCount() {
        // The statement must have exactly this many parameters, in TASK_COLUMNS order.
        return DbConstants.TASK_COLUMNS.length;
    }

    // ---- Parcelable ----

    protected DownloadInfo(Parcel in) {
        // Each read matches one write in writeToParcel, in the same order and of the same type;
        // one slip shifts every later field.
        id = in.readInt();
        url = in.readString();
        name = in.readString();
        title = in.readString();
        savePath = in.readString();
        mimeType = in.readString();
        packageName = in.readString();
        extra = in.readString();
        md5 = in.readString();
        iconUrl = in.readString();
        monitorScene = in.readString();
        downloadSettingString = in.readString();
        extraHeaders = in.createTypedArrayList(HttpHeader.CREATOR);
        backUpUrls = in.createStringArrayList();
        retryCount = in.readInt();
        backUpUrlRetryCount = in.readInt();
        // Must match the 13 values written. Android's readBooleanArray throws when the written
        // length differs from the array passed in.
        boolean[] options = new boolean[13];
        in.readBooleanArray(options);
        onlyWifi = options[0];
        showNotification = options[1];
        showNotificationForAutoResumed = options[2];
        autoInstall = options[3];
        force = options[4];
        needHttpsToHttpRetry = options[5];
        needRetryDelay = options[6];
        needDefaultHttpServiceBackUp = options[7];
        needReuseFirstConnection = options[8];
        needReuseChunkRunnable = options[9];
        needIndependentProcess = options[10];
        headConnectionAvailable = options[11];
        needChunkDowngradeRetry = options[12];
        // Written as its own int after the boolean array, not as part of it.
        needSDKMonitor = in.readInt() != 0;
        retryDelayTimeArray = in.readString();
        extraMonitorStatus = in.createIntArray();
        executorGroup = in.readInt();
        throttleNetSpeed = in.readLong();
        expectFileLength = in.readLong();
        minProgressTimeMsInterval = in.readInt();
        maxProgressCount = in.readInt();
        // Ordinal decoding: both processes must have the same EnqueueType constants in the same
        // order.
        enqueueType = EnqueueType.values()[in.readInt()];
        status = in.readInt();
        curBytes.set(in.readLong());
        totalBytes = in.readLong();
        chunkCount = in.readInt();
        eTag = in.readString();
        lastModified = in.readString();
        cacheControl = in.readString();
        cacheExpiredTime = in.readLong();
        httpStatusCode = in.readInt();
        httpStatusMessage = in.readString();
        headConnectionException = in.readString();
        preconnectLevel = in.readInt();
        networkQuality = in.readString();
        curRetryTime = in.readInt();
        curRetryTimeInTotal = in.readInt();
        curBackUpUrlIndex = in.readInt();
        forbiddenBackupUrls = in.createStringArrayList();
        retryScheduleCount = in.readInt();
        retryDelayStatus = RetryDelayStatus.values()[in.readInt()];
        asyncHandleStatus = AsyncHandleStatus.values()[in.readInt()];
        byteInvalidRetryStatus = ByteInvalidRetryStatus.values()[in.readInt()];
        // Sixteen entries, in the order of the second array in writeToParcel.
        boolean[] states = new boolean[16];
        in.readBooleanArray(states);
        supportPartial = states[0];
        rwConcurrent = states[1];
        backUpUrlUsed = states[2];
        forbiddenRetryed = states[3];
        httpsToHttpRetryUsed = states[4];
        chunkDowngradeRetryUsed = states[5];
        firstDownload = states[6];
        firstSuccess = states[7];
        successByCache = states[8];
        skipStatusHandler = states[9];
        autoResumed = states[10];
        addListenerToSameTask = states[11];
        forceIgnoreRecommendSize = states[12];
        downloadFromReserveWifi = states[13];
        pauseReserveOnWifi = states[14];
        savePathRedirected = states[15];
        // A parcel carrying an empty or unparsable string yields an empty object here instead of
        // failing.
        dbJsonData = readJson(in.readString());
        notificationVisibility = in.readInt();
        failedResumeCount = in.readInt();
        pausedResumeCount = in.readInt();
        uninstallResumeCount = in.readInt();
        lastFailedResumeTime = in.readLong();
        lastUninstallResumeTime = in.readLong();
        filePackageName = in.readString();
        appVersionCode = in.readInt();
        ttMd5CheckStatus = in.readInt();
        // The running marks cross processes too, so updateDownloadTime and updateRealDownloadTime
        // in the receiving process can close a span started elsewhere.
        startDownloadTime = in.readLong();
        downloadTime = in.readLong();
        realStartDownloadTime = in.readLong();
        realDownloadTime = in.readLong();
        allConnectTime = in.readLong();
        downloadPrepareTime = in.readLong();
        firstSpeedTime = in.readLong();
        lastDownloadTime = in.readLong();
        lastNotifyProgressTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout; the Parcel constructor reads it back field by
        // field.
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(savePath);
        dest.writeString(mimeType);
        dest.writeString(packageName);
        dest.writeString(extra);
        dest.writeString(md5);
        dest.writeString(iconUrl);
        dest.writeString(monitorScene);
        dest.writeString(downloadSettingString);
        // writeTypedList and writeStringList write a marker for a null list, and the create
        // methods give null back, so null survives the trip.
        dest.writeTypedList(extraHeaders);
        dest.writeStringList(backUpUrls);
        dest.writeInt(retryCount);
        dest.writeInt(backUpUrlRetryCount);
        // The position of each flag here is its index in options[] on the reading side.
        dest.writeBooleanArray(new boolean[]{onlyWifi, showNotification, showNotificationForAutoResumed, autoInstall,
                force, needHttpsToHttpRetry, needRetryDelay, needDefaultHttpServiceBackUp, needReuseFirstConnection,
                needReuseChunkRunnable, needIndependentProcess, headConnectionAvailable, needChunkDowngradeRetry});
        dest.writeInt(needSDKMonitor ? 1 : 0);
        dest.writeString(retryDelayTimeArray);
        dest.writeIntArray(extraMonitorStatus);
        dest.writeInt(executorGroup);
        dest.writeLong(throttleNetSpeed);
        dest.writeLong(expectFileLength);
        dest.writeInt(minProgressTimeMsInterval);
        dest.writeInt(maxProgressCount);
        dest.writeInt(enqueueType.ordinal());
        dest.writeInt(status);
        dest.writeLong(curBytes.get());
        dest.writeLong(totalBytes);
        dest.writeInt(chunkCount);
        dest.writeString(eTag);
        dest.writeString(lastModified);
        dest.writeString(cacheControl);
        dest.writeLong(cacheExpiredTime);
        dest.writeInt(httpStatusCode);
        dest.writeString(httpStatusMessage);
        dest.writeString(headConnectionException);
        dest.writeInt(preconnectLevel);
        dest.writeString(networkQuality);
        dest.writeInt(curRetryTime);
        dest.writeInt(curRetryTimeInTotal);
        dest.writeInt(curBackUpUrlIndex);
        dest.writeStringList(forbiddenBackupUrls);
        dest.writeInt(retryScheduleCount);
        dest.writeInt(retryDelayStatus.ordinal());
        dest.writeInt(asyncHandleStatus.ordinal());
        dest.writeInt(byteInvalidRetryStatus.ordinal());
        dest.writeBooleanArray(new boolean[]{supportPartial, rwConcurrent, backUpUrlUsed, forbiddenRetryed,
                httpsToHttpRetryUsed, chunkDowngradeRetryUsed, firstDownload, firstSuccess, successByCache,
                skipStatusHandler, autoResumed, addListenerToSameTask, forceIgnoreRecommendSize,
                downloadFromReserveWifi, pauseReserveOnWifi, savePathRedirected});
        // The extra values cross as JSON text; readJson parses them back.
        dest.writeString(dbJsonData.toString());
        dest.writeInt(notificationVisibility);
        dest.writeInt(failedResumeCount);
        dest.writeInt(pausedResumeCount);
        dest.writeInt(uninstallResumeCount);
        dest.writeLong(lastFailedResumeTime);
        dest.writeLong(lastUninstallResumeTime);
        dest.writeString(filePackageName);
        dest.writeInt(appVersionCode);
        dest.writeInt(ttMd5CheckStatus);
        dest.writeLong(startDownloadTime);
        dest.writeLong(downloadTime);
        dest.writeLong(realStartDownloadTime);
        dest.writeLong(realDownloadTime);
        dest.writeLong(allConnectTime);
        dest.writeLong(downloadPrepareTime);
        dest.writeLong(firstSpeedTime);
        dest.writeLong(lastDownloadTime);
        dest.writeLong(lastNotifyProgressTime);
    }

    @Override
    public int describeContents() {
        // Zero because nothing written here is a file descriptor.
        return 0;
    }

    /**
     * Never returns null: null, empty or unparsable text gives a new empty JSONObject, and parse
     * errors are dropped without a trace.
     */
    private static JSONObject readJson(String text) {
        try {
            return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
