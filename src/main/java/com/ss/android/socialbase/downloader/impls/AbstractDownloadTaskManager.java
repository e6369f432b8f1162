/*
 * Keeps the in-memory bookkeeping for downloads keyed by download id: which tasks are active,
 * waiting, finished, waiting for a delayed retry or waiting for an async restart, plus same-task
 * duplicate groups, listeners parked for untracked ids, start times and a queue for enqueue modes.
 * Starting goes through startDownloadTask, which either runs the queue logic in enqueueTask or
 * calls startTask directly. startTask clears the id from the other tables, records it in
 * activeTasks and hands it to the subclass through putTask. Status messages then arrive on the
 * main-looper MessageHandler, where handleMessage notifies listeners and updateTaskState moves the
 * task to the matching table and advances the queue. Persistent DownloadInfo records come from the
 * DownloadBinderSource, while the subclass owns the running-task store behind the abstract
 * hasTask, putTask, removeTask, getTaskById and getTaskIds.
 */
package com.ss.android.socialbase.downloader.impls;

import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.AsyncHandleStatus;
import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.constants.RetryDelayStatus;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.ReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.DownloadTaskRunner;
import com.ss.android.socialbase.downloader.task.MessageHandler;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadListenerUtils;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.LruCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Implements MessageCallback so that status messages sent to mainHandler come back to
 * handleMessage, with arg1 as the download id, arg2 as the same-task code, what as the status and
 * obj as an optional exception.
 */
public abstract class AbstractDownloadTaskManager implements MessageHandler.MessageCallback {

   /**
    * Character codes read only through decode; every call site passes its own start, end and key,
    * and each call turns one slice back into text.
    */
   private static short[] ENCODED = {5221, 5190, 5207, 5216, 5195, 5203, 5194, 5192, 5195, 5189, 5184, 5217, 5194, 5187,
            5197, 5194, 5185, 903, 912, 920, 922, 899, 912, 929, 916, 902, 926, 981, 924, 913, 975, 981, 6997, 6937,
            6940, 6918, 6913, 6928, 6939, 6928, 6919, 6997, 6941, 6932, 6918, 6966, 6938, 6929, 6928, 6991, 6997, 10030,
            9997, 10012, 10027, 9984, 10008, 9985, 9987, 9984, 9998, 9995, 10026, 9985, 9992, 9990, 9985, 9994, 1667,
            1668, 1686, 1671, 1680, 1730, 1670, 1677, 1685, 1676, 1678, 1677, 1667, 1670, 1718, 1667, 1681, 1673, 1717,
            1675, 1686, 1674, 1710, 1675, 1681, 1686, 1671, 1676, 1671, 1680, 1711, 1667, 1682, 1730, 1680, 1671, 1679,
            1677, 1684, 1671, 1718, 1667, 1681, 1673, 1730, 1686, 1667, 1681, 1673, 1699, 1680, 1680, 1667, 1691, 1740,
            1681, 1675, 1688, 1671, 1752, 1730, 9666, 9697, 9712, 9671, 9708, 9716, 9709, 9711, 9708, 9698, 9703, 9670,
            9709, 9700, 9706, 9709, 9702, 8373, 8375, 8376, 8373, 8371, 8378, 8343, 8378, 8375, 8356, 8379, 2456, 2451,
            2443, 2450, 2448, 2451, 2461, 2456, 2485, 2450, 2458, 2451, 2524, 2453, 2447, 2524, 2485, 2450, 2442, 2461,
            2448, 2453, 2456, 2512, 2524, 2441, 2446, 2448, 2524, 2453, 2447, 2524, 6317, 6371, 6380, 6368, 6376, 6317,
            6372, 6398, 6317, 7696, 7747, 7761, 7750, 7765, 7776, 7761, 7748, 7768, 7696, 7769, 7747, 7696, 5626, 5627,
            5579, 5626, 5617, 5600, 5579, 5627, 5604, 5600, 1329, 1338, 1323, 1320, 1328, 1325, 1332, 1280, 1329, 1328,
            1323, 1280, 1342, 1321, 1342, 1334, 1331, 1342, 1341, 1331, 1338, 7760, 7795, 7778, 7765, 7806, 7782, 7807,
            7805, 7806, 7792, 7797, 7764, 7807, 7798, 7800, 7807, 7796, 8216, 8215, 8214, 8205, 8209, 8220, 8203, 8281,
            8205, 8216, 8202, 8210, 8281, 8206, 8208, 8205, 8209, 8281, 8202, 8216, 8212, 8220, 8281, 8208, 8221, 8281,
            8208, 8202, 8281, 8221, 8214, 8206, 8215, 8213, 8214, 8216, 8221, 8208, 8215, 8222, 8281, 8206, 8209, 8220,
            8215, 8281, 8205, 8203, 8192, 8253, 8214, 8206, 8215, 8213, 8214, 8216, 8221, 1014, 1021, 997, 1020, 1022,
            1021, 1011, 1014, 987, 1020, 1012, 1021, 946, 1019, 993, 946, 1019, 993, 982, 1021, 997, 1020, 1022, 1021,
            1011, 1014, 1019, 1020, 1013, 946, 1011, 1020, 1014, 946, 1011, 1014, 1014, 990, 1019, 993, 998, 1015, 1020,
            1015, 992, 966, 1021, 961, 1011, 1023, 1015, 966, 1011, 993, 1017, 946, 1019, 993, 946, 1012, 1011, 1022,
            993, 1015, 3607, 3636, 3621, 3602, 3641, 3617, 3640, 3642, 3641, 3639, 3634, 3603, 3640, 3633, 3647, 3640,
            3635, 2405, 2404, 2347, 2415, 2404, 2428, 2405, 2407, 2404, 2410, 2415, 2402, 2405, 2412, 2347, 2431, 2410,
            2424, 2400, 2347, 2353, 6943, 6972, 6957, 6938, 6961, 6953, 6960, 6962, 6961, 6975, 6970, 6939, 6960, 6969,
            6967, 6960, 6971, 3506, 3504, 3519, 3569, 3504, 3509, 3509, 3569, 3517, 3512, 3490, 3493, 3508, 3519, 3508,
            3491, 3569, 5861, 5865, 5861, 5802, 5801, 5793, 5777, 5796, 5814, 5806, 5782, 5809, 5796, 5809, 5808, 5814,
            5861, 5804, 5814, 5861, 5887, 299, 264, 281, 302, 261, 285, 260, 262, 261, 267, 270, 303, 260, 269, 259,
            260, 271, 2477, 2475, 2464, 2458, 2488, 2490, 2481, 2492, 2442, 2488, 2484, 2492, 2445, 2488, 2474, 2482,
            2446, 2480, 2477, 2481, 2453, 2480, 2474, 2477, 2492, 2487, 2492, 2475, 2449, 2488, 2474, 2481, 2458, 2486,
            2493, 2492, 2553, 2480, 2493, 2531, 4166, 4106, 4111, 4117, 4114, 4099, 4104, 4099, 4116, 4166, 4110, 4103,
            4117, 4133, 4105, 4098, 4099, 4188, 4888, 4923, 4906, 4893, 4918, 4910, 4919, 4917, 4918, 4920, 4925, 4892,
            4919, 4926, 4912, 4919, 4924, 479, 464, 473, 477, 462, 504, 467, 459, 466, 464, 467, 477, 472, 504, 477,
            456, 477, 501, 466, 495, 457, 478, 488, 468, 462, 473, 477, 472, 390, 390, 469, 472, 385, 1450, 1518, 1519,
            1510, 1519, 1534, 1519, 1502, 1515, 1528, 1517, 1519, 1534, 1484, 1507, 1510, 1519, 1463, 8133, 8166, 8183,
            8128, 8171, 8179, 8170, 8168, 8171, 8165, 8160, 8129, 8170, 8163, 8173, 8170, 8161, 2455, 2462, 2449, 2459,
            2451, 2458, 2482, 2444, 2456, 2527, 2454, 2459, 2501, 2527, 147, 223, 218, 192, 199, 214, 221, 214, 193,
            147, 219, 210, 192, 240, 220, 215, 214, 137, 147, 7695, 7680, 7697, 7734, 7686, 7687, 7734, 7690, 7688,
            7687, 7690, 7692, 7685, 7734, 7690, 7688, 7685, 7685, 7734, 7709, 7710, 7680, 7690, 7692, 51, 16, 1, 54, 29,
            5, 28, 30, 29, 19, 22, 55, 28, 21, 27, 28, 23, 2591, 2574, 2586, 2588, 2570, 2639, 2566, 2571, 2642};

   /**
    * Tasks started by startTask, keyed by download id; an entry leaves only through
    * removeSameTaskGroup, once its whole same-task group is gone.
    */
   private final SparseArray<DownloadTask> activeTasks = new SparseArray<>();
   /**
    * Tasks that reached status -3 or -6 in updateTaskState; they stay here for listener and
    * callback lookups until startTask, eraseDownload or removeDownloadTask clears them.
    */
   private final SparseArray<DownloadTask> finishedTasks = new SparseArray<>();
   /**
    * Tasks that reached status -1 or -7; resumeWifiTasks and restartReserveWifiTask restart them
    * from here.
    */
   private final SparseArray<DownloadTask> waitingTasks = new SparseArray<>();
   /**
    * Tasks that reached status 7; restartRetryDelayTask and restartReserveWifiTask restart them
    * from here.
    */
   private final SparseArray<DownloadTask> retryDelayTasks = new SparseArray<>();
   /**
    * Tasks that reached status 8; unlike the other tables, the same task stays in activeTasks as
    * well, and restartAsyncTask restarts it from here.
    */
   private final SparseArray<DownloadTask> asyncRestartTasks = new SparseArray<>();
   // download id -> (same-task hash code -> task)
   private final SparseArray<SparseArray<DownloadTask>> sameTaskGroups = new SparseArray<>();
   // tasks that only hold listeners for downloads not currently tracked
   private final LruCache<Integer, DownloadTask> pendingListenerTasks = new LruCache<>();
   /**
    * Holds the SystemClock.uptimeMillis value from the moment startTask put an id into
    * activeTasks.
    */
   private final SparseArray<Long> startTimes = new SparseArray<>();
   /**
    * Queue for tasks whose enqueue type is not ENQUEUE_NONE; the head is the task started by
    * enqueueTask or removeFromQueue, and later entries wait until the head's id reaches a status
    * that calls removeFromQueue.
    */
   private final LinkedBlockingDeque<DownloadTask> enqueuedTasks = new LinkedBlockingDeque<>();
   /**
    * Source of persisted DownloadInfo and chunk rows; lookups here take priority over the
    * in-memory tables in getDownloadInfo.
    */
   private final DownloadBinderSource downloadInfoStorage;
   /**
    * Bound to the main looper, so listener callbacks posted through it, and status messages
    * handled by handleMessage, run on the main thread.
    */
   protected final MessageHandler mainHandler;


   /**
    * Subclasses call this; the storage comes from DownloadConfig at construction time, so
    * DownloadConfig must already be set up.
    */
   protected AbstractDownloadTaskManager() {
      this.mainHandler = new MessageHandler(Looper.getMainLooper(), this);
      this.downloadInfoStorage = DownloadConfig.getBinderSource();
   }

   /**
    * Cancels and removes a download without holding the manager lock on the caller's thread. The
    * retry state is reset right away. Notification removal is posted to the main thread, and the
    * rest runs on the download executor. Only when the subclass holds no runner for the id are SUB
    * listeners of a tracked task told onCanceled. removeDownloadTask then deletes the files and
    * rows.
    */
   public void clearDownloadData(final int id, final boolean deleteTargetFile) {
      DownloadInfo info = this.downloadInfoStorage.getDownloadInfo(id);
      if (info != null) {
         this.resetRetryStatus(info);
      }

      this.mainHandler.post(new Runnable() {
         @Override
         public void run() {
            DownloadNotificationManager.getInstance().removeNotification(id);
         }
      });
      DownloadConfig.executeOnDownload(new Runnable() {
         @Override
         public void run() {
            // A null runner means the listeners would otherwise get no cancel callback from a
            // running task, so they are told here before the task is dropped.
            if (AbstractDownloadTaskManager.this.getTaskById(id) == null) {
               DownloadTask task = AbstractDownloadTaskManager.this.findTask(id);
               if (task != null) {
                  DownloadInfo downloadInfo = task.getDownloadInfo();
                  SparseArray<IDownloadListener> listeners = task.getDownloadListeners(DownloadEventType.SUB);
                  if (listeners != null) {
                     // Listener arrays are locked while iterated, so adds and removes on the same
                     // task wait until the callbacks finish.
                     synchronized (listeners) {
                        for (int index = 0; index < listeners.size(); index++) {
                           IDownloadListener listener = listeners.get(listeners.keyAt(index));
                           if (listener != null) {
                              listener.onCanceled(downloadInfo);
                           }
                        }
                     }
                  }
               }
            }

            AbstractDownloadTaskManager.this.removeDownloadTask(id, deleteTargetFile);
         }
      }, false);
   }

   /**
    * Starts one task once three gates are passed: the entity must be valid, and the per-id int
    * setting must not be 1 while offline for a repeat download. After that, either the task joins
    * a task already running or it becomes the active entry. resetRetry is false only when called
    * from restartRetryDelayTask, so that path keeps the retry status as it is.
    */
   private void startTask(DownloadTask task, boolean resetRetry) {
      if (task != null) {
         DownloadInfo info = task.getDownloadInfo();
         if (info != null) {
            if (info.isEntityInvalid()) {
               // An invalid entity is only reported to the monitor with code 1003, built from the
               // url, name and save path; the task is not added to any table.
               DownloadMonitorHelper.reportDependMonitor(task.getMonitorDepend(), info, new BaseException(1003, decode(157, 189, 2556) + info.getUrl() + decode(189, 198, 6285) + info.getName() + decode(198, 211, 7728) + info.getSavePath()), info.getStatus());
            } else if (DownloadSettings.getById(info.getId()).getInt(decode(211, 221, 5524), 0) == 1 && !DownloadUtils.isNetworkConnected(DownloadConfig.getAppContext()) && !info.isFirstDownload()) {
               // Reached when the per-id setting equals 1, no network is connected and this is not
               // the first download; the error goes through a dispatcher for this task, and the
               // tables stay unchanged.
               new DownloadDispatcher(task, this.mainHandler).onError(new BaseException(1049, decode(221, 242, 1375)));
            } else {
               int id = info.getId();
               if (resetRetry) {
                  this.resetRetryStatus(info);
               }

               // Clears the id from every other table, so that a restarted task is tracked only in
               // activeTasks and a later status puts it in exactly one place.
               if (this.waitingTasks.get(id) != null) {
                  this.waitingTasks.remove(id);
               }

               if (this.finishedTasks.get(id) != null) {
                  this.finishedTasks.remove(id);
               }

               if (this.retryDelayTasks.get(id) != null) {
                  this.retryDelayTasks.remove(id);
               }

               if (this.asyncRestartTasks.get(id) != null) {
                  this.asyncRestartTasks.remove(id);
               }

               // The subclass already runs this id and the info does not allow an async restart,
               // so the new task's listeners are attached to the running one instead of starting a
               // second run.
               if (this.hasTask(id) && !info.canReStartAsyncTask()) {
                  DownloadLogger.debug(decode(242, 259, 7697), decode(259, 316, 8313));
                  task.addListenerToDownloadingSameTask();
                  DownloadMonitorHelper.reportDependMonitor(task.getMonitorDepend(), info, new BaseException(1003, decode(316, 380, 914)), info.getStatus());
               } else {
                  DownloadLogger.debug(decode(380, 397, 3670), decode(397, 418, 2315) + id);
                  if (info.canReStartAsyncTask()) {
                     // Marks the info so the restart is recorded as coming from the async-restart
                     // path.
                     info.setAsyncHandleStatus(AsyncHandleStatus.ASYNC_HANDLE_RESTART);
                  }

                  // Under flag 32768, listeners parked by addDownloadListener for an untracked id
                  // are moved onto this task and the parked entry is dropped.
                  if (DownloadFlags.isEnabled(32768)) {
                     DownloadTask pendingTask = this.pendingListenerTasks.remove(Integer.valueOf(id));
                     if (pendingTask != null) {
                        task.copyListenerFromPendingTask(pendingTask);
                     }
                  }

                  long uptimeMillis = SystemClock.uptimeMillis();
                  // A second check against activeTasks: even when the subclass has no runner, an
                  // active entry whose info has a downloading status makes this call attach
                  // listeners only.
                  DownloadTask existingTask = this.activeTasks.get(id);
                  boolean isDownloading = false;
                  int status = 0;
                  if (existingTask != null) {
                     DownloadInfo existingInfo = existingTask.getDownloadInfo();
                     if (existingInfo != null) {
                        status = existingInfo.getStatus();
                        isDownloading = DownloadStatus.isDownloading(status);
                     }
                  }

                  DownloadLogger.debug(decode(418, 435, 7006), decode(435, 452, 3537) + isDownloading + decode(452, 473, 5829) + status);
                  if (isDownloading) {
                     task.addListenerToDownloadingSameTask();
                  } else {
                     // Grouping happens before the activeTasks put, so a task with a nonzero
                     // same-task code can later be removed one code at a time by
                     // removeSameTaskGroup.
                     this.addSameTaskToGroup(task);
                     this.activeTasks.put(id, task);
                     this.startTimes.put(id, uptimeMillis);
                     // putTask comes last, after the bookkeeping is done, so the subclass receives
                     // a task that is already tracked.
                     this.putTask(id, task);
                  }
               }
            }
         }
      }
   }

   /**
    * Turns status 7, or any retry-delay status other than DELAY_RETRY_NONE, into status 5 with
    * DELAY_RETRY_NONE; other infos are left as they are. Throwables are printed and swallowed, so
    * callers always continue.
    */
   private void resetRetryStatus(DownloadInfo info) {
      try {
         if (info != null && (info.getStatus() == 7 || info.getRetryDelayStatus() != RetryDelayStatus.DELAY_RETRY_NONE)) {
            info.setStatus(5);
            info.setRetryDelayStatus(RetryDelayStatus.DELAY_RETRY_NONE);
            DownloadLogger.debug(decode(129, 146, 9603), decode(146, 157, 8406));
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs only while Wi-Fi is connected. It scans activeTasks and restarts each task whose mime
    * type is in mimeTypes and whose info is paused with the reserve-on-Wi-Fi mark. Each restarted
    * info is flagged as auto-resumed, and the reserve-Wi-Fi listener gets the change from 5 to 2.
    * Exceptions are printed and swallowed.
    */
   public void resumeReserveWifiTasks(List<String> mimeTypes) {
      synchronized (this) {
         try {
            if (DownloadUtils.isWifiConnected(DownloadConfig.getAppContext())) {
               for (int index = 0; index < this.activeTasks.size(); ++index) {
                  int id = this.activeTasks.keyAt(index);
                  DownloadTask task = this.activeTasks.get(id);
                  if (task != null) {
                     DownloadInfo info = task.getDownloadInfo();
                     if (info != null && info.getMimeType() != null && mimeTypes.contains(info.getMimeType()) && this.isReserveOnWifiPaused(info)) {
                        info.setAutoResumed(true);
                        info.setShowNotificationForNetworkResumed(true);
                        // startDownloadTask re-enters this monitor, which is allowed because Java
                        // monitors are reentrant.
                        this.startDownloadTask(task);
                        // Set after startDownloadTask because that method clears the reserve-Wi-Fi
                        // flag; swapping these two lines would leave the flag false.
                        info.setDownloadFromReserveWifi(true);
                        ReserveWifiStatusListener reserveWifiStatusListener = Downloader.getInstance(DownloadConfig.getAppContext()).getReserveWifiStatusListener();
                        if (reserveWifiStatusListener != null) {
                           reserveWifiStatusListener.onStatusChanged(info, 5, 2);
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Used by deleteDownload: it deletes the files, erases the info, removes all chunk rows and
    * writes the erased info back. It drops the id from the waiting, finished and parked-listener
    * tables, and then clears its settings. It does not call updateTaskState, so activeTasks and
    * the queue are not touched here. SQLite errors on the row step are swallowed so the table
    * cleanup still runs, and any other Throwable ends the method quietly.
    */
   private void eraseDownload(int id, boolean deleteTargetFile) {
      try {
         DownloadInfo info = this.downloadInfoStorage.getDownloadInfo(id);
         if (info != null) {
            DownloadUtils.deleteDownloadFiles(info, deleteTargetFile);
            info.erase();
         }

         try {
            this.downloadInfoStorage.removeAllDownloadChunks(id);
            this.downloadInfoStorage.updateDownloadInfo(info);
         } catch (SQLiteException e) {
            e.printStackTrace();
         }

         synchronized (this) {
            if (this.waitingTasks.get(id) != null) {
               this.waitingTasks.remove(id);
            }

            if (this.finishedTasks.get(id) != null) {
               this.finishedTasks.remove(id);
            }

            this.pendingListenerTasks.remove(Integer.valueOf(id));
         }
         DownloadSettings.remove(id);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Despite the name, it forwards whatever status it is given. handleMessage passes message.what
    * through unchanged. MAIN listeners are always dispatched, and NOTIFICATION listeners only when
    * the task may show a notification or the info installs automatically without one.
    */
   private void notifyFailed(int status, BaseException exception, DownloadTask task) {
      if (task != null) {
         DownloadInfo info = task.getDownloadInfo();
         SparseArray<IDownloadListener> mainListeners = task.getDownloadListeners(DownloadEventType.MAIN);
         SparseArray<IDownloadListener> notificationListeners = task.getDownloadListeners(DownloadEventType.NOTIFICATION);
         boolean showNotification = task.canShowNotification() || info.isAutoInstallWithoutNotification();
         DownloadListenerUtils.dispatchStatus(status, mainListeners, true, info, exception);
         DownloadListenerUtils.dispatchStatus(status, notificationListeners, showNotification, info, exception);
      }
   }

   /**
    * Cancels a download and clears its data; the result is always true. The task comes from
    * activeTasks, or, under flag 65536, from any table through findTask. When a task is found, its
    * MAIN listeners are sent onCanceled on the main thread, and its NOTIFICATION listeners too if
    * the info can show a notification. The stored info is set to -4, and clearDownloadData then
    * deletes the files and rows.
    */
   public boolean pauseDownload(int id, boolean deleteTargetFile) {
      synchronized (this) {
         DownloadTask task = this.activeTasks.get(id);
         if (task == null && DownloadFlags.isEnabled(65536)) {
            task = this.findTask(id);
         }

         if (task != null) {
            // The per-id boolean setting defaults to true. When it is false, an extra
            // onCancel is sent through the status handler on top of the posted callbacks
            // below.
            if (!DownloadSettings.getById(id).getBooleanWithDefault(decode(666, 690, 7785), true)) {
               new DownloadDispatcher(task, this.mainHandler).onCancel();
            }

            final DownloadInfo info = task.getDownloadInfo();
            final SparseArray<IDownloadListener> mainListeners = task.getDownloadListeners(DownloadEventType.MAIN);
            final SparseArray<IDownloadListener> notificationListeners = task.getDownloadListeners(DownloadEventType.NOTIFICATION);
            // The listener arrays are captured before posting, so the callbacks use the listeners
            // present at pause time even if the task changes later.
            this.mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  if (mainListeners != null) {
                     synchronized (mainListeners) {
                        for (int index = 0; index < mainListeners.size(); index++) {
                           IDownloadListener listener = mainListeners.get(mainListeners.keyAt(index));
                           if (listener != null) {
                              listener.onCanceled(info);
                           }
                        }
                     }
                  }

                  if (info != null && info.canShowNotification() && notificationListeners != null) {
                     synchronized (notificationListeners) {
                        for (int index = 0; index < notificationListeners.size(); index++) {
                           IDownloadListener listener = notificationListeners.get(notificationListeners.keyAt(index));
                           if (listener != null) {
                              listener.onCanceled(info);
                           }
                        }
                     }
                  }
               }
            });
         }

         DownloadInfo storedInfo = this.downloadInfoStorage.getDownloadInfo(id);
         // With flag 65536 the stored status becomes -4 whatever it was; without it, only a
         // downloading status is overwritten.
         if (DownloadFlags.isEnabled(65536)) {
            if (storedInfo != null) {
               storedInfo.setStatus(-4);
            }
         } else if (storedInfo != null && DownloadStatus.isDownloading(storedInfo.getStatus())) {
            storedInfo.setStatus(-4);
         }

         this.clearDownloadData(id, deleteTargetFile);
      }
      return true;
   }

   /**
    * Applies the enqueue rules. With an empty queue the task starts at once and becomes the head.
    * In tail mode, any earlier copy of the same id is removed and the task is appended, with only
    * onPrepare dispatched; nothing is done when the head is the same id and is already running. In
    * other modes the head is paused and the new task starts at the front. Example: queue [A, B]
    * with a non-tail task C pauses A, starts C and leaves [C, A, B].
    */
   private void enqueueTask(DownloadTask task) {
      if (task != null) {
         DownloadInfo info = task.getDownloadInfo();
         if (info != null) {
            try {
               if (this.enqueuedTasks.isEmpty()) {
                  this.startTask(task, true);
                  // put on this unbounded deque does not block, so the empty InterruptedException
                  // catch below has nothing to handle in practice.
                  this.enqueuedTasks.put(task);
               } else if (info.getEnqueueType() == EnqueueType.ENQUEUE_TAIL) {
                  if (this.enqueuedTasks.getFirst().getDownloadId() != task.getDownloadId() || !this.hasTask(task.getDownloadId())) {
                     Iterator<DownloadTask> iterator = this.enqueuedTasks.iterator();

                     while (iterator.hasNext()) {
                        DownloadTask queuedTask = iterator.next();
                        if (queuedTask != null && queuedTask.getDownloadId() == task.getDownloadId()) {
                           iterator.remove();
                           break;
                        }
                     }

                     this.enqueuedTasks.put(task);
                     new DownloadDispatcher(task, this.mainHandler).onPrepare();
                     return;
                  }
               } else {
                  DownloadTask first = this.enqueuedTasks.getFirst();
                  if (first.getDownloadId() != task.getDownloadId() || !this.hasTask(task.getDownloadId())) {
                     this.pauseTask(first.getDownloadId());
                     this.startTask(task, true);
                     // When the head already has this id, it is restarted in place rather than
                     // pushed again, so the id does not appear twice at the front.
                     if (first.getDownloadId() != task.getDownloadId()) {
                        this.enqueuedTasks.putFirst(task);
                     }
                  }
               }
            } catch (InterruptedException e) {
            }
         }
      }
   }

   /**
    * Looks up the listener across the tables in this order: active, finished, waiting,
    * retry-delay, async-restart. An id absent from all of them gives null. The order differs from
    * findTask, which checks waiting before finished.
    */
   public DownloadNotificationEventListener getNotificationEventListener(int id) {
      DownloadNotificationEventListener listener;
      synchronized (this) {
         DownloadTask task = this.activeTasks.get(id);
         if (task != null) {
            listener = task.getNotificationEventListener();
         } else {
            DownloadTask finishedTask = this.finishedTasks.get(id);
            if (finishedTask != null) {
               listener = finishedTask.getNotificationEventListener();
            } else {
               DownloadTask waitingTask = this.waitingTasks.get(id);
               if (waitingTask != null) {
                  listener = waitingTask.getNotificationEventListener();
               } else {
                  DownloadTask retryDelayTask = this.retryDelayTasks.get(id);
                  if (retryDelayTask != null) {
                     listener = retryDelayTask.getNotificationEventListener();
                  } else {
                     DownloadTask asyncRestartTask = this.asyncRestartTasks.get(id);
                     listener = asyncRestartTask != null ? asyncRestartTask.getNotificationEventListener() : null;
                  }
               }
            }
         }
      }
      return listener;
   }

   /**
    * Returns false and leaves everything unchanged when the stored status is 11. Otherwise it
    * always removes the subclass runner first, then pauses in one of three ways. With no stored
    * info, or with status 1, the active task is paused through a dispatcher. A downloading status
    * is changed to -2 directly. Any other status gives false. The retry state is reset before the
    * status check whenever stored info exists.
    */
   public boolean pauseTask(int id) {
      boolean paused;
      synchronized (this) {
         DownloadLogger.debug(decode(690, 707, 114), decode(707, 716, 2671) + id);
         DownloadInfo info = this.downloadInfoStorage.getDownloadInfo(id);
         if (info != null && info.getStatus() == 11) {
            paused = false;
         } else {
            // The extra lock on activeTasks is held only around removeTask.
            synchronized (this.activeTasks) {
               this.removeTask(id);
            }

            if (info == null) {
               DownloadTask task = this.activeTasks.get(id);
               if (task != null) {
                  new DownloadDispatcher(task, this.mainHandler).onPause();
                  paused = true;
               } else {
                  paused = false;
               }
            } else {
               this.resetRetryStatus(info);
               if (info.getStatus() == 1) {
                  DownloadTask task = this.activeTasks.get(id);
                  if (task != null) {
                     new DownloadDispatcher(task, this.mainHandler).onPause();
                     paused = true;
                  } else {
                     paused = false;
                  }
               } else if (DownloadStatus.isDownloading(info.getStatus())) {
                  info.setStatus(-2);
                  paused = true;
               } else {
                  paused = false;
               }
            }
         }
      }
      return paused;
   }

   /**
    * Adds a listener to a tracked task, or, under flag 32768, parks it on a placeholder task for
    * an id known only to storage, so that startTask can copy it later. With notifyFinishedStatus
    * set and no running task, a MAIN listener, or a NOTIFICATION listener that may be shown, gets
    * the final result posted to the main thread: onSuccessed for status -3 and onFailed with code
    * 1000 for -1. Other statuses get no replay.
    */
   public void addDownloadListener(int id, int listenerKey, final IDownloadListener listener, DownloadEventType type, boolean listenerFlag, boolean notifyFinishedStatus) {
      synchronized (this) {
         DownloadTask task = this.findTask(id);
         if (task != null) {
            task.addDownloadListener(listenerKey, listener, type, listenerFlag);
            final DownloadInfo info = task.getDownloadInfo();
            if (notifyFinishedStatus && info != null && !this.hasTask(id) && (type == DownloadEventType.MAIN || type == DownloadEventType.NOTIFICATION) && (type != DownloadEventType.NOTIFICATION || info.canShowNotification())) {
               // the download is no longer running, so report its final state to the new listener
               this.mainHandler.post(new Runnable() {
                  // The runnable keeps its own code table and decode, and these are used only for
                  // the message of the onFailed exception.
                  private final short[] ENCODED = {-25492, -25494, -25503, -25544, -25479, -25476, -25476, -25544,
                           -25484, -25487, -25493, -25492, -25475, -25482, -25475, -25494, -25544, -25474, -25481,
                           -25494, -25544, -25474, -25479, -25487, -25484, -25475, -25476, -25544, -25492, -25479,
                           -25493, -25485};

                  @Override
                  public void run() {
                     if (listener != null) {
                        if (info.getStatus() == -3) {
                           listener.onSuccessed(info);
                        } else if (info.getStatus() == -1) {
                           listener.onFailed(info, new BaseException(1000, decode(0, 32, -25576)));
                        }
                     }
                  }

                  // Works like the outer decode, but reads the runnable's own ENCODED table.
                  private String decode(int start, int end, int key) {
                     char[] chars = new char[end - start];
                     for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (ENCODED[start + index] ^ key);
                     }
                     return new String(chars);
                  }
               });
            }
         } else if (DownloadFlags.isEnabled(32768)) {
            DownloadInfo info = this.downloadInfoStorage.getDownloadInfo(id);
            // Nothing is parked for a download stored as -3.
            if (info != null && info.getStatus() != -3) {
               // The LruCache keeps one placeholder per id, so repeated adds for the same id
               // gather on a single task.
               DownloadTask pendingTask = this.pendingListenerTasks.get(id);
               if (pendingTask == null) {
                  pendingTask = new DownloadTask(info);
                  this.pendingListenerTasks.put(id, pendingTask);
               }

               pendingTask.addDownloadListener(listenerKey, listener, type, listenerFlag);
            }
         }
      }
   }

   /**
    * Uses the same table order as getNotificationEventListener and returns null when no table
    * holds the id.
    */
   public IDownloadFileUriProvider getFileUriProvider(int id) {
      IDownloadFileUriProvider fileUriProvider;
      synchronized (this) {
         DownloadTask task = this.activeTasks.get(id);
         if (task != null) {
            fileUriProvider = task.getFileUriProvider();
         } else {
            DownloadTask finishedTask = this.finishedTasks.get(id);
            if (finishedTask != null) {
               fileUriProvider = finishedTask.getFileUriProvider();
            } else {
               DownloadTask waitingTask = this.waitingTasks.get(id);
               if (waitingTask != null) {
                  fileUriProvider = waitingTask.getFileUriProvider();
               } else {
                  DownloadTask retryDelayTask = this.retryDelayTasks.get(id);
                  if (retryDelayTask != null) {
                     fileUriProvider = retryDelayTask.getFileUriProvider();
                  } else {
                     DownloadTask asyncRestartTask = this.asyncRestartTasks.get(id);
                     fileUriProvider = asyncRestartTask != null ? asyncRestartTask.getFileUriProvider() : null;
                  }
               }
            }
         }
      }
      return fileUriProvider;
   }

   /**
    * Like clearDownloadData, it resets the retry state, removes the notification on the main
    * thread, and then works on the download executor. The executor step runs eraseDownload, which
    * removes chunks and rewrites the erased info instead of deleting the task data, and notifies
    * no listeners.
    */
   public void deleteDownload(final int id, final boolean deleteTargetFile) {
      DownloadInfo info = this.downloadInfoStorage.getDownloadInfo(id);
      if (info != null) {
         this.resetRetryStatus(info);
      }

      this.mainHandler.post(new Runnable() {
         @Override
         public void run() {
            DownloadNotificationManager.getInstance().removeNotification(id);
         }
      });
      DownloadConfig.executeOnDownload(new Runnable() {
         @Override
         public void run() {
            AbstractDownloadTaskManager.this.getTaskById(id);
            AbstractDownloadTaskManager.this.eraseDownload(id, deleteTargetFile);
         }
      }, false);
   }

   /**
    * With code 0 the whole id is dropped from activeTasks and from the groups. With a nonzero code
    * only that member leaves the group, and activeTasks loses the id only when the group becomes
    * empty or never existed. Example: group {111, 222} with a message for 111 keeps the active
    * entry, and a later one for 222 removes it.
    */
   private void removeSameTaskGroup(int id, int sameTaskCode) {
      DownloadLogger.debug(decode(0, 17, 5156), decode(17, 32, 1013) + id + decode(32, 51, 7029) + sameTaskCode);
      if (sameTaskCode == 0) {
         this.activeTasks.remove(id);
         this.sameTaskGroups.remove(id);
      } else {
         SparseArray<DownloadTask> group = this.sameTaskGroups.get(id);
         if (group != null) {
            group.remove(sameTaskCode);
            DownloadLogger.debug(decode(51, 68, 10095), decode(68, 129, 1762) + group.size());
            if (group.size() == 0) {
               this.activeTasks.remove(id);
               this.sameTaskGroups.remove(id);
            }
         } else {
            this.activeTasks.remove(id);
         }
      }
   }

   /**
    * Moves a task between tables after a status change. -1 and -7 go to waiting, and 7 goes to
    * retry-delay, keeping any entry already there. -3 and -6 go to finished, even when there is no
    * active task. -4 just drops the task. 8 files the task under async-restart and keeps its
    * active and group entries. Every case except -6 advances the queue, and other statuses change
    * nothing.
    */
   public void updateTaskState(int id, int sameTaskCode, int status) {
      synchronized (this) {
         switch (status) {
            case -7:
            case -1: {
               DownloadTask task = this.activeTasks.get(id);
               if (task != null) {
                  if (this.waitingTasks.get(id) == null) {
                     this.waitingTasks.put(id, task);
                  }

                  this.removeSameTaskGroup(id, sameTaskCode);
               }

               this.removeFromQueue(id);
               break;
            }
            case -6: {
               DownloadTask task = this.activeTasks.get(id);
               this.finishedTasks.put(id, task);
               this.removeSameTaskGroup(id, sameTaskCode);
               break;
            }
            case -4:
               this.removeSameTaskGroup(id, sameTaskCode);
               this.removeFromQueue(id);
               break;
            case -3: {
               DownloadTask task = this.activeTasks.get(id);
               this.finishedTasks.put(id, task);
               this.removeSameTaskGroup(id, sameTaskCode);
               this.removeFromQueue(id);
               break;
            }
            case 7: {
               DownloadTask task = this.activeTasks.get(id);
               if (task != null) {
                  if (this.retryDelayTasks.get(id) == null) {
                     this.retryDelayTasks.put(id, task);
                  }

                  this.removeSameTaskGroup(id, sameTaskCode);
               }

               this.removeFromQueue(id);
               break;
            }
            case 8: {
               DownloadTask task = this.activeTasks.get(id);
               if (task != null && this.asyncRestartTasks.get(id) == null) {
                  this.asyncRestartTasks.put(id, task);
               }

               this.removeFromQueue(id);
               break;
            }
            default:
               break;
         }
      }
   }

   /**
    * Falls back to the parked-listener cache, so listeners added under flag 32768 for an untracked
    * id can still be removed.
    */
   public void removeDownloadListener(int id, int listenerKey, IDownloadListener listener, DownloadEventType type, boolean listenerFlag) {
      synchronized (this) {
         DownloadTask task = this.findTask(id);
         if (task == null) {
            task = this.pendingListenerTasks.get(id);
         }

         if (task != null) {
            task.removeDownloadListener(listenerKey, listener, type, listenerFlag);
         }
      }
   }

   /**
    * Restarts waiting tasks whose mime type is listed. The Wi-Fi check runs only under flag
    * 1048576. Without that flag wifiAllowed is true, so Wi-Fi-only tasks resume on any network.
    * Exceptions are printed and swallowed.
    */
   public void resumeWifiTasks(List<String> mimeTypes) {
      synchronized (this) {
         try {
            boolean wifiAllowed = DownloadFlags.isEnabled(1048576) ? DownloadUtils.isWifiConnected(DownloadConfig.getAppContext()) : true;

            for (int index = 0; index < this.waitingTasks.size(); ++index) {
               int id = this.waitingTasks.keyAt(index);
               DownloadTask task = this.waitingTasks.get(id);
               if (task != null) {
                  DownloadInfo info = task.getDownloadInfo();
                  if (info != null && info.getMimeType() != null && mimeTypes.contains(info.getMimeType()) && (!info.isOnlyWifi() || wifiAllowed)) {
                     info.setAutoResumed(true);
                     info.setShowNotificationForNetworkResumed(true);
                     this.startDownloadTask(task);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * The task is looked up by id, or, for a nonzero same-task code, inside that id's group. An
    * unknown task or code makes the whole message a no-op, so listeners are notified and tables
    * updated only for tracked tasks.
    */
   @Override
   public void handleMessage(Message message) {
      int downloadId = message.arg1;
      int sameTaskCode = message.arg2;
      DownloadLogger.debug(decode(616, 633, 8068), decode(633, 647, 2559) + downloadId + decode(647, 666, 179) + sameTaskCode);
      BaseException exception = message.obj instanceof Exception ? (BaseException) message.obj : null;

      synchronized (this) {
         DownloadTask task;
         if (sameTaskCode == 0) {
            task = this.activeTasks.get(downloadId);
         } else {
            SparseArray<DownloadTask> group = this.sameTaskGroups.get(downloadId);
            if (group != null) {
               task = group.get(sameTaskCode);
            } else {
               task = null;
            }
         }

         if (task != null) {
            this.notifyFailed(message.what, exception, task);
            this.updateTaskState(downloadId, sameTaskCode, message.what);
         }
      }
   }

   /**
    * Id 0 is never reported; only the active and waiting tables count, so finished, retry-delay
    * and async-restart tasks return false.
    */
   public boolean isTaskExisting(int id) {
      boolean existing;
      synchronized (this) {
         existing = id != 0 && (this.activeTasks.get(id) != null || this.waitingTasks.get(id) != null);
      }
      return existing;
   }

   /**
    * Only an active task takes the listener; for an id in any other table the call does nothing.
    */
   public void setNotificationEventListener(int id, DownloadNotificationEventListener listener) {
      synchronized (this) {
         DownloadTask task = this.activeTasks.get(id);
         if (task != null) {
            task.setNotificationEventListener(listener);
         }
      }
   }

   /**
    * Does not lock on its own; most callers hold the manager monitor, and the checks run in the
    * order active, waiting, finished, retry-delay, async-restart.
    */
   private DownloadTask findTask(int id) {
      DownloadTask task = this.activeTasks.get(id);
      if (task == null) {
         task = this.waitingTasks.get(id);
         if (task == null) {
            task = this.finishedTasks.get(id);
            if (task == null) {
               task = this.retryDelayTasks.get(id);
               if (task == null) {
                  task = this.asyncRestartTasks.get(id);
               }
            }
         }
      }

      return task;
   }

   /**
    * Uses the same table order as getNotificationEventListener and returns null when no table
    * holds the id.
    */
   public DownloadFileInfo getNotificationClickCallback(int id) {
      DownloadFileInfo callback;
      synchronized (this) {
         DownloadTask task = this.activeTasks.get(id);
         if (task != null) {
            callback = task.getNotificationClickCallback();
         } else {
            DownloadTask finishedTask = this.finishedTasks.get(id);
            if (finishedTask != null) {
               callback = finishedTask.getNotificationClickCallback();
            } else {
               DownloadTask waitingTask = this.waitingTasks.get(id);
               if (waitingTask != null) {
                  callback = waitingTask.getNotificationClickCallback();
               } else {
                  DownloadTask retryDelayTask = this.retryDelayTasks.get(id);
                  if (retryDelayTask != null) {
                     callback = retryDelayTask.getNotificationClickCallback();
                  } else {
                     DownloadTask asyncRestartTask = this.asyncRestartTasks.get(id);
                     callback = asyncRestartTask != null ? asyncRestartTask.getNotificationClickCallback() : null;
                  }
               }
            }
         }
      }
      return callback;
   }

   /**
    * Runs from clearDownloadData on the download executor. deleteTargetFile true removes all
    * files; false removes only the temp file. The stored task data is deleted, with SQLite errors
    * swallowed. updateTaskState with code 0 and -4 then drops the active entry and the whole
    * same-task group and advances the queue. Waiting, finished, parked listeners and settings for
    * the id are cleared last.
    */
   private void removeDownloadTask(int id, boolean deleteTargetFile) {
      synchronized (this) {
         DownloadLogger.debug(decode(548, 565, 4953), decode(565, 598, 444) + id + decode(598, 616, 1418) + deleteTargetFile);
         try {
            DownloadInfo info = this.downloadInfoStorage.getDownloadInfo(id);
            if (info != null) {
               if (deleteTargetFile) {
                  DownloadUtils.deleteAllFiles(info);
               } else {
                  DownloadUtils.deleteFile(info.getTempPath(), info.getTempName());
               }

               info.erase();
            }

            try {
               this.downloadInfoStorage.removeDownloadTaskData(id);
            } catch (SQLiteException e) {
               e.printStackTrace();
            }

            this.updateTaskState(id, 0, -4);
            if (this.waitingTasks.get(id) != null) {
               this.waitingTasks.remove(id);
            }

            if (this.finishedTasks.get(id) != null) {
               this.finishedTasks.remove(id);
            }

            this.pendingListenerTasks.remove(Integer.valueOf(id));
            DownloadSettings.remove(id);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * An empty or null mime type gives null, not an empty list. Ids come from the subclass through
    * getTaskIds, and each info is read through getDownloadInfo, which takes the lock per id.
    */
   public List<DownloadInfo> getDownloadInfosByMime(String mimeType) {
      List<DownloadInfo> result;
      if (TextUtils.isEmpty(mimeType)) {
         result = null;
      } else {
         Iterator<Integer> iterator = this.getTaskIds().iterator();
         result = new ArrayList<>();

         while (iterator.hasNext()) {
            DownloadInfo info = this.getDownloadInfo(iterator.next().intValue());
            if (info != null && mimeType.equals(info.getMimeType())) {
               result.add(info);
            }
         }
      }

      return result;
   }

   /**
    * An empty url gives null. Storage is asked first, and only a null or empty result falls back
    * to scanning the infos of active tasks for an exact url match.
    */
   public List<DownloadInfo> getDownloadInfosByUrl(String url) {
      List<DownloadInfo> result;
      synchronized (this) {
         if (TextUtils.isEmpty(url)) {
            result = null;
         } else {
            result = this.downloadInfoStorage.getDownloadInfosByUrl(url);
            if (result == null || result.isEmpty()) {
               result = new ArrayList<>();
               int size = this.activeTasks.size();

               for (int index = 0; index < size; ++index) {
                  DownloadTask task = this.activeTasks.valueAt(index);
                  if (task != null && task.getDownloadInfo() != null && url.equals(task.getDownloadInfo().getUrl())) {
                     result.add(task.getDownloadInfo());
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Checks waiting before retry-delay and returns true whenever either holds the id, whatever the
    * restart then does.
    */
   public boolean restartReserveWifiTask(int id) {
      boolean restarted;
      synchronized (this) {
         DownloadTask task = this.waitingTasks.get(id);
         if (task == null) {
            task = this.retryDelayTasks.get(id);
         }

         if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
               info.setDownloadFromReserveWifi(false);
            }

            this.startDownloadTask(task);
            restarted = true;
         } else {
            restarted = false;
         }
      }
      return restarted;
   }

   /**
    * A task with code 0 and auto hashing gets a computed code. If the code is still 0 the task is
    * not grouped, and removeSameTaskGroup then treats it as the whole id. A duplicate code under
    * the same id replaces the earlier task.
    */
   private void addSameTaskToGroup(DownloadTask task) {
      int hashCodeForSameTask = task.getHashCodeForSameTask();
      if (hashCodeForSameTask == 0 && task.isAutoSetHashCodeForSameTask()) {
         hashCodeForSameTask = task.autoCalAndGetHashCodeForSameTask();
      }

      if (hashCodeForSameTask != 0) {
         SparseArray<DownloadTask> group = this.sameTaskGroups.get(task.getDownloadId());
         if (group == null) {
            group = new SparseArray<>();
            this.sameTaskGroups.put(task.getDownloadId(), group);
         }

         DownloadLogger.debug(decode(473, 490, 362), decode(490, 530, 2521) + task.getDownloadId() + decode(530, 548, 4198) + hashCodeForSameTask);
         group.put(hashCodeForSameTask, task);
      }
   }

   /**
    * Restarts an active task directly, or else tries the waiting and retry-delay tables; the
    * result is true even when no table held the id.
    */
   public boolean restartTask(int id) {
      synchronized (this) {
         DownloadTask task = this.activeTasks.get(id);
         if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
               info.setDownloadFromReserveWifi(false);
            }

            this.startDownloadTask(task);
         } else {
            this.restartReserveWifiTask(id);
         }
      }

      return true;
   }

   /**
    * Stored info wins, and the active task's info is used only when storage has no record.
    */
   public DownloadInfo getDownloadInfo(int id) {
      DownloadInfo info;
      synchronized (this) {
         info = this.downloadInfoStorage.getDownloadInfo(id);
         if (info == null) {
            DownloadTask task = this.activeTasks.get(id);
            if (task != null) {
               info = task.getDownloadInfo();
            }
         }
      }

      return info;
   }

   /**
    * Entry point for starting. The reserve-Wi-Fi flag is cleared first, then ENQUEUE_NONE tasks
    * start directly with a retry reset, and every other enqueue type goes through the queue.
    */
   public void startDownloadTask(DownloadTask task) {
      synchronized (this) {
         if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
               info.setDownloadFromReserveWifi(false);
               if (info.getEnqueueType() != EnqueueType.ENQUEUE_NONE) {
                  this.enqueueTask(task);
               } else {
                  this.startTask(task, true);
               }
            }
         }
      }
   }

   /**
    * Returns true when an async-restart task with info exists, even if canReStartAsyncTask refuses
    * the restart.
    */
   public boolean restartAsyncTask(int id) {
      boolean found;
      synchronized (this) {
         DownloadTask task = this.asyncRestartTasks.get(id);
         DownloadInfo info;
         if (task != null && (info = task.getDownloadInfo()) != null) {
            if (info.canReStartAsyncTask()) {
               this.startDownloadTask(task);
            }

            found = true;
         } else {
            found = false;
         }
      }

      return found;
   }

   /**
    * Pops the head only if it has this id, then starts whatever is now at the head; startTask's
    * own checks decide whether that head is already running. Example: queue [A, B] with A
    * finishing becomes [B] and starts B.
    */
   private void removeFromQueue(int id) {
      if (!this.enqueuedTasks.isEmpty()) {
         DownloadTask first = this.enqueuedTasks.getFirst();
         if (first != null && first.getDownloadId() == id) {
            this.enqueuedTasks.poll();
         }

         if (!this.enqueuedTasks.isEmpty()) {
            DownloadTask next = this.enqueuedTasks.getFirst();
            if (next != null) {
               this.startTask(next, true);
            }
         }
      }
   }

   /**
    * Pauses each id the subclass reports, one pauseTask call at a time; a null id list does
    * nothing.
    */
   public void pauseAll() {
      List<Integer> taskIds = this.getTaskIds();
      if (taskIds != null) {
         for (Integer taskId : taskIds) {
            this.pauseTask(taskId.intValue());
         }
      }
   }

   /**
    * True only for an info in a paused status that carries the reserve-on-Wi-Fi mark.
    */
   private boolean isReserveOnWifiPaused(DownloadInfo info) {
      return info != null && info.statusInPause() ? info.isPauseReserveOnWifi() : false;
   }

   /**
    * Starts without resetting the retry status, and bypasses the queue. When the table has no
    * entry, a fresh task built from stored info may still be started, but the method returns false
    * in that case.
    */
   public boolean restartRetryDelayTask(int id) {
      boolean found;
      synchronized (this) {
         DownloadTask task = this.retryDelayTasks.get(id);
         DownloadInfo info;
         if (task != null && (info = task.getDownloadInfo()) != null) {
            if (info.canStartRetryDelayTask()) {
               this.startTask(task, false);
            }

            found = true;
         } else {
            DownloadInfo storedInfo = this.downloadInfoStorage.getDownloadInfo(id);
            if (storedInfo != null && storedInfo.canStartRetryDelayTask()) {
               this.startTask(new DownloadTask(storedInfo), false);
            }

            found = false;
         }
      }

      return found;
   }

   /**
    * Only an active task with info is restarted, after being told to ignore the recommended size.
    */
   public void restartIgnoreRecommendSize(int id) {
      synchronized (this) {
         DownloadTask task = this.activeTasks.get(id);
         if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
               info.setForceIgnoreRecommendSize(true);
               this.startDownloadTask(task);
            }
         }
      }
   }

   /**
    * Same as addDownloadListener with notifyFinishedStatus forced on, so a finished download
    * replays its result to the new listener.
    */
   public void addDownloadListenerForStart(int id, int listenerKey, IDownloadListener listener, DownloadEventType type, boolean listenerFlag) {
      synchronized (this) {
         this.addDownloadListener(id, listenerKey, listener, type, listenerFlag, true);
      }
   }

   /**
    * Writes the speed onto the stored info when one exists, and always passes it to the subclass.
    */
   public void setThrottleNetSpeed(int id, long speed) {
      DownloadInfo info = this.downloadInfoStorage.getDownloadInfo(id);
      if (info != null) {
         info.setThrottleNetSpeed(speed);
      }

      this.setThrottleNetSpeedInternal(id, speed);
   }

   // XOR-decodes a slice of ENCODED with the given key
   private static String decode(int start, int end, int key) {
      // The output has end minus start chars; each is the code XOR the key, cut to 16 bits by the
      // char cast.
      char[] chars = new char[end - start];
      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (ENCODED[start + index] ^ key);
      }
      return new String(chars);
   }

   /**
    * Not called anywhere in this class; subclasses are notified through it when a runner ends.
    */
   public abstract void onTaskFinished(DownloadTaskRunner runner);

   /**
    * Whether the subclass runs the id now; startTask, enqueueTask and addDownloadListener use it
    * to tell running tasks from merely tracked ones.
    */
   public abstract boolean hasTask(int id);

   /**
    * Called last in startTask, after the task is recorded in activeTasks.
    */
   protected abstract void putTask(int id, DownloadTask task);

   /**
    * Called by pauseTask before any status change, under the extra activeTasks lock.
    */
   protected abstract void removeTask(int id);

   public abstract void setThrottleNetSpeedInternal(int id, long speed);

   /**
    * clearDownloadData checks it for null to decide whether SUB listeners get onCanceled.
    */
   protected abstract DownloadTaskRunner getTaskById(int id);

   /**
    * Used by pauseAll and getDownloadInfosByMime; pauseAll treats a null list as nothing to pause.
    */
   protected abstract List<Integer> getTaskIds();
}
