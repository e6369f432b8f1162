/*
 * Starts app downloads and tracks them through one shared instance: it finds existing download
 * records, builds and starts download tasks, and passes pause, resume, restart and install
 * requests to the Downloader engine. initDownloader stores the callbacks and then runs a one-time
 * setup. That setup hands the context to DownloadConfig.init, registers broadcast receivers and
 * installs a retry scheduler. Most later calls read the application context back from
 * DownloadConfig. startDownload turns a DownloadTaskConfig into a DownloadTask and starts it,
 * either at once or after a notification-permission dialog. Setting keys, intent actions, header
 * names and mime types are produced at runtime by decodeString from the shared table at the end of
 * the class.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import com.ss.android.download.api.config.AppConfig;

import com.ss.android.socialbase.appdownloader.interfaces.ActivityDialogCallback;
import com.ss.android.socialbase.appdownloader.interfaces.AppCallback;
import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadConfig;
import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadDepend;
import com.ss.android.socialbase.appdownloader.interfaces.AppEventHandler;
import com.ss.android.socialbase.appdownloader.interfaces.AppInfoCallback;
import com.ss.android.socialbase.appdownloader.interfaces.DownloadEventListener;
import com.ss.android.socialbase.appdownloader.interfaces.DownloadMonitorSource;
import com.ss.android.socialbase.appdownloader.interfaces.NotificationHandler;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.appdownloader.impls.DownloadNotificationListener;
import com.ss.android.socialbase.appdownloader.notification.NotificationListener;
import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionDialog;
import com.ss.android.socialbase.appdownloader.notification.ThumbnailCache;
import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.constants.SdkConstants;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.DownloadHandler;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.depend.HijackProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.ReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppDownloadManager {
    /**
     * Assigned in the static block to the class's simple name and used as the log tag for every
     * DownloadLogger call here.
     */
    private static final String TAG;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppDownloadManager INSTANCE = null;
    /**
     * Static, so the setup in initialize runs once per loaded class, no matter how many times
     * initDownloader is called.
     */
    private static boolean initialized = false;
    /**
     * Set only after all three registerReceiver calls succeed. If one of them throws, it stays
     * false and the next call to registerReceivers tries again.
     */
    private static boolean receiverRegistered = false;
    private String appName;
    private String downloadDir;
    /**
     * Created lazily in registerReceivers. The same receiver instance is registered under three
     * separate intent filters.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * This field and the next two are overwritten by initDownloader only when a non-null value is
     * passed, so passing null keeps the earlier value.
     */
    private AppInfoCallback downloadCallback;
    private AppDownloadDepend downloadDepend;
    /**
     * Read on every callback by the default DownloadDepend that startDownload creates, so a
     * handler set after a task starts is still used.
     */
    private NotificationHandler notificationHandler;
    private DownloadEventListener downloadEventListener;
    private AppDownloadConfig downloadConfig;
    private AppEventHandler eventHandler;
    private AppCallback appCallback;
    private HijackProvider hijackProvider;
    private DownloadHandler downloadHandler;
    private boolean enabled = false;
    private AppConfig appConfig;

    public String getDownloadDir() {
        return this.downloadDir;
    }

    /**
     * Returns null for an empty url or null context. Otherwise it looks up the record by url in
     * four directories in a fixed order: the engine's global save dir, the app's external
     * Downloads dir, the public Downloads dir, then the internal files dir. The first hit wins.
     * Only after all four miss, and only if a boolean setting is on, does it fall back to any
     * record for the url that is marked as save-path-redirected.
     */
    public DownloadInfo findDownloadInfo(Context context, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || context == null) {
            return null;
        }
        DownloadInfo downloadInfo = null;
        try {
            // getGlobalSaveDir or the next storage calls may return a null dir;
            // findDownloadInfoInDir returns null for it, so the chain simply moves on.
            downloadInfo = findDownloadInfoInDir(context, downloadUrl, this.getGlobalSaveDir());
            if (downloadInfo == null) {
                downloadInfo = findDownloadInfoInDir(context, downloadUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            }
            if (downloadInfo == null) {
                downloadInfo = findDownloadInfoInDir(context, downloadUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            }
            if (downloadInfo == null) {
                downloadInfo = findDownloadInfoInDir(context, downloadUrl, context.getFilesDir());
            }
            // The setting comes from DownloadSettings.getEmpty, not from per-download settings, so
            // the redirect fallback is controlled globally.
            boolean redirectEnabled = DownloadSettings.getEmpty().getBoolean(decodeString(560, 585, 9062));
            if (downloadInfo == null && redirectEnabled) {
                downloadInfo = findRedirectedDownloadInfo(context, downloadUrl);
            }
        } catch (Throwable ex) {
            DownloadLogger.info(AppDownloadManager.TAG, String.format(decodeString(585, 612, 6686), ex.getMessage()));
            downloadInfo = null;
        }
        return downloadInfo;
    }

    /**
     * Returns the download id found for the url and save path, or 0 when the config or its context
     * is null, the url is empty, the save path or file name ends up empty, or anything throws.
     * When the permission dialog is shown, the id is returned before the task has started; the
     * task starts only once the user answers.
     */
    public int startDownload(DownloadTaskConfig taskConfig) {
        int downloadId = 0;
        if (taskConfig == null || taskConfig.getContext() == null) {
            return downloadId;
        }
        try {
            // Caller headers go through buildExtraHeaders, which drops empty entries and may add
            // one default header.
            List<HttpHeader> httpHeaders = this.buildExtraHeaders(taskConfig.getDownloadInfos());
            String downloadUrl = taskConfig.getUrl();
            if (TextUtils.isEmpty(downloadUrl)) {
                return downloadId;
            }
            int progress = taskConfig.getProgress();
            boolean forceMainThread = false;
            // A progress of 0 sets the flag later passed to generateFileName as fixedUrl and to
            // executeTask, which then marks the save path as redirected. The same progress value
            // is also what executeTask stores as the anti-hijack error code.
            if (progress == 0) {
                forceMainThread = true;
            }
            String filename = taskConfig.getFilePath();
            String appName = taskConfig.getAppName();
            boolean fixedUrl = forceMainThread;
            if (TextUtils.isEmpty(filename)) {
                // The notification title is passed here and is also used as the mime type below,
                // so it affects both the generated name and the type.
                filename = DownloadUtils.generateFileName(downloadUrl, appName, taskConfig.getNotificationTitle(), fixedUrl);
            }
            // keep only the last 255 characters of the file name
            if (filename.length() > 255) {
                // Example: a 300-character name becomes substring(45), which keeps the tail so the
                // file extension survives.
                filename = filename.substring(filename.length() - 255);
            }
            if (TextUtils.isEmpty(appName)) {
                // With no app name, the file name becomes the task title and is used in the log
                // lines that report how the task was started.
                appName = filename;
            }
            String mimeType = taskConfig.getNotificationTitle();
            // The same rule as fixFileName: a name with a particular suffix and a type that isn't
            // the APK type gets a fixed mime type instead.
            if (filename.endsWith(decodeString(292, 296, 4477)) && !DownloadUtils.isApkMimeType(taskConfig.getNotificationTitle())) {
                mimeType = decodeString(296, 335, 1505);
            }
            String savePath = taskConfig.getTargetDir();
            if (TextUtils.isEmpty(taskConfig.getTargetDir())) {
                savePath = DownloadUtils.getDefaultDir();
            }
            if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(filename)) {
                return downloadId;
            }
            // The id is looked up before the task exists, so per-id settings can be bound to it
            // and read back through DownloadSettings.getById below.
            downloadId = DownloadConfig.findDownloadId(downloadUrl, savePath);
            DownloadSettings downloadSettings = DownloadSettings.forJson(taskConfig.getExtra());
            // When this flag is set in the task's extra settings and the engine already has a
            // record for the id, the record's saved setting string replaces the task's extra. If
            // that string fails to parse, the original extra is kept.
            boolean clicked = downloadSettings.getBoolean(decodeString(335, 364, 2817));
            if (clicked) {
                DownloadInfo mDownloadInf = Downloader.getInstance(DownloadConfig.getAppContext()).getDownloadInfo(downloadId);
                if (mDownloadInf != null) {
                    try {
                        taskConfig.setExtra(new JSONObject(mDownloadInf.getDownloadSettingString()));
                    } catch (Throwable ignored) {
                    }
                }
            }
            // Bound after the possible replacement above, so the getById reads that follow see the
            // final extra.
            DownloadSettings.bindSettings(downloadId, taskConfig.getExtra());
            boolean isForceDownload = taskConfig.isForceDownload();
            // All four must hold: the per-id int setting (default 1) equals 1, the caller didn't
            // force the download, a file already exists at savePath plus filename, and the engine
            // has no record for the id. Example: a leftover file with no record makes
            // isForceDownload true.
            boolean hasHijackError = DownloadSettings.getById(downloadId).getInt(decodeString(364, 376, 7398), 1) == 1 && !isForceDownload && com.ss.android.socialbase.downloader.utils.DownloadUtils.fileExists(savePath, filename) && Downloader.getInstance(taskConfig.getContext()).getDownloadInfo(downloadId) == null;
            if (hasHijackError) {
                isForceDownload = true;
            }
            IDownloadListener downloadListener = taskConfig.getDownloadCompleteListener();
            // A NotificationListener is built only when the caller gave no listener and either
            // notification flag is set. A caller-supplied notification builder takes priority over
            // building one from the id, names and path.
            if (downloadListener == null && (taskConfig.isShowNotification() || taskConfig.isAutoInstallWithoutNotification())) {
                if (taskConfig.getNotificationBuilder() != null) {
                    downloadListener = new NotificationListener(taskConfig.getNotificationBuilder());
                } else {
                    downloadListener = new NotificationListener(taskConfig.getContext(), downloadId, appName, savePath, filename, taskConfig.getDownloadKey());
                }
            }
            DownloadDepend downloadPolicy = taskConfig.getRetryPolicy();
            // The fallback depend only forwards monitor status to notificationHandler. A
            // caller-supplied retry policy replaces it completely.
            if (downloadPolicy == null) {
                downloadPolicy = new DownloadDepend() {

                    @Override
                    public void onMonitorStatus(DownloadInfo downloadInfo, BaseException baseException, int responseCode) {
                        if (AppDownloadManager.this.notificationHandler != null) {
                            AppDownloadManager.this.notificationHandler.onDownloadStatusChanged(downloadInfo, baseException, responseCode);
                        }
                    }
                };
            }
            // Every globally registered complete handler is appended to this task config before
            // the task is built.
            List<DownloadCompleteHandler> globalDownloadInterceptors = DownloadConfig.getCompleteHandlers();
            if (!globalDownloadInterceptors.isEmpty()) {
                for (DownloadCompleteHandler globalDownloadInterceptor : globalDownloadInterceptors) {
                    taskConfig.addDownloadInterceptor(globalDownloadInterceptor);
                }
            }
            String extraValue = taskConfig.getDownloadKey();
            // The download key is treated as a JSON string (or an empty object when blank), and
            // two boolean flags are added to it. If the key isn't valid JSON, the exception is
            // swallowed and extraValue stays as the original string without the flags.
            try {
                JSONObject json = null;
                if (TextUtils.isEmpty(extraValue)) {
                    json = new JSONObject();
                } else json = new JSONObject(extraValue);
                json.put(decodeString(417, 447, 5598), taskConfig.isRetryEnabled());
                json.put(decodeString(447, 480, 337), taskConfig.isAutoInstallWithoutNotification());
                extraValue = json.toString();
            } catch (Throwable ignored) {
            }
            // Auto-install without a notification still counts as showing one, so the engine is
            // told to show notifications in that case too.
            boolean showNotification = taskConfig.isShowNotification() || taskConfig.isAutoInstallWithoutNotification();
            // The thumbnail is preloaded by download id only when notifications are shown and a
            // per-id int setting is at least 1.
            if (showNotification && DownloadSettings.getById(downloadId).getIntValue(decodeString(480, 502, 4898)) >= 1) {
                ThumbnailCache.getInstance().loadBitmap(downloadId, taskConfig.getExtraInfo());
            }
            // The listener is registered under its hashCode as key, or 0 when there is none, for
            // the NOTIFICATION event type. createMonitor returns null when getNotificationParams
            // is null.
            DownloadTask task = Downloader.with(taskConfig.getContext()).url(downloadUrl).backUpUrls(taskConfig.getBackupUrls()).name(filename).title(appName).savePath(savePath).onlyWifi(taskConfig.isOnlyWifi()).extraHeaders(httpHeaders).depend(downloadPolicy).retryCount(taskConfig.getRetryCount()).backUpUrlRetryCount(taskConfig.getBackUpUrlRetryCount()).showNotification(showNotification).extra(extraValue).mimeType(mimeType).minProgressTimeMsInterval(taskConfig.getMinProgressTimeMs()).maxProgressCount(taskConfig.getMaxProgressCount()).mainThreadListener(taskConfig.getDownloadListener()).addDownloadListener(downloadListener == null ? 0 : downloadListener.hashCode(), downloadListener, DownloadEventType.NOTIFICATION, taskConfig.isAutoInstallWithoutNotification()).notificationEventListener(this.createMonitor(taskConfig.getNotificationParams())).force(isForceDownload).autoResumed(taskConfig.isAutoResumed()).showNotificationForAutoResumed(taskConfig.isSkipVerify()).chunkStategy(taskConfig.getChunkStrategy()).chunkAdjustCalculator(taskConfig.getChunkAdjustCalculator()).needHttpsToHttpRetry(taskConfig.isNeedHttpsToHttpRetry()).packageName(taskConfig.getPackageName()).md5(taskConfig.getMd5()).expectFileLength(taskConfig.getFileSize()).needRetryDelay(taskConfig.isNeedRetryDelay()).retryDelayTimeArray(taskConfig.getRetryDelayTimeArray()).needDefaultHttpServiceBackUp(taskConfig.isNeedDefaultHttpServiceBackUp()).needReuseFirstConnection(taskConfig.isNeedReuseFirstConnection()).needReuseChunkRunnable(taskConfig.isNeedReuseChunkRunnable()).needIndependentProcess(taskConfig.isEnableIndependentProcess()).enqueueType(taskConfig.getEnqueueType()).monitorDepend(taskConfig.getSdkConfig()).retryDelayTimeCalculator(taskConfig.getRetryDelayTimeCalculator()).headConnectionAvailable(taskConfig.isHeadConnectionAvailable()).fileUriProvider(taskConfig.getUriProvider()).diskSpaceHandler(taskConfig.getDownloadCallback()).needChunkDowngradeRetry(taskConfig.isNeedChunkDowngradeRetry()).notificationClickCallback(taskConfig.getDownloadMonitor()).downloadSetting(taskConfig.getExtra()).iconUrl(taskConfig.getExtraInfo()).needSDKMonitor(taskConfig.isNeedSDKMonitor()).monitorScene(taskConfig.getMonitorScene()).extraMonitorStatus(taskConfig.getExtraMonitorStatus()).executorGroup(taskConfig.getTaskType()).throttleNetSpeed(taskConfig.getTotalLength()).distinctDirectory(taskConfig.isDistinctDirectory()).setAutoInstall(taskConfig.isAutoInstall());
            // Complete handlers, including the global ones added above, are attached only when the
            // list isn't empty.
            if (!(task == null || taskConfig.getDownloadCompleteHandlers().isEmpty())) {
                task.setDownloadCompleteHandlers(taskConfig.getDownloadCompleteHandlers());
            }
            final DownloadTask downloadTask = task;
            // These finals are captured by the dialog callback: str is the title used in logs,
            // retryCount holds progress (executeTask's int argument), and autoResumed holds the
            // redirect flag.
            String str = appName;
            final boolean autoResumed = fixedUrl;
            final int retryCount = progress;
            if (task == null) {
                return downloadId;
            }
            // The dialog is shown only when all hold: notifications are shown, install-direct is
            // set, the activity exists and isn't finishing, and notifications are disabled.
            // Otherwise the task starts immediately in the else branch.
            if (showNotification && taskConfig.isInstallDirect() && taskConfig.getActivity() != null && !taskConfig.getActivity().isFinishing() && !NotificationPermissionDialog.isNotificationEnabled()) {
                NotificationPermissionDialog.showDialog(taskConfig.getActivity(), new ActivityDialogCallback() {
                    private static short[] encodedStrings = new short[] {6699, 6698, 6705, 6700, 6691, 6700, 6694, 6692, 6705, 6700, 6698, 6699, 6757, 6709, 6688, 6711, 6696, 6700, 6710, 6710, 6700, 6698, 6699, 6757, 6690, 6711, 6692, 6699, 6705, 6688, 6689, 6761, 6757, 6710, 6705, 6692, 6711, 6705, 6757, 6689, 6698, 6706, 6699, 6697, 6698, 6692, 6689, 6757, 6783, 8565, 8564, 8559, 8562, 8573, 8562, 8568, 8570, 8559, 8562, 8564, 8565, 8507, 8555, 8574, 8553, 8566, 8562, 8552, 8552, 8562, 8564, 8565, 8507, 8575, 8574, 8565, 8562, 8574, 8575, 8503, 8507, 8552, 8559, 8570, 8553, 8559, 8507, 8575, 8564, 8556, 8565, 8567, 8564, 8570, 8575, 8507, 8481};

                    @Override
                    public void onConfirm() {
                        // Confirm and cancel both start the same task with the same arguments;
                        // only the log text differs, so the dialog delays the start but never
                        // blocks it.
                        DownloadLogger.info(AppDownloadManager.TAG, decodeString(49, 97, 8475) + str);
                        AppDownloadManager.this.executeTask(downloadTask, retryCount, autoResumed);
                    }

                    @Override
                    public void onCancel() {
                        DownloadLogger.info(AppDownloadManager.TAG, decodeString(0, 49, 6725) + str);
                        AppDownloadManager.this.executeTask(downloadTask, retryCount, autoResumed);
                    }

                    // XOR-decodes the slice [start, end) of encodedStrings with the given key
                    private static String decodeString(int start, int end, int key) {
                        char[] chars = new char[(end - start)];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (encodedStrings[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            } else {
                // This is the immediate path: it logs, then starts the task on the calling
                // thread's call to executeTask.
                DownloadLogger.info(AppDownloadManager.TAG, decodeString(502, 560, 9711) + str);
                this.executeTask(task, progress, autoResumed);
                task.getDownloadInfo();
            }
        } catch (Throwable ex) {
            // Failures are reported to the monitor as a BaseException with code 1003 and a message
            // built from the throwable. The method then returns 0 even if an id was already found.
            DownloadMonitorHelper.reportDependMonitor(taskConfig.getSdkConfig(), null, new BaseException(1003, com.ss.android.socialbase.downloader.utils.DownloadUtils.getThrowableMessage(ex, decodeString(376, 391, 5964))), 0);
            DownloadLogger.error(AppDownloadManager.TAG, String.format(decodeString(391, 417, 8408), ex));
            return 0;
        }
        return downloadId;
    }

    /**
     * Starts the task, then reads back its DownloadInfo. The int argument is stored as the
     * anti-hijack error code. The redirect mark is only ever set here, never cleared. Nothing
     * happens for a null task, and both steps are skipped when download leaves no info.
     */
    private void executeTask(DownloadTask task, int downloadId, boolean fixedUrl) {
        if (task != null) {
            task.download();
            DownloadInfo downloadInfo = task.getDownloadInfo();
            if (downloadInfo != null) {
                downloadInfo.setAntiHijackErrorCode(downloadId);
            }
            // This condition reduces to: the info is non-null and fixedUrl is true.
            if (!(downloadInfo == null || !fixedUrl || downloadInfo == null)) {
                downloadInfo.setSavePathRedirected(fixedUrl);
            }
        }
    }

    /**
     * Returns the first record for the url that executeTask marked as redirected. A null list, or
     * no marked record, gives null.
     */
    private DownloadInfo findRedirectedDownloadInfo(Context context, String url) {
        List<DownloadInfo>downloadInfos = Downloader.getInstance(context).getDownloadInfoList(url);
        if (downloadInfos != null) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo != null && downloadInfo.isSavePathRedirected()) {
                    return downloadInfo;
                }
            }
        }
        return null;
    }

    public void setDownloadEventListener(DownloadEventListener downloadEventListener) {
        this.downloadEventListener = downloadEventListener;
    }

    /**
     * Double-checked locking: the lock is taken only while INSTANCE is still null, and the second
     * check stops two threads from both creating an instance.
     */
    public static AppDownloadManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AppDownloadManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppDownloadManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Despite its name, this returns a mime type and never a file name. A non-empty name with the
     * checked suffix, paired with a type that isn't the APK type, yields a fixed type. Every other
     * case, including an empty name, returns mimeType unchanged, which may be null.
     */
    public String fixFileName(String fileName, String mimeType) {
        if (TextUtils.isEmpty(fileName) || !fileName.endsWith(decodeString(612, 616, 2204)) || DownloadUtils.isApkMimeType(mimeType)) {
            return mimeType;
        }
        return decodeString(616, 655, 64);
    }

    /**
     * Copies each entry that is non-null and has a non-empty name and value into a new list, so
     * the caller's objects aren't shared. The name check is an exact, case-sensitive equals.
     * Example: a null or empty input returns a list holding only the added default header.
     */
    private List<HttpHeader> buildExtraHeaders(List<HttpHeader> responseHeaders) {
        boolean hasAcceptEncoding = false;
        List<HttpHeader> headers = new ArrayList<>();
        if (responseHeaders != null && responseHeaders.size() > 0) {
            for (HttpHeader httpHeader : responseHeaders) {
                if (!(httpHeader == null || TextUtils.isEmpty(httpHeader.getName()) || TextUtils.isEmpty(httpHeader.getValue()))) {
                    if (httpHeader.getName().equals(decodeString(0, 10, 3567))) {
                        hasAcceptEncoding = true;
                    }
                    headers.add(new HttpHeader(httpHeader.getName(), httpHeader.getValue()));
                }
            }
        }
        if (!hasAcceptEncoding) {
            // The name checked above and the name added here come from different slices of the
            // table. The value is DownloadConstants.DEFAULT_HEADER_VALUE.
            headers.add(new HttpHeader(decodeString(10, 20, 4836), DownloadConstants.DEFAULT_HEADER_VALUE));
        }
        return headers;
    }

    public DownloadHandler getDownloadHandler() {
        return this.downloadHandler;
    }

    public boolean isOptionEnabled() {
        // A missing key defaults to 1, so the option counts as enabled unless the global settings
        // set it to another value.
        return DownloadSettings.getGlobalSettings().optInt(decodeString(733, 752, 1835), 1) == 1;
    }

    /**
     * Returns null for a null context, empty url or null dir. Otherwise the engine is asked for a
     * record matching both the url and the dir's absolute path.
     */
    private DownloadInfo findDownloadInfoInDir(Context context, String url, File dir) {
        DownloadInfo downloadInfo = null;
        if (!(context == null || TextUtils.isEmpty(url) || dir == null)) {
            downloadInfo = Downloader.getInstance(context).getDownloadInfo(url, dir.getAbsolutePath());
        }
        return downloadInfo;
    }

    public AppEventHandler getEventHandler() {
        return this.eventHandler;
    }

    public AppCallback getAppCallback() {
        return this.appCallback;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AppDownloadManager() {
    }

    public void setWifiStatusListener(ReserveWifiStatusListener wifiStatusListener) {
        Downloader.getInstance(DownloadConfig.getAppContext()).setReserveWifiStatusListener(wifiStatusListener);
    }

    /**
     * Separate filters are needed because an Android IntentFilter that declares a data scheme only
     * matches intents carrying data with that scheme. The first filter (three actions, no data)
     * can't be merged with the two scheme-bound filters. Registration uses the application context
     * from DownloadConfig, so it must follow DownloadConfig.init.
     */
    private void registerReceivers() {
        if (!receiverRegistered) {
            if (this.downloadReceiver == null) {
                this.downloadReceiver = new DownloadReceiver();
            }
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(decodeString(59, 95, 5270));
                filter.addAction(decodeString(95, 131, 257));
                filter.addAction(decodeString(131, 173, 2147));
                IntentFilter pkgReceiver = new IntentFilter();
                pkgReceiver.addAction(decodeString(173, 208, 3));
                pkgReceiver.addAction(decodeString(208, 246, 816));
                pkgReceiver.addDataScheme(decodeString(246, 253, 3688));
                IntentFilter dlSuccReceiver = new IntentFilter();
                dlSuccReceiver.addAction(decodeString(253, 288, 3779));
                dlSuccReceiver.addDataScheme(decodeString(288, 292, 5190));
                DownloadConfig.getAppContext().registerReceiver(this.downloadReceiver, filter);
                DownloadConfig.getAppContext().registerReceiver(this.downloadReceiver, pkgReceiver);
                DownloadConfig.getAppContext().registerReceiver(this.downloadReceiver, dlSuccReceiver);
                receiverRegistered = true;
            } catch (Exception ex) {
                // A failure is only printed; receiverRegistered stays false, so the next call
                // retries.
                ex.printStackTrace();
            }
        }
    }

    public void setHijackProvider(HijackProvider hijackProvider) {
        this.hijackProvider = hijackProvider;
    }

    public ReserveWifiStatusListener getWifiStatusListener() {
        return Downloader.getInstance(DownloadConfig.getAppContext()).getReserveWifiStatusListener();
    }

    public static boolean checkStatus(Context context, int downloadId) {
        // True only when installWithCallback returns 1.
        return DownloadUtils.installWithCallback(context, downloadId, true) == 1;
    }

    /**
     * Does nothing for a null context or once initialized is set. The order matters:
     * DownloadConfig.init runs before registerReceivers, which reads the application context it
     * provides.
     */
    private void initialize(Context context) {
        if (context != null && !initialized) {
            SdkConstants.init(decodeString(20, 59, 7433));
            DownloadConfig.init(context);
            DownloadConfig.setWifiReserveHandler(new DownloadNotificationListener());
            registerReceivers();
            registerRetryJobScheduler();
            initialized = true;
        }
    }

    /**
     * Returns null for a null source, so startDownload passes no notification event listener.
     * Event types 9, 8, 10 and 1, 3, 5, 6, 7 are each forwarded to a different onEvent overload;
     * any other type is dropped.
     */
    private DownloadNotificationEventListener createMonitor(final DownloadMonitorSource source) {
        return source == null ? null : new DownloadNotificationEventListener() {

            @Override
            public void onNotificationEvent(int type, DownloadInfo downloadInfo, String value, String extra) {
                switch (type) {
                    case 9:
                        source.onEvent(DownloadConfig.getAppContext(), value);
                        return;
                    case 8:
                        // This branch, the status branch below and type 10 all use downloadInfo,
                        // so a null info reaching them throws. Type 9 passes only the value with
                        // the application context.
                        source.onEvent(type, downloadInfo.getPackageName(), value, extra);
                        return;
                    case 7:
                    case 6:
                    case 5:
                    case 3:
                    case 1:
                        source.onEvent(type, value, downloadInfo.getStatus(), downloadInfo.getDownloadTime());
                        return;
                    case 10:
                        source.onEvent(downloadInfo);
                }
            }

            @Override
            public boolean interceptInstall(boolean isMobileApi) {
                // Install interception and the enable flag are decided entirely by the source.
                return source.shouldHandle(isMobileApi);
            }

            @Override
            public String getEnableFlag() {
                return source.getEventTag();
            }
        };
    }

    @Deprecated
    public void initDownloader(Context context, String downloadDir, AppInfoCallback downloadCallback, AppDownloadDepend downloadDepend, NotificationHandler notificationHandler) {
        NotificationHandler notificationHandler2 = notificationHandler;
        if (downloadCallback != null) {
            this.downloadCallback = downloadCallback;
        }
        if (downloadDepend != null) {
            this.downloadDepend = downloadDepend;
        }
        if (notificationHandler2 != null) {
            this.notificationHandler = notificationHandler2;
        }
        this.initialize(context);
    }

    public AppDownloadConfig getDownloadConfig() {
        return this.downloadConfig;
    }

    /**
     * Maps an action code to an engine call on the given id. Codes -2 resume, -3 installs, -1 and
     * -4 restart, and 1 to 5, 7 and 8 pause. Any other code, such as 0 or 6, does nothing.
     * Example: action 3 calls pause(downloadedIds).
     */
    public void controlDownload(Context context, int downloadedIds, int action) {
        Exception e;
        switch (action) {
            case -2:
                try {
                    Downloader.getInstance(context).resume(downloadedIds);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case -3:
                try {
                    DownloadUtils.installWithCallback(context, downloadedIds, true);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case -4:
            case -1:
                try {
                    Downloader.getInstance(context).restart(downloadedIds);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                try {
                    Downloader.getInstance(context).pause(downloadedIds);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            default:
                return;
        }
        // Reached only through a break from one of the catch blocks, so e is always assigned here;
        // exceptions are printed, not rethrown.
        e.printStackTrace();
    }

    public File getGlobalSaveDir() {
        // Uses the application context that DownloadConfig holds, so it relies on initialize
        // having run.
        return Downloader.getInstance(DownloadConfig.getAppContext()).getGlobalSaveDir();
    }

    public DownloadEventListener getDownloadEventListener() {
        return this.downloadEventListener;
    }

    public void setAppCallback(AppCallback appCallback) {
        this.appCallback = appCallback;
    }

    public void setDownloadDir(String downloadDir) {
        // A null or empty argument is ignored, and the previous directory is kept.
        if (!TextUtils.isEmpty(downloadDir)) {
            this.downloadDir = downloadDir;
        }
    }

    public String getAppName() {
        return this.appName;
    }

    public void setDefaultSavePath(String defaultSavePath) {
        Downloader.getInstance(DownloadConfig.getAppContext()).setDefaultSavePath(defaultSavePath);
    }

    public List<DownloadInfo> getDownloadingInfos(Context context) {
        // Only downloads whose mime type matches the fixed type taken from the table are returned.
        return Downloader.getInstance(context).getDownloadingDownloadInfosWithMimeType(decodeString(694, 733, 937));
    }

    private void registerRetryJobScheduler() {
        // JobScheduler needs API 21, so below that no retry listener is installed here and
        // RetryJobSchedulerService is never asked to schedule.
        if (Build.VERSION.SDK_INT >= 21) {
            RetryScheduler.setRetryListener(new RetryScheduler.RetryListener() {
                @Override
                public void onRetryScheduled(DownloadInfo downloadInfo, long delay, boolean isMobileApi, int responseCode) {
                    // The delay, API flag and response code come from RetryScheduler unchanged.
                    RetryJobSchedulerService.scheduleJob(downloadInfo, delay, isMobileApi, responseCode);
                }
            });
        }
    }

    public AppDownloadDepend getDownloadDepend() {
        return this.downloadDepend;
    }

    public void setDownloadHandler(DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    public AppInfoCallback getDownloadCallback() {
        return this.downloadCallback;
    }

    public List<DownloadInfo> getUnCompletedDownloadInfos(Context context) {
        // Uses the same kind of mime filter as getDownloadingInfos, so unfinished downloads of
        // other types are left out.
        return Downloader.getInstance(context).getUnCompletedDownloadInfosWithMimeType(decodeString(655, 694, 2283));
    }

    /** The ad layer's host UI; the engine's dialogs already reach it through the dialog factory. */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /** Cancels the unfinished downloads of the package and deletes their files. */
    public void cancel(String packageName) {
        // Only unfinished records that pass the mime filter of getUnCompletedDownloadInfos are
        // checked. A null packageName matches nothing, so no download is cancelled.
        Context context = DownloadConfig.getAppContext();
        for (DownloadInfo info : getUnCompletedDownloadInfos(context)) {
            if (packageName != null && packageName.equals(info.getPackageName())) {
                Downloader.getInstance(context).cancel(info.getId(), true);
            }
        }
    }

    public HijackProvider getHijackProvider() {
        return this.hijackProvider;
    }

    public NotificationHandler getNotificationHandler() {
        return this.notificationHandler;
    }

    /**
     * Each string used as a setting key, intent action, header name or mime type is a slice of
     * this table with its own key. Changing, inserting or removing a value changes or shifts every
     * string that decodeString reads after that point.
     */
    private static short[] encodedStrings = new short[] {3514, 3484, 3466, 3485, 3522, 3502, 3464, 3466, 3457, 3483, 4785, 4759, 4737, 4758, 4809, 4773, 4739, 4737, 4746, 4752, 7528, 7545, 7545, 7525, 7520, 7530, 7528, 7549, 7520, 7526, 7527, 7462, 7551, 7527, 7533, 7463, 7528, 7527, 7533, 7547, 7526, 7520, 7533, 7463, 7545, 7528, 7530, 7522, 7528, 7534, 7532, 7460, 7528, 7547, 7530, 7521, 7520, 7551, 7532, 5367, 5368, 5362, 5348, 5369, 5375, 5362, 5304, 5368, 5363, 5346, 5304, 5365, 5369, 5368, 5368, 5304, 5333, 5337, 5336, 5336, 5331, 5333, 5314, 5343, 5312, 5343, 5314, 5327, 5321, 5333, 5342, 5335, 5336, 5329, 5331, 352, 367, 357, 371, 366, 360, 357, 303, 360, 367, 373, 356, 367, 373, 303, 352, 354, 373, 360, 366, 367, 303, 323, 334, 334, 341, 350, 322, 334, 332, 337, 333, 324, 341, 324, 325, 2050, 2061, 2055, 2065, 2060, 2058, 2055, 2125, 2064, 2064, 2125, 2058, 2061, 2071, 2054, 2061, 2071, 2125, 2050, 2048, 2071, 2058, 2060, 2061, 2125, 2087, 2092, 2100, 2093, 2095, 2092, 2082, 2087, 2108, 2080, 2092, 2094, 2099, 2095, 2086, 2103, 2086, 98, 109, 103, 113, 108, 106, 103, 45, 106, 109, 119, 102, 109, 119, 45, 98, 96, 119, 106, 108, 109, 45, 83, 66, 64, 72, 66, 68, 70, 92, 66, 71, 71, 70, 71, 849, 862, 852, 834, 863, 857, 852, 798, 857, 862, 836, 853, 862, 836, 798, 849, 851, 836, 857, 863, 862, 798, 864, 881, 883, 891, 881, 887, 885, 879, 866, 885, 864, 892, 881, 883, 885, 884, 3608, 3593, 3595, 3587, 3593, 3599, 3597, 3746, 3757, 3751, 3761, 3756, 3754, 3751, 3821, 3754, 3757, 3767, 3750, 3757, 3767, 3821, 3746, 3744, 3767, 3754, 3756, 3757, 3821, 3726, 3718, 3719, 3722, 3714, 3740, 3726, 3724, 3734, 3725, 3735, 3718, 3719, 5152, 5167, 5162, 5155, 4435, 4380, 4365, 4374, 1408, 1425, 1425, 1421, 1416, 1410, 1408, 1429, 1416, 1422, 1423, 1486, 1431, 1423, 1413, 1487, 1408, 1423, 1413, 1427, 1422, 1416, 1413, 1487, 1425, 1408, 1410, 1418, 1408, 1414, 1412, 1484, 1408, 1427, 1410, 1417, 1416, 1431, 1412, 2931, 2916, 2930, 2932, 2924, 2916, 2910, 2933, 2912, 2930, 2922, 2910, 2926, 2935, 2916, 2931, 2931, 2920, 2917, 2916, 2910, 2930, 2916, 2933, 2933, 2920, 2927, 2918, 2930, 7307, 7305, 7298, 7311, 7296, 7327, 7353, 7296, 7305, 7316, 7301, 7299, 5933, 5928, 5928, 5896, 5923, 5947, 5922, 5920, 5923, 5933, 5928, 5912, 5933, 5951, 5927, 8377, 8380, 8380, 8440, 8380, 8375, 8367, 8374, 8372, 8375, 8377, 8380, 8440, 8364, 8377, 8363, 8371, 8440, 8381, 8362, 8362, 8375, 8362, 8418, 8445, 8363, 5567, 5547, 5546, 5553, 5505, 5559, 5552, 5549, 5546, 5567, 5554, 5554, 5505, 5545, 5559, 5546, 5558, 5505, 5552, 5553, 5546, 5559, 5560, 5559, 5565, 5567, 5546, 5559, 5553, 5552, 304, 292, 293, 318, 270, 312, 319, 290, 293, 304, 317, 317, 270, 294, 312, 293, 313, 318, 292, 293, 270, 319, 318, 293, 312, 311, 312, 306, 304, 293, 312, 318, 319, 4935, 4940, 4931, 4928, 4942, 4935, 4989, 4940, 4941, 4950, 4939, 4932, 4939, 4929, 4931, 4950, 4939, 4941, 4940, 4989, 4951, 4939, 9601, 9600, 9627, 9606, 9609, 9606, 9612, 9614, 9627, 9606, 9600, 9601, 9679, 9631, 9610, 9629, 9602, 9606, 9628, 9628, 9606, 9600, 9601, 9679, 9601, 9610, 9610, 9611, 9679, 9601, 9600, 9627, 9679, 9629, 9610, 9630, 9626, 9610, 9628, 9627, 9667, 9679, 9628, 9627, 9614, 9629, 9627, 9679, 9611, 9600, 9624, 9601, 9603, 9600, 9614, 9611, 9679, 9685, 8961, 8963, 8978, 9017, 8962, 8969, 8977, 8968, 8970, 8969, 8967, 8962, 9017, 8975, 8968, 8960, 8969, 9017, 8964, 8991, 9017, 8970, 8975, 8981, 8978, 6777, 6779, 6762, 6751, 6766, 6766, 6746, 6769, 6761, 6768, 6770, 6769, 6783, 6778, 6743, 6768, 6776, 6769, 6718, 6779, 6764, 6764, 6769, 6764, 6692, 6715, 6765, 2226, 2301, 2284, 2295, 33, 48, 48, 44, 41, 35, 33, 52, 41, 47, 46, 111, 54, 46, 36, 110, 33, 46, 36, 50, 47, 41, 36, 110, 48, 33, 35, 43, 33, 39, 37, 109, 33, 50, 35, 40, 41, 54, 37, 2186, 2203, 2203, 2183, 2178, 2184, 2186, 2207, 2178, 2180, 2181, 2244, 2205, 2181, 2191, 2245, 2186, 2181, 2191, 2201, 2180, 2178, 2191, 2245, 2203, 2186, 2184, 2176, 2186, 2188, 2190, 2246, 2186, 2201, 2184, 2179, 2178, 2205, 2190, 968, 985, 985, 965, 960, 970, 968, 989, 960, 966, 967, 902, 991, 967, 973, 903, 968, 967, 973, 987, 966, 960, 973, 903, 985, 968, 970, 962, 968, 974, 972, 900, 968, 987, 970, 961, 960, 991, 972, 1883, 1866, 1864, 1856, 1866, 1868, 1870, 1908, 1869, 1863, 1866, 1868, 1908, 1864, 1860, 1861, 1869, 1858, 1868};

    static {
        String name = AppDownloadManager.class.getSimpleName();
        TAG = name;
    }

    // XOR-decodes the slice [start, end) of encodedStrings with the given key
    private static String decodeString(int start, int end, int key) {
        // The length is end minus start. If end is less than start the array size is negative and
        // construction throws; indices past the table throw ArrayIndexOutOfBoundsException.
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            // Each short is XORed with the key and cast to a 16-bit char, so a key above the char
            // range changes only the low bits.
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}
