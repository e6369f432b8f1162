package com.ss.android.socialbase.downloader.constants;

/**
 * The columns of the download database's three tables, in the order their rows are bound; each
 * table's key is a download's id.
 */
public class DbConstants {

    /** A download, in the order DownloadInfo binds it. */
    public static final String[] TASK_COLUMNS = {"_id", "url", "savePath", "name", "title", "mimeType",
            "packageName", "extra", "md5", "iconUrl", "monitorScene", "downloadSetting", "extraHeaders", "backUpUrls",
            "retryCount", "backUpUrlRetryCount", "onlyWifi", "showNotification", "showNotificationForAutoResumed",
            "autoInstall", "force", "needHttpsToHttpRetry", "needRetryDelay", "retryDelayTimeArray",
            "needDefaultHttpServiceBackUp", "needReuseFirstConnection", "needReuseChunkRunnable",
            "needIndependentProcess", "headConnectionAvailable", "needChunkDowngradeRetry", "needSDKMonitor",
            "extraMonitorStatus", "executorGroup", "throttleNetSpeed", "expectFileLength", "minProgressTimeMsInterval",
            "maxProgressCount", "enqueueType", "status", "curBytes", "totalBytes", "chunkCount", "eTag", "lastModified",
            "cacheControl", "cacheExpiredTime", "supportPartial", "curRetryTime", "curRetryTimeInTotal",
            "curBackUpUrlIndex", "backUpUrlUsed", "httpsToHttpRetryUsed", "chunkDowngradeRetryUsed",
            "retryScheduleCount", "retryDelayStatus", "isFirstDownload", "isFirstSuccess", "autoResumed",
            "downloadFromReserveWifi", "pauseReserveOnWifi", "savePathRedirected", "notificationVisibility",
            "failedResumeCount", "pausedResumeCount", "uninstallResumeCount", "lastFailedResumeTime",
            "lastUninstallResumeTime", "lastDownloadTime", "filePackageName", "appVersionCode", "ttMd5CheckStatus",
            "downloadTime", "realDownloadTime", "allConnectTime", "downloadPrepareTime", "firstSpeedTime", "dbJsonData"};
    /**
     * Rows are bound by position, so a column added anywhere but the end shifts every binding
     * after it in DownloadInfo too.
     */
    public static final String[] TASK_KEY_COLUMNS = {"_id"};

    /** A chunk, in the order DownloadSegment binds it (the names its toContentValues writes). */
    public static final String[] CHUNK_COLUMNS = {"_id", "chunkIndex", "startOffset", "curOffset", "endOffset",
            "chunkContentLen", "hostChunkIndex"};
    /**
     * The download's id, not the chunk index, so every chunk of one download shares this key;
     * chunkIndex tells them apart.
     */
    public static final String[] CHUNK_KEY_COLUMNS = {"_id"};

    /** The segmented mode's saved segments: a download's id and its segments as one JSON array. */
    public static final String[] SEGMENT_COLUMNS = {"_id", "info"};
    /**
     * One row per download: the whole segment list is written as one value, never a single
     * segment.
     */
    public static final String[] SEGMENT_KEY_COLUMNS = {"_id"};
}
