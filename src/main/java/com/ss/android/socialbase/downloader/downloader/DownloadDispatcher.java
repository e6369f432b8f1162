/*
 * Turns the download engine's events for one task (prepare, start, first response, progress,
 * retry, pause, cancel, error, completion) into status codes. Each event updates the DownloadInfo,
 * writes to the binder source and goes through updateStatus. updateStatus re-reads listeners from
 * the task, calls sub listeners inline, then either posts to the handler or tells the task
 * manager. Progress is throttled by byte and time thresholds that onFirstConnectionResponse sets.
 * Completion runs the task's complete handlers before status -3, and failures end in
 * handleDownloadError.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.AsyncHandleStatus;
import com.ss.android.socialbase.downloader.constants.ByteInvalidRetryStatus;
import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.constants.RetryDelayStatus;
import com.ss.android.socialbase.downloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.DownloadStatusHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ErrorCodeException;
import com.ss.android.socialbase.downloader.exception.ResponseFailureException;
import com.ss.android.socialbase.downloader.impls.AbstractDownloadTaskManager;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadListenerUtils;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drives the status changes of one DownloadTask. It writes each change to the binder source,
 * notifies sub listeners directly, and reaches main and notification listeners through the
 * handler.
 */
public class DownloadDispatcher {

    // XOR-encoded string data, read through decode()
    private static short[] encoded = {2313, 2310, 2327, 2352, 2332, 2331, 2318, 2333, 2331, 2352, 2328, 2310, 2331, 2311,
            2352, 2313, 2310, 2307, 2314, 2352, 2314, 2327, 2310, 2332, 2331, 2352, 2330, 2335, 2315, 2318, 2331, 2314,
            2352, 2314, 2333, 2333, 2304, 2333, 566, 575, 560, 570, 562, 571, 539, 556, 556, 561, 556, 612, 612, 567,
            538, 541, 6620, 6603, 6618, 6620, 6615, 6641, 6621, 6605, 6598, 6603, 6602, 6619, 6594, 6603, 6858, 6849,
            6873, 6848, 6850, 6849, 6863, 6858, 6897, 6856, 6863, 6855, 6850, 6859, 6858, 6897, 6861, 6854, 6859, 6861,
            6853, 6897, 6848, 6859, 6874, 8960, 8978, 8965, 8982, 9013, 8986, 8991, 8982, 9010, 8960, 8999, 8978, 8961,
            8980, 8982, 8967, 9021, 8978, 8990, 8982, 9043, 8988, 8989, 8992, 8966, 8976, 8976, 8982, 8960, 8960, 6785,
            6784, 6829, 6785, 6787, 6814, 6786, 6795, 6810, 6795, 6794, 9428, 9429, 9464, 9428, 9430, 9419, 9431, 9438,
            9423, 9438, 9469, 9428, 9417, 9469, 9426, 9431, 9438, 9470, 9411, 9426, 9416, 9423, 9371, 9438, 9411, 9426,
            9416, 9423, 9455, 9434, 9417, 9436, 9438, 9423, 9469, 9426, 9431, 9438, 9461, 9434, 9430, 9438, 9371, 9426,
            9416, 9371, 7627, 7561, 7582, 7583, 7627, 7560, 7582, 7577, 7589, 7562, 7558, 7566, 7627, 7554, 7576, 7627,
            6407, 6417, 6422, 6422, 6401, 6410, 6416, 6468, 6406, 6429, 6416, 6401, 6423, 6468, 6413, 6423, 6468, 6410,
            6411, 6416, 6468, 6401, 6421, 6417, 6405, 6408, 6423, 6468, 6416, 6411, 6468, 6416, 6411, 6416, 6405, 6408,
            6468, 6406, 6429, 6416, 6401, 6423, 6472, 6468, 6406, 6429, 6416, 6401, 6423, 6468, 6407, 6412, 6405, 6410,
            6403, 6401, 6400, 6468, 6419, 6413, 6416, 6412, 6468, 6420, 6422, 6411, 6407, 6401, 6423, 6423, 6468, 6494,
            6468, 784, 774, 769, 817, 778, 775, 790, 768, 851, 794, 768, 851, 835, 863, 851, 785, 778, 775, 790, 768,
            851, 784, 795, 786, 797, 788, 790, 791, 851, 772, 794, 775, 795, 851, 771, 769, 796, 784, 790, 768, 768,
            851, 841, 851, 9860, 9919, 9892, 9905, 9916, 9874, 9897, 9892, 9909, 9891, 9968, 9913, 9891, 9968, 9952,
            9980, 9968, 9906, 9897, 9892, 9909, 9891, 9968, 9907, 9912, 9905, 9918, 9911, 9909, 9908, 9968, 9895, 9913,
            9892, 9912, 9968, 9888, 9890, 9919, 9907, 9909, 9891, 9891, 9968, 9962, 9968, 439, 504, 505, 468, 504, 506,
            487, 507, 498, 483, 498, 499, 439, 484, 483, 502, 485, 483, 439, 484, 502, 481, 498, 439, 497, 510, 507,
            498, 439, 502, 484, 439, 483, 502, 485, 496, 498, 483, 439, 505, 502, 506, 498, 2224, 2225, 2204, 2224,
            2226, 2223, 2227, 2234, 2219, 2234, 2201, 2224, 2221, 2201, 2230, 2227, 2234, 2202, 2215, 2230, 2220, 2219,
            5420, 5421, 5376, 5420, 5422, 5427, 5423, 5414, 5431, 5414, 5381, 5420, 5425, 5381, 5418, 5423, 5414, 5382,
            5435, 5418, 5424, 5431};
    private static final String TAG = DownloadDispatcher.class.getSimpleName();
    /**
     * May be null; updateStatus then never posts and sends each status other than 4 and -4 to the
     * task manager.
     */
    private final Handler handler;
    /**
     * Taken from DownloadConfig once at construction; every stored change in this class goes
     * through it.
     */
    private final DownloadBinderSource binderSource;
    /**
     * Listener arrays are re-read from the task by initFromTask on each status change. Main and
     * notification ones only decide whether a handler post happens.
     */
    private SparseArray<IDownloadListener> mainListeners;
    private SparseArray<IDownloadListener> subListeners;
    private SparseArray<IDownloadListener> notificationListeners;
    private DownloadTask downloadTask;
    private DownloadInfo downloadInfo;
    /**
     * Set by onFirstConnectionResponse and cleared by the next postProgress below the total.
     */
    private boolean needUpdateStatus = false;
    /**
     * Both thresholds stay 0 until onFirstConnectionResponse sets them, so every progress call
     * before then posts, since any byte count is at least 0.
     */
    private int minProgressTimeMsInterval;
    private long minByteIntervalForPostToMainThread;
    /**
     * Uptime of the last throttled post; the first post leaves it at 0.
     */
    private volatile long lastPostTime = 0;
    private DownloadDepend depend;
    private DownloadStatusHandler monitorDepend;
    /**
     * Picks the store order in onFileConflict and onCompleteForFileExist, fixed for this
     * dispatcher's life.
     */
    private final boolean persistInfoAfterCompletion;
    /**
     * Bytes since the last post; reset by a post and by both retry paths.
     */
    private final AtomicLong bytesSinceLastPost = new AtomicLong();
    /**
     * Never reset here, so only the first progress call in this dispatcher's life bypasses the
     * thresholds.
     */
    private boolean progressPosted = false;

    /**
     * initFromTask runs before the handler is set. persistInfoAfterCompletion is read once per
     * download id and is false when the task has no info.
     */
    public DownloadDispatcher(DownloadTask task, Handler handler) {
        // Every event method reads downloadInfo without a null check, so the task must be non-null
        // and carry an info.
        downloadTask = task;
        initFromTask();
        this.handler = handler;
        binderSource = DownloadConfig.getBinderSource();
        DownloadInfo info = task.getDownloadInfo();
        if (info != null) {
            // The setting key is decoded from the encoded array and read from the settings for
            // this download id.
            persistInfoAfterCompletion = DownloadSettings.getById(info.getId()).getBoolean(decode(0, 38, 2415));
        } else {
            persistInfoAfterCompletion = false;
        }
    }

    /**
     * Refreshes the cached info, listeners and depends from the task. updateStatus calls this on
     * every change so listeners added later are still reached. With a null task the old values are
     * kept.
     */
    private void initFromTask() {
        if (downloadTask != null) {
            downloadInfo = downloadTask.getDownloadInfo();
            mainListeners = downloadTask.getDownloadListeners(DownloadEventType.MAIN);
            notificationListeners = downloadTask.getDownloadListeners(DownloadEventType.NOTIFICATION);
            subListeners = downloadTask.getDownloadListeners(DownloadEventType.SUB);
            depend = downloadTask.getDepend();
            monitorDepend = downloadTask.getMonitorDepend();
        }
    }


    /**
     * Checks run in order: byte mismatch (1027), then no bytes (1026), then unknown total (1044).
     * The zero-byte check also applies when data verification is ignored. For example, 900 of 1000
     * bytes fails with 1027 unless verification is ignored.
     */
    public void onCompleted() {
        // Cleared before the checks, so a start after this call no longer emits status 6 in
        // onStart.
        downloadInfo.setFirstDownload(false);
        if (!downloadInfo.isIgnoreDataVerify() && downloadInfo.getCurBytes() != downloadInfo.getTotalBytes()) {
            DownloadLogger.log(TAG, downloadInfo.getErrorBytesLog());
            //callback mismatched bytes
            onError(new ErrorCodeException(1027, decode(196, 269, 6500) + downloadInfo.getByteInvalidRetryStatus()));
            return;
        }

        // Checked even when verification is ignored, so an empty download never completes: 0 of 0
        // bytes fails here with 1026.
        if (downloadInfo.getCurBytes() <= 0) {
            DownloadLogger.log(TAG, downloadInfo.getErrorBytesLog());
            //callback invalid 0 bytes
            onError(new ErrorCodeException(1026, decode(269, 313, 883) + downloadInfo.getByteInvalidRetryStatus()));
            return;
        }

        if (!downloadInfo.isIgnoreDataVerify() && downloadInfo.getTotalBytes() <= 0) {
            DownloadLogger.log(TAG, downloadInfo.getErrorBytesLog());
            //callback invalid 0 bytes
            onError(new ErrorCodeException(1044, decode(313, 359, 9936) + downloadInfo.getByteInvalidRetryStatus()));
            return;
        }
        // Reached only when all three byte checks pass.
        DownloadLogger.log(TAG, downloadInfo.getName() + decode(359, 402, 407));
        // Prefers the task's current monitor depend over the one cached at the last refresh.
        DownloadStatusHandler temp = downloadTask != null ? downloadTask.getMonitorDepend() : monitorDepend;
        // Success continues in finishDownload and failure goes back through onError.
        DownloadUtils.handleDownloadComplete(downloadInfo, temp, new DownloadCallback() {
            // XOR-encoded string data, read through decode()
            private static short[] encoded = {1645, 1663, 1640, 1659, 1624, 1655, 1650, 1659, 1631, 1645, 1610, 1663,
                    1644, 1657, 1659, 1642, 1616, 1663, 1651, 1659, 1598, 1649, 1648, 1624, 1663, 1655, 1650, 1659,
                    1658, 1598, 1572, 1598};

            @Override
            public void onFailure(BaseException e) {
                // A null exception logs an empty message but is still passed on as a failure.
                DownloadLogger.log(TAG, decode(0, 32, 1566) + ((e != null) ? e.getErrorMessage() : ""));
                onError(e);
            }

            @Override
            public void onSuccess() {
                finishDownload();
            }

            // Returns end - start chars, each being encoded[i] XOR key for i in [start, end).
            private static String decode(int start, int end, int key) {
                // Decodes from this callback's own array, not the outer one.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Once current bytes equal the total, only the byte count is stored and no progress status is
     * sent. A failure there is only logged.
     */
    private boolean postProgress(long now, boolean needPost) {
        if (downloadInfo.getCurBytes() == downloadInfo.getTotalBytes()) {
            try {
                this.binderSource.updateCurBytes(downloadInfo.getId(), downloadInfo.getCurBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // Set by onFirstConnectionResponse, so the first progress after the total arrives moves the
        // stored status to 4 exactly once.
        if (needUpdateStatus) {
            needUpdateStatus = false;
            downloadInfo.setStatus(4);
        }
        boolean postToHandler = false;
        // With isNeedPostProgress off, no progress ever reaches the handler, whatever the throttle
        // says.
        if (downloadInfo.isNeedPostProgress() && needPost) {
            postToHandler = true;
        }
        // Always called. When not posting to the handler, updateStatus reports to the task manager
        // instead.
        updateStatus(4, null, postToHandler);
        // Returns the throttle decision, not whether a post happened, so it can be true when
        // isNeedPostProgress blocked the post.
        return needPost;
    }

    /**
     * Complete handlers run before status -3, so a handler failure reports a failure and nothing
     * is recorded as completed. Any later throwable becomes error 1008.
     */
    private void finishDownload() {
        try {
            DownloadLogger.log(TAG, decode(93, 123, 9075));
            try {
                runCompleteHandlers();
            } catch (BaseException e) {
                onError(e);
                return;
            }
            // Cleared before -3 is sent so listeners see a normal, non-cache success.
            downloadInfo.setFirstSuccess(false);
            downloadInfo.setSuccessByCache(false);
            updateStatusDefault(-3, null);
            // These stores run after -3 is sent, and a throwable from them is caught below and
            // reported as 1008.
            binderSource.onDownloadCompleted(downloadInfo.getId(), downloadInfo.getTotalBytes());
            binderSource.removeAllDownloadChunks(downloadInfo.getId());
            binderSource.removeChunkInfos(downloadInfo.getId());
        } catch (Throwable throwable) {
            onError(new BaseException(1008,
                    DownloadUtils.getThrowableMessage(throwable, decode(123, 134, 6894))));
        }
    }



    /**
     * The first call always posts and leaves lastPostTime and the byte counter untouched. After
     * that, a post happens when either threshold is reached. With 65536 bytes and 500 ms, 40000
     * bytes after 300 ms does not post. Another 30000 bytes (70000) posts and resets the counter.
     */
    private boolean shouldPostProgress(long now) {
        if (!progressPosted) {
            progressPosted = true;
            return true;
        }
        // On the second call lastPostTime is still 0, so this is the full uptime and normally
        // passes the time test.
        long suis = now - lastPostTime;
        boolean shouldPost = bytesSinceLastPost.get() >= minByteIntervalForPostToMainThread
                || suis >= minProgressTimeMsInterval;
        if (shouldPost) {
            // Both are reset only when posting, so bytes keep adding up across skipped calls.
            lastPostTime = now;
            bytesSinceLastPost.set(0);
        }
        return shouldPost;
    }

    /**
     * Runs off the caller's thread. With no executor, neither the prepare call nor status 1 is
     * sent.
     */
    private void prepareAsync() {
        Executor executor = DownloadConfig.getIoExecutor();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Both run later on the IO executor, so status 1 can reach listeners after
                    // events the download thread sends meanwhile.
                    binderSource.onDownloadPrepare(downloadInfo.getId());
                    updateStatusDefault(1, null);
                }
            });
        }
    }

    private void updateStatusDefault(int status, BaseException e) {
        updateStatus(status, e, true);
    }

    private void updateStatus(int status, BaseException e, boolean needPost) {
        // Read before the new status is stored, because the -3 guard and the flag updates below
        // depend on the old value.
        int currentStatus = downloadInfo.getStatus();
        // Progress arriving after success would otherwise overwrite -3.
        if (currentStatus == -3 && status == 4) {
            // progress updates after success are ignored
            return;
        }
        initFromTask();
        if (status != 4) {
            if (DownloadStatus.isRealTimeUploadStatus(status)) {
                downloadInfo.updateRealDownloadTime(false);
                if (DownloadStatus.isTimeUploadStatus(status)) {
                    downloadInfo.updateDownloadTime();
                }
            }
        }
        // Monitoring sees every status, progress included, unless the info is marked as added to
        // an existing task.
        if (!downloadInfo.isAddListenerToSameTask()) {
            DownloadMonitorHelper.reportTask(downloadTask, e, status);
        }
        // 6 is stored as 2 and -6 as -3, while listeners still receive the original code.
        if (status == 6) {
            downloadInfo.setStatus(2);
        } else if (status == -6) {
            downloadInfo.setStatus(-3);
        } else {
            downloadInfo.setStatus(status);
        }
        // The pending retry and async flags advance only when leaving a failed (-1) or succeeded
        // (-3) state.
        if (currentStatus == -3 || currentStatus == -1) {
            if (downloadInfo.getRetryDelayStatus() == RetryDelayStatus.DELAY_RETRY_NOTIFY_PREPARE) {
                downloadInfo.setRetryDelayStatus(RetryDelayStatus.DELAY_RETRY_NOTIFIED);
            }
            if (downloadInfo.getAsyncHandleStatus() == AsyncHandleStatus.ASYNC_HANDLE_RESTART) {
                downloadInfo.setAsyncHandleStatus(AsyncHandleStatus.ASYNC_HANDLE_NOTIFY);
            }
            if (downloadInfo.getByteInvalidRetryStatus() == ByteInvalidRetryStatus.BYTE_INVALID_NOTIFY_RETRY) {
                downloadInfo.setByteInvalidRetryStatus(ByteInvalidRetryStatus.BYTE_INVALID_NOTIFIED_RETRY);
            }
        }
        // Sub listeners are notified synchronously on the calling thread, before any handler post.
        DownloadListenerUtils.dispatchStatus(status, subListeners, true, downloadInfo, e);

        // A pause (-4) reaches only the sub listeners, never the handler or the task manager.
        if (status == -4) {
            return;
        }
        // Posts only if a main listener exists or a notification listener may show. Otherwise the
        // task manager is told directly, but not of progress (4), which updateTaskState ignores:
        // progress comes on the download thread inside the runner's monitor, and the task
        // manager's monitor taken there deadlocks with pauseTask, which holds it while the
        // runner's pause waits for the runner's. In the message, what is the status, arg1 is the
        // id, arg2 is the same-task hash, and obj is the exception.
        if (needPost && handler != null && ((mainListeners != null && mainListeners.size() > 0)
                || (notificationListeners != null && notificationListeners.size() > 0
                && (downloadInfo.canShowNotification() || downloadInfo.isAutoInstallWithoutNotification())))) {
            handler.obtainMessage(status, downloadInfo.getId(), downloadTask.getHashCodeForSameTask(), e)
                    .sendToTarget();
        } else if (status != 4) {
            // Only non-progress statuses reach here; with no task manager configured, the change
            // reaches no one beyond the sub listeners.
            AbstractDownloadTaskManager taskManager = DownloadConfig.getTaskManager();
            if (taskManager != null) {
                taskManager.updateTaskState(downloadInfo.getId(), downloadTask.getHashCodeForSameTask(), status);
            }
        }
    }

    /**
     * When the setting (default 1) is on and the error is retryable while offline, the code
     * becomes 1013 for Wi-Fi-only downloads and 1049 otherwise. The message is kept.
     */
    private BaseException adjustNetworkException(BaseException e) {
        DownloadSettings settings = DownloadSettings.getById(downloadInfo.getId());
        // The setting key is encoded. 1 is both the default and the only value that turns the
        // check on, and the error must also be retryable.
        boolean needCheckNetwork = settings.getInt(decode(68, 93, 6830), 1) == 1
                && DownloadUtils.isRetryableErrorCode(e);
        if (needCheckNetwork) {
            Context context = DownloadConfig.getAppContext();
            // A null context leaves the error as it was, as does a connected network.
            if (context != null && !DownloadUtils.isNetworkConnected(context)) {
                // Only the code and message carry over; the original exception is not passed as a
                // cause.
                e = new BaseException(downloadInfo.isOnlyWifi() ? 1013 : 1049, e.getErrorMessage());
            }
        }
        return e;
    }

    private void handleDownloadError(BaseException e) {
        // Logs the error with the current call stack, taken from a new Throwable, not the error's
        // own trace.
        Log.d(TAG, decode(38, 51, 606) + e + decode(51, 54, 535) + Log.getStackTraceString(new Throwable()));
        // With a full database the task's stored data is dropped instead of writing the current
        // bytes. If writing the bytes throws SQLiteException, the code falls back to dropping it.
        if (e != null && e.getCause() != null && e.getCause() instanceof SQLiteFullException) {
            // With a full database only the removal of the task's data is tried; a failure there
            // is printed and handling goes on.
            try {
                binderSource.removeDownloadTaskData(downloadInfo.getId());
            } catch (SQLiteException sql) {
                sql.printStackTrace();
            }
        } else {
            try {
                // Stores the byte count reached at the failure.
                binderSource.onDownloadError(downloadInfo.getId(), downloadInfo.getCurBytes());
            } catch (SQLiteException sql) {
                try {
                    binderSource.removeDownloadTaskData(downloadInfo.getId());
                } catch (SQLiteException eql) {
                    eql.printStackTrace();
                }
            }
        }
        // The remap happens after the store writes, so only failedException and the listeners see
        // the adjusted code.
        e = adjustNetworkException(e);
        // Set on the info before listeners are notified, so they can read the adjusted error from
        // it.
        downloadInfo.setFailedException(e);
        // A ResponseFailureException reports status -2 instead of -1.
        updateStatus(e instanceof ResponseFailureException ? -2 : -1, e, true);
        DownloadSettings settings = DownloadSettings.getById(downloadInfo.getId());
        int settingValue = settings.getInt(decode(54, 68, 6574), 0);
        // The retry scheduler is involved only when the setting is above 0, and it defaults to 0.
        if (settingValue > 0) {
            RetryScheduler.getInstance().onTaskStarted(downloadInfo);
        }
    }

    /**
     * An empty list sends no status 11 and writes nothing. Otherwise the info is stored before the
     * first handler and again after each handler that runs. The first failure stops the rest, and
     * non-BaseException errors become 1071.
     */
    private void runCompleteHandlers() throws BaseException {
        // The task and its handler list must be non-null; handlers run in list order.
        List<DownloadCompleteHandler> list = downloadTask.getDownloadCompleteHandlers();
        if (list.isEmpty()) {
            return;
        }

        DownloadInfo info = downloadInfo;
        updateStatusDefault(11, null);
        // Stored once before any handler, so a handler sees and may change the same info object
        // that is stored again after it.
        binderSource.updateDownloadInfo(info);
        for (DownloadCompleteHandler downloadCompleteHandler : list) {
            try {
                // Handlers that decline are skipped and cause no store.
                if (downloadCompleteHandler.canHandle(info)) {
                    downloadCompleteHandler.handle(info);
                    binderSource.updateDownloadInfo(info);
                }
            } catch (BaseException e) {
                // Rethrown as is so the caller keeps the handler's own code.
                throw e;
            } catch (Throwable e) {
                throw new BaseException(1071, e);
            }
        }
    }

    /**
     * Status 8 goes straight to the task manager and bypasses all listeners.
     */
    public void onWaitingAsyncHandler() {
        downloadInfo.setStatus(8);
        downloadInfo.setAsyncHandleStatus(AsyncHandleStatus.ASYNC_HANDLE_WAITING);
        AbstractDownloadTaskManager taskManager = DownloadConfig.getTaskManager();
        if (taskManager != null) {
            // The task manager gets status 8 with the id and same-task hash, as updateStatus would
            // pass them.
            taskManager.updateTaskState(downloadInfo.getId(), downloadTask.getHashCodeForSameTask(), 8);
        }
    }

    /**
     * Status 1 is set synchronously. The prepare call and the listener notice follow
     * asynchronously.
     */
    public void onPrepare() {
        // With the skip flag set nothing changes here; onStart then toggles the flag instead of
        // notifying.
        if (!downloadInfo.canSkipStatusHandler()) {
            downloadInfo.setStatus(1);
            prepareAsync();
        }
    }


    /**
     * A name from the response is used only if none is set. A failed store is only logged and does
     * not stop the update.
     */
    public void onFirstConnectionResponse(long totalBytes, String etag, String fileName) {
        // Set in memory first, so the status 3 sent below already carries the total and etag.
        downloadInfo.setTotalBytes(totalBytes);
        downloadInfo.seteTag(etag);
        if (!TextUtils.isEmpty(fileName) && TextUtils.isEmpty(downloadInfo.getName())) {
            downloadInfo.setName(fileName);
        }
        try {
            // The response's file name is stored even when the in-memory name was kept.
            binderSource.updateTotalInfo(downloadInfo.getId(), totalBytes, etag, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateStatusDefault(3, null);
        // Throttle thresholds depend on the new total, so they are set here, before any progress
        // is posted.
        minByteIntervalForPostToMainThread = downloadInfo.getMinByteIntervalForPostToMainThread(totalBytes);
        minProgressTimeMsInterval = downloadInfo.getMinProgressTimeMsInterval();
        needUpdateStatus = true;
        RetryScheduler.getInstance().onRetryCancelled();
    }

    /**
     * The throttle counter is raised before the stored byte count. The return value is false once
     * the download reaches its total.
     */
    public boolean onProgress(long writeBytes) {
        bytesSinceLastPost.addAndGet(writeBytes);
        downloadInfo.increaseCurBytes(writeBytes);
        // uptimeMillis stops during deep sleep, so the time threshold counts only awake time.
        long now = SystemClock.uptimeMillis();
        boolean needPost = shouldPostProgress(now);
        return postProgress(now, needPost);
    }

    public void onCancel() {
        // Unlike onPause and onIntercepted, a cancel writes nothing to the binder source.
        updateStatusDefault(-4, null);
    }

    /**
     * A failed store is only logged, and listeners still get -7.
     */
    public void onIntercepted() {
        downloadInfo.setStatus(-7);
        try {
            binderSource.onDownloadInterrupted(downloadInfo.getId());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        updateStatusDefault(-7, null);
    }

    /**
     * A failed store is only logged, and listeners still get -2.
     */
    public void onPause() {
        downloadInfo.setStatus(-2);
        try {
            // Only SQLiteException is caught; any other failure from the store propagates before
            // listeners are told.
            binderSource.onDownloadPaused(downloadInfo.getId(), downloadInfo.getCurBytes());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        updateStatusDefault(-2, null);
    }

    public void onStart() {
        // The skip path only toggles the flag and notifies no one.
        if (downloadInfo.canSkipStatusHandler()) {
            downloadInfo.changeSkipStatus();
        } else {
            // Stored before any status is sent, for first and later starts alike.
            binderSource.onDownloadStarted(downloadInfo.getId());
            // A first download emits 6 (stored as 2) before the regular 2.
            if (downloadInfo.isFirstDownload()) {
                updateStatusDefault(6, null);
            }
            updateStatusDefault(2, null);
        }
    }

    /**
     * 7 signals a retry that resumes, 5 one that does not.
     */
    private void onErrorWithFlag(BaseException e, boolean tryToResume) {
        // The retry is stored before listeners get 5 or 7.
        binderSource.onDownloadRetry(downloadInfo.getId());
        updateStatusDefault(tryToResume ? 7 : 5, e);
    }

    public void onRetry(BaseException e, boolean tryToResume) {
        // Cleared so a later start skips status 6, and the byte counter restarts so the throttle
        // counts from the retry.
        downloadInfo.setFirstDownload(false);
        bytesSinceLastPost.set(0);
        onErrorWithFlag(e, tryToResume);
    }

    /**
     * Resets the throttle counter and reports 10 when resuming, 9 otherwise.
     */
    public void onChunkRetry(DownloadSegment segment, BaseException e, boolean tryToResume) {
        downloadInfo.setFirstDownload(false);
        bytesSinceLastPost.set(0);
        binderSource.onDownloadRetry(downloadInfo.getId());
        updateStatus(tryToResume ? 10 : 9, e, true);
    }

    public void onError(BaseException e) {
        downloadInfo.setFirstDownload(false);
        handleDownloadError(e);
    }

    public void onFileConflict(String targetFilePath) throws BaseException {
        // Logs the target path and the current name before any rename.
        DownloadLogger.log(TAG, decode(134, 180, 9403) + targetFilePath + decode(180, 196, 7659) + downloadInfo.getName());
        // Here the info is stored last, so the stored record includes the rename, the handlers'
        // changes and the cache success. The other branch stores it first, before all of these.
        if (persistInfoAfterCompletion) {
            DownloadUtils.renameDownloadFile(downloadInfo, targetFilePath);
            // A handler failure propagates to the caller, so on this branch nothing is stored and
            // -3 is not sent.
            runCompleteHandlers();
            downloadInfo.setSuccessByCache(true);
            updateStatusDefault(-3, null);
            binderSource.updateDownloadInfo(downloadInfo);
        } else {
            binderSource.updateDownloadInfo(downloadInfo);
            DownloadUtils.renameDownloadFile(downloadInfo, targetFilePath);
            downloadInfo.setSuccessByCache(true);
            // On this branch a handler failure propagates after the info was stored and the file
            // renamed.
            runCompleteHandlers();
            updateStatusDefault(-3, null);
        }
    }

    /**
     * The branches differ only in the extra info store after the segments are cleared.
     */
    public void onCompleteForFileExist() throws BaseException {
        if (persistInfoAfterCompletion) {
            // A handler failure propagates before success-by-cache is set or anything is sent or
            // stored.
            runCompleteHandlers();
            DownloadLogger.log(TAG, decode(402, 424, 2271));
            downloadInfo.setSuccessByCache(true);
            // Listeners get -3 before the completion and chunk removal are stored.
            updateStatusDefault(-3, null);
            binderSource.onDownloadCompleted(downloadInfo.getId(), downloadInfo.getTotalBytes());
            binderSource.removeAllDownloadChunks(downloadInfo.getId());
            binderSource.updateDownloadInfo(downloadInfo);
            binderSource.removeChunkInfos(downloadInfo.getId());
        } else {
            runCompleteHandlers();
            DownloadLogger.log(TAG, decode(424, 446, 5443));
            downloadInfo.setSuccessByCache(true);
            updateStatusDefault(-3, null);
            binderSource.onDownloadCompleted(downloadInfo.getId(), downloadInfo.getTotalBytes());
            binderSource.removeAllDownloadChunks(downloadInfo.getId());
            binderSource.removeChunkInfos(downloadInfo.getId());
        }
    }

    /**
     * Returns end - start chars, each being encoded[i] XOR key for i in [start, end). end must not
     * be below start or past the array.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
