/*
 * Keeps one shared helper, built lazily by the holder class, that paces calls to
 * DownloadUtils.installDownloadedApkAsync for downloaded packages. requestJump acts at once when a
 * URL check is asked for or the app is in the foreground. It defers by one second while the last
 * jump is under a second old, and otherwise may queue the download id. processQueue drains the
 * queue one id at a time on the main-thread handler, rescheduling itself 20 seconds later through
 * queueRunnable, and is also triggered when the app returns to the foreground or by onTaskStart.
 * queueRunning is set when a jump returns 1 and cleared when the queue runs empty.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

public class UnknownSourceJumpHelper {
    private static short[] encodedChars = {8686, 8679, 8675, 8692, 8679, 8689, 9813, 9812, 9754, 9852, 9813, 9800,
            9823, 9821, 9800, 9813, 9807, 9812, 9822, 119, 112, 109, 106, 127, 114, 114, 65, 111, 107, 123, 107, 123,
            65, 109, 119, 100, 123, 1138, 1141, 1128, 1135, 1146, 1143, 1143, 1092, 1130, 1134, 1150, 1134, 1150, 1092,
            1135, 1138, 1142, 1150, 1140, 1134, 1135};

    private void processQueue() {
        // From Android 10 on, nothing is started while the app is in the background; the queue is
        // kept for onForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !ForegroundMonitor.getInstance().isForeground()) {
            return;
        }
        Integer downId;
        synchronized (pendingQueue) {
            downId = pendingQueue.poll();
        }
        // Cancels any pending scheduled run first, so this call and a later timer do not both poll
        // the queue.
        handler.removeCallbacks(queueRunnable);
        if (downId != null) {
            final int downloadId = downId;
            final Context context = DownloadConfig.getAppContext();
            // doJump runs on the main thread: it is posted when this is called from another thread
            // and run directly when already on it.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doJump(context, downloadId, false);
                    }
                });
            } else {
                doJump(context, downloadId, false);
            }
            // The next id is taken 20 s later, unless another processQueue call cancels and
            // reschedules the timer sooner.
            handler.postDelayed(queueRunnable, 20 * 1000L);
        } else {
            // With the queue empty the run ends, so on Android 9 and below new background requests
            // can jump directly again.
            queueRunning = false;
        }
    }
    /**
     * Download ids waiting for a jump, in arrival order; the code that changes it holds its
     * monitor.
     */
    private final Queue<Integer> pendingQueue = new ArrayDeque<>();
    private boolean queueRunning = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable queueRunnable = new Runnable() {
        @Override
        public void run() {
            processQueue();
        }
    };

    public int requestJump(final Context context, final int downloadId, final boolean checkUrl) {
        // 1 is returned whenever this call makes no jump itself: deferred, queued, or, in the
        // background with InstallHelper enabled, not acted on at all.
        int result = 1;
        if (checkUrl) {
            result = doJump(context, downloadId, checkUrl);
        } else if (isInCooldown()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestJump(context, downloadId, checkUrl);
                }
            }, 1000L);
        } else if (ForegroundMonitor.getInstance().isForeground()) {
            DownloadLogger.log(decodeString(0, 6, 8578), decodeString(6, 19, 9786));
            result = doJump(context, downloadId, checkUrl);
        } else if (!InstallHelper.isEnabled()) {
            // Below Android 10 a request may jump directly while nothing is queued or running;
            // from 10 on it is always queued.
            boolean pickImmediate = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
            if (!pendingQueue.isEmpty() || queueRunning || !pickImmediate) {
                // Trims to a configured size (default 3) before adding: with 5 ids waiting and
                // size 3, the two oldest are dropped and the new id makes 4.
                int maxSize = DownloadSettings.getEmpty().getInt(decodeString(19, 37, 30), 3);
                synchronized (pendingQueue) {
                    while (pendingQueue.size() > maxSize) {
                        pendingQueue.poll();
                    }
                }
                // Below Android 10 the drain timer is restarted with a per-download timeout
                // (default 20 s); from 10 on, draining waits for onForeground or onTaskStart.
                if (pickImmediate) {
                    handler.removeCallbacks(queueRunnable);
                    long timeout = DownloadSettings.getById(downloadId)
                            .getLong(decodeString(37, 58, 1051), 20 * 1000L);
                    handler.postDelayed(queueRunnable, timeout);
                }
                synchronized (pendingQueue) {
                    // An id already waiting is not added twice.
                    if (!pendingQueue.contains(downloadId)) {
                        pendingQueue.offer(downloadId);
                    }
                }
            } else {
                result = doJump(context, downloadId, checkUrl);
            }
        }
        return result;
    }

    /**
     * Held through a SoftReference so the activity can still be reclaimed under memory pressure.
     */
    private SoftReference<JumpUnknownSourceActivity> activityRef;

    public JumpUnknownSourceActivity takeActivity() {
        // Hands the activity out once: the reference is cleared, so a second call returns null.
        JumpUnknownSourceActivity activity =
                activityRef == null ? null : activityRef.get();
        activityRef = null;
        return activity;
    }
    /**
     * Time of the last doJump, used for the one-second cooldown.
     */
    private long lastJumpTime;
    /**
     * Time of the last drain started by onForeground; it starts at 0, so the first onForeground
     * with a non-empty queue drains at once.
     */
    private long lastQueueTime;

    private UnknownSourceJumpHelper() {
        // Registered once when the singleton is built, so queued ids get a chance to run each time
        // the app returns to the foreground.
        ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
            private final short[] encodedChars = {1514, 1517, 1520, 1527, 1506, 1519, 1519, 1500, 1516, 1517, 1500,
                    1521, 1510, 1520, 1526, 1518, 1510, 1500, 1514, 1517, 1520, 1527, 1506, 1519, 1519, 1500, 1514,
                    1517, 1527, 1510, 1521, 1525, 1506, 1519};

            @Override
            public void onForeground() {
                if (!pendingQueue.isEmpty()) {
                    DownloadSettings downloadSettings = DownloadSettings.getEmpty();
                    long queueTimeOut = downloadSettings.getLong(decodeString(0, 34, 1411), 2 * 60 * 1000L);
                    long nextTime = System.currentTimeMillis() - lastQueueTime;
                    // With the 2 min default, coming back 30 s after the last drain posts the run
                    // for the remaining 90 s, unless queueRunnable is already pending.
                    if (nextTime < queueTimeOut) {
                        if (!handler.hasCallbacks(queueRunnable)) {
                            handler.postDelayed(queueRunnable, queueTimeOut - nextTime);
                        }
                    } else {
                        lastQueueTime = System.currentTimeMillis();
                        processQueue();
                    }
                }
            }

            @Override
            public void onBackground() {

            }

            /**
             * Decodes an XOR-masked slice of this listener's own encoded table.
             */
            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedChars[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    public void setActivity(JumpUnknownSourceActivity activity) {
        this.activityRef = new SoftReference<>(activity);
    }

    private boolean isInCooldown() {
        // True for less than 1000 ms after the last doJump; lastJumpTime starts at 0, so the first
        // request is never in cooldown.
        return System.currentTimeMillis() - lastJumpTime < 1000;
    }

    private static class InstanceHolder {
        /**
         * The instance, and with it the foreground listener registration, is created on the first
         * getInstance call.
         */
        private static final UnknownSourceJumpHelper INSTANCE = new UnknownSourceJumpHelper();
    }

    public static UnknownSourceJumpHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private int doJump(Context context, int id, boolean check) {
        // A result of 1 marks the queue as running, which sends later background requests on
        // Android 9 and below to the queue instead of a direct jump.
        int ret = DownloadUtils.installDownloadedApkAsync(context, id, check);
        if (ret == 1) {
            queueRunning = true;
        }
        // Stamped for every result, so even an attempt that returns something other than 1 starts
        // the cooldown.
        lastJumpTime = System.currentTimeMillis();
        return ret;
    }

    void onTaskStart(DownloadInfo urlInfo, String oldUrl) {
        // Only a non-null info with a non-empty old URL drains the queue, and processQueue still
        // waits for the foreground from Android 10 on.
        if (urlInfo != null && !TextUtils.isEmpty(oldUrl)) {
            processQueue();
        }
    }

    /**
     * Decodes an XOR-masked slice of {@link #encodedChars}.
     */
    private static String decodeString(int start, int end, int key) {
        // Same XOR scheme over this class's 58-entry table, read as the four slices 0-6, 6-19,
        // 19-37 and 37-58.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
