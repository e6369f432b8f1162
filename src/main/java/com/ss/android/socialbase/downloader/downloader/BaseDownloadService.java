/*
 * Queues download tasks while the hosting service is not yet running and hands them to the task
 * manager from DownloadConfig once it is. dispatchTask is the entry point: before startup it
 * stores each task in pendingTasks, keyed by download id, and asks for a start. Under flag 262144
 * that request is made at once the first time and later through a 10 ms delayed check on the main
 * thread. After startup it first flushes the queue and then starts the new task. The foreground
 * calls work through a weak reference to the Service, which setService must supply beforehand.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.impls.AbstractDownloadTaskManager;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDownloadService implements ServiceContract {
    /**
     * Encoded log text; each message is a slice of this table that $ reads with its own key.
     */
    private static short[] $ = {4526, 4527, 4483, 4520, 4527, 4517, 4577, 4480, 4515, 4530, 7769, 7774, 7755, 7768, 7774, 7788, 7749, 7768, 7759, 7757, 7768, 7749, 7775, 7748, 7758, 7690, 7690, 7747, 7758, 7690, 7703, 7690, 916, 920, 971, 989, 970, 974, 977, 987, 989, 920, 901, 920, 5525, 5529, 5529, 5584, 5578, 5610, 5596, 5579, 5583, 5584, 5594, 5596, 5624, 5589, 5584, 5583, 5596, 5529, 5508, 5529, 4345, 4350, 4331, 4344, 4350, 4300, 4325, 4344, 4335, 4333, 4344, 4325, 4351, 4324, 4334, 4272, 4266, 4334, 4325, 4349, 4324, 4326, 4325, 4331, 4334, 4313, 4335, 4344, 4348, 4323, 4329, 4335, 4266, 4323, 4345, 4266, 4324, 4351, 4326, 4326, 4262, 4266, 4334, 4325, 4266, 4324, 4325, 4350, 4322, 4323, 4324, 4333, 4267, 7548, 7529, 7522, 7528, 7496, 7523, 7547, 7522, 7520, 7523, 7533, 7528, 7512, 7533, 7551, 7527, 7468, 7548, 7529, 7522, 7528, 7525, 7522, 7531, 7512, 7533, 7551, 7527, 7551, 7458, 7551, 7525, 7542, 7529, 7478, 3600, 3668, 3679, 3655, 3678, 3676, 3679, 3665, 3668, 3705, 3668, 3594, 5420, 5419, 5416, 5409, 5436, 5419, 5486, 5438, 5419, 5408, 5418, 5386, 5409, 5433, 5408, 5410, 5409, 5423, 5418, 5402, 5423, 5437, 5413, 5486, 5434, 5423, 5437, 5413, 5391, 5436, 5436, 5423, 5431, 5472, 5437, 5415, 5428, 5419, 5492, 5429, 5426, 5408, 5425, 5414, 5492, 5412, 5425, 5434, 5424, 5392, 5435, 5411, 5434, 5432, 5435, 5429, 5424, 5376, 5429, 5415, 5439, 5492, 5412, 5425, 5434, 5424, 5437, 5434, 5427, 5376, 5429, 5415, 5439, 5415, 5498, 5415, 5437, 5422, 5425, 5486, 53, 50, 41, 54, 0, 41, 52, 35, 33, 52, 41, 51, 40, 34, 102, 102, 53, 35, 52, 48, 47, 37, 35, 102, 123, 102, 8620, 8608, 8608, 8681, 8691, 8659, 8677, 8690, 8694, 8681, 8675, 8677, 8641, 8684, 8681, 8694, 8677, 8608, 8637, 8608, 8345, 8351, 8340, 8361, 8322, 8346, 8323, 8321, 8322, 8332, 8329, 8397, 8335, 8344, 8345, 8397, 8350, 8328, 8351, 8347, 8324, 8334, 8328, 8397, 8324, 8350, 8397, 8323, 8322, 8345, 8397, 8332, 8321, 8324, 8347, 8328, 7108, 7106, 7113, 7156, 7135, 7111, 7134, 7132, 7135, 7121, 7124, 7050, 7056, 7041, 784, 790, 797, 800, 779, 787, 778, 776, 779, 773, 768, 836, 787, 780, 769, 778, 836, 781, 791, 823, 769, 790, 786, 781, 775, 769, 805, 776, 781, 786, 769, 3270, 3264, 3275, 3318, 3293, 3269, 3292, 3294, 3293, 3283, 3286, 3218, 3281, 3271, 3264, 3264, 3287, 3292, 3270, 3218, 3270, 3283, 3265, 3289, 3208, 3218, 3570, 3560, 3528, 3582, 3561, 3565, 3570, 3576, 3582, 3549, 3572, 3561, 3582, 3580, 3561, 3572, 3566, 3573, 3583, 3515, 3494, 3515, 3683, 3700, 3682, 3684, 3708, 3700, 3649, 3700, 3711, 3701, 3704, 3711, 3702, 3653, 3696, 3682, 3706, 3633, 3681, 3700, 3711, 3701, 3704, 3711, 3702, 3653, 3696, 3682, 3706, 3682, 3647, 3682, 3704, 3691, 3700, 3627, 3644, 3627, 3645, 3643, 3619, 3627, 3614, 3627, 3616, 3626, 3623, 3616, 3625, 3610, 3631, 3645, 3621, 3694, 3621, 3627, 3639, 3700, 23839, 23832, 23821, 23838, 23832, 23871, 23817, 23838, 23834, 23813, 23823, 23817};
    private static final String logTag = BaseDownloadService.class.getSimpleName();
    /**
     * Tasks waiting for the service, with one list per download id, so several tasks sharing an id
     * are all kept in arrival order; cacheTask and flushCachedTasks lock on this object.
     */
    protected final SparseArray<List<DownloadTask>> pendingTasks = new SparseArray<>();
    /**
     * Weak, so this object does not keep the Service alive; startForeground and stopForeground
     * return early while it is unset or cleared.
     */
    private WeakReference<Service> serviceRef;
    protected volatile boolean serviceStarted = false;
    /**
     * Set once the first immediate start has been requested under flag 262144; dispatches after
     * that, while the service is still down, go through delayedStartTask instead.
     */
    protected volatile boolean startScheduled = false;
    protected volatile boolean foregroundStarted;
    /**
     * Posts delayedStartTask on the main thread, whichever thread dispatchTask is called from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable delayedStartTask = new DelayedStartRunnable();

    // Starts the service later if it is still not running.
    class DelayedStartRunnable implements Runnable {
        private static short[] $ = {-20416, -20410, -20403, -20368, -20389, -20413, -20390, -20392, -20389, -20395, -20400, -20466, -20460, -20474, -20460, -20416, -20410, -20403, -24184, -24178, -24187, -24136, -24173, -24181, -24174, -24176, -24173, -24163, -24168, -24122, -24100, -24114, -24100, -24167, -24178, -24178, -24173, -24178};

        DelayedStartRunnable() {
        }

        @Override
        public void run() {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(BaseDownloadService.logTag, $(0, 18, -20428));
            }
            // Checked when the delay expires, not when it was posted, so a service that came up in
            // the meantime is not started again.
            if (!BaseDownloadService.this.serviceStarted) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug(BaseDownloadService.logTag, $(18, 38, -24068));
                }
                // A null connection asks for a start without binding.
                BaseDownloadService.this.startService(DownloadConfig.getAppContext(), null);
            }
        }

        private static String $(int arg0, int arg1, int arg2) {
            char[] out = new char[(arg1 - arg0)];
            for (int i = 0; i < arg1 - arg0; i++) {
                out[i] = (char) ($[arg0 + i] ^ arg2);
            }
            return new String(out);
        }
    }

    /**
     * Does nothing here; in the shown code, dispatchTask, startService() and delayedStartTask all
     * request a start through this method.
     */
    protected void startService(Context context, ServiceConnection conn) {
    }

    protected void stopService(Context context, ServiceConnection conn) {
    }

    @Override
    public boolean isServiceForeground() {
        DownloadLogger.info(logTag, $(397, 419, 3483) + this.foregroundStarted);
        return this.foregroundStarted;
    }

    @Override
    public void startForeground(int notificationId, Notification notification) {
        if (this.serviceRef == null || this.serviceRef.get() == null) {
            DownloadLogger.warn(logTag, $(64, 117, 4234));
            return;
        }
        DownloadLogger.info(logTag, $(10, 32, 7722) + notificationId + $(32, 44, 952) + this.serviceRef.get() + $(44, 64, 5561) + this.serviceStarted);
        try {
            this.serviceRef.get().startForeground(notificationId, notification);
            // Set only after the platform call returns, so an exception leaves the flag as it was.
            this.foregroundStarted = true;
        } catch (Exception e) {
            // The exception is printed and not rethrown, so callers cannot tell that the call
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * Appends the task to the list for its download id and creates the list on first use; a null
     * task is ignored. Example: caching ids 5, 5, 9 leaves two keys, with 5 holding two tasks and
     * 9 holding one.
     */
    public void cacheTask(DownloadTask task) {
        if (task != null) {
            List<DownloadTask> taskList;
            int downloadId = task.getDownloadId();
            synchronized (this.pendingTasks) {
                DownloadLogger.debug(logTag, $(117, 152, 7436) + this.pendingTasks.size() + $(152, 164, 3632) + downloadId);
                taskList = this.pendingTasks.get(downloadId);
                if (taskList == null) {
                    taskList = new ArrayList<>();
                    this.pendingTasks.put(downloadId, taskList);
                }
                DownloadLogger.debug(logTag, $(164, 203, 5454) + taskList.size());
                taskList.add(task);
                DownloadLogger.debug(logTag, $(203, 244, 5460) + this.pendingTasks.size());
            }
        }
    }

    /**
     * Starts all queued tasks in ascending download-id order, because SparseArray keeps its keys
     * sorted, and within one id in the order they were cached. Example: ids cached as 7, 3, 7
     * start as 3, 7, 7. When getTaskManager returns null, the queue has already been cleared, so
     * those tasks are not started.
     */
    protected void flushCachedTasks() {
        SparseArray<List<DownloadTask>> cloneArray;
        synchronized (this.pendingTasks) {
            DownloadLogger.debug(logTag, $(419, 455, 3601) + this.pendingTasks.size());
            // Cloned and cleared under the lock, then dispatched outside it so startDownloadTask never
            // runs while the map is locked and new tasks can be queued meanwhile.
            cloneArray = this.pendingTasks.clone();
            this.pendingTasks.clear();
        }
        AbstractDownloadTaskManager taskDispatcher = DownloadConfig.getTaskManager();
        if (taskDispatcher != null) {
            for (int i = 0; i < cloneArray.size(); i++) {
                List<DownloadTask> cachedTasks = cloneArray.get(cloneArray.keyAt(i));
                if (cachedTasks != null) {
                    for (DownloadTask task : cachedTasks) {
                        DownloadLogger.debug(logTag, $(455, 477, 3662) + task.getDownloadId());
                        taskDispatcher.startDownloadTask(task);
                    }
                }
            }
        }
    }

    @Override
    public boolean isServiceAlive() {
        // Reports serviceStarted and not whether the Service object still exists.
        return this.serviceStarted;
    }

    @Override
    public void onDestroy() {
        // Once this is false, the next dispatchTask queues its task and requests a start again.
        this.serviceStarted = false;
    }

    @Override
    public void setService(WeakReference serviceRef) {
        this.serviceRef = serviceRef;
    }

    @Override
    public void stopForeground(boolean removeNotification) {
        if (this.serviceRef == null || this.serviceRef.get() == null) {
            return;
        }
        DownloadLogger.info(logTag, $(244, 270, 70) + this.serviceRef.get() + $(270, 290, 8576) + this.serviceStarted);
        try {
            // Cleared before the platform call, so the flag reads false even if stopForeground
            // throws.
            this.foregroundStarted = false;
            this.serviceRef.get().stopForeground(removeNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchTask(DownloadTask downloadTask) {
        if (downloadTask != null) {
            if (!this.serviceStarted) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug(logTag, $(290, 326, 8429));
                }
                if (DownloadFlags.isEnabled(262144)) {
                    cacheTask(downloadTask);
                    // Example: the first task while the service is down is cached and starts the
                    // service at once. A second task is cached and posts the check 10 ms ahead,
                    // and each further task before then pushes the check back again.
                    if (this.startScheduled) {
                        // Removing the earlier post keeps at most one delayed check pending.
                        this.mainHandler.removeCallbacks(this.delayedStartTask);
                        this.mainHandler.postDelayed(this.delayedStartTask, 10);
                        return;
                    }
                    if (DownloadLogger.isDebugEnabled()) {
                        DownloadLogger.debug(logTag, $(326, 340, 7088));
                    }
                    startService(DownloadConfig.getAppContext(), null);
                    this.startScheduled = true;
                    return;
                }
                // With flag 262144 off, every task that arrives before startup is cached and
                // triggers its own immediate start request.
                cacheTask(downloadTask);
                startService(DownloadConfig.getAppContext(), null);
                return;
            }
            DownloadLogger.debug(logTag, $(340, 371, 868));
            // Queued tasks are started first, so they run ahead of the task being dispatched now.
            flushCachedTasks();
            AbstractDownloadTaskManager taskDispatcher = DownloadConfig.getTaskManager();
            // With no task manager, the task is not started and nothing is reported.
            if (taskDispatcher != null) {
                DownloadLogger.debug(logTag, $(371, 397, 3250) + downloadTask.getDownloadId());
                taskDispatcher.startDownloadTask(downloadTask);
            }
        }
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
    }

    @Override
    public void setServiceConnectionListener(TaskListener taskListener) {
    }

    @Override
    public void stopService(int logLevel) {
        // Despite its name, this only changes the logger's level.
        DownloadLogger.setLogLevel(logLevel);
    }

    @Override
    public void removeTask(DownloadTask downloadTask) {
    }

    @Override
    public void beforeStartCommand() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        DownloadLogger.debug(logTag, $(0, 10, 4545));
        // A plain Binder that offers no interface of its own.
        return new Binder();
    }

    @Override
    public void startService() {
        // A start is requested only while serviceStarted is false.
        if (!this.serviceStarted) {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(logTag, $(477, 489, 23916));
            }
            startService(DownloadConfig.getAppContext(), null);
        }
    }

    // Decodes a string from the XOR table above.
    private static String $(int arg0, int arg1, int arg2) {
        char[] out = new char[(arg1 - arg0)];
        for (int i = 0; i < arg1 - arg0; i++) {
            out[i] = (char) ($[arg0 + i] ^ arg2);
        }
        return new String(out);
    }
}
