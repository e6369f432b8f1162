/*
 * Runs download tasks and their chunk work. Whole tasks are wrapped in DownloadTaskRunner and kept
 * in a static DownloadTaskStore, while static helpers send chunk Runnables and Callables to the
 * shared chunk executor from DownloadConfig. The store is replaced each time a scheduler is
 * constructed, so every instance and every static caller shares the latest one. Lookups, pauses
 * and throttling all go through that store, and hasTask also checks the task's stored status.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.task.DownloadTaskRunner;
import com.ss.android.socialbase.downloader.task.DownloadTaskStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadTaskScheduler extends AbstractDownloadTaskManager {
    /**
     * Static and reassigned by the constructor; it stays null until the first scheduler is built,
     * so most methods check it before use.
     */
    private static DownloadTaskStore taskQueue;
    private static short[] encodedChars = { 286, 319, 316, 315, 303, 310, 302,
            286, 309, 301, 308, 310, 309, 315, 318, 287, 308, 317, 307, 308,
            319, 5449, 5451, 5466, 5499, 5440, 5469, 5466, 5455, 5468, 5466,
            5451, 5450, 5498, 5455, 5469, 5445, 5382, 5383, 5390, 5451, 5468,
            5468, 5441, 5468, 5396, 5390, 5279, 5300, 5292, 5301, 5303, 5300,
            5306, 5311, 5263, 5306, 5288, 5296, 7754, 7757, 7768, 7755, 7757,
            7705, 7773, 7766, 7805, 7766, 7758, 7767, 7765, 7766, 7768, 7773,
            7705, 7775, 7766, 7755, 7705, 7757, 7768, 7754, 7762, 7705, 7683,
            7705, };


    public DownloadTaskScheduler() {
        super();
        taskQueue = new DownloadTaskStore();
    }


    /**
     * Submits each Runnable to the chunk executor and returns the futures in the same order as the
     * input.
     */
    public static List<Future> submitAll(List<Runnable> downloadTasks) {
        ExecutorService executorService = DownloadConfig.getChunkExecutor();
        List<Future> resultFutures = new ArrayList<>(downloadTasks.size());
        for (Runnable task : downloadTasks) {
            Future future = executorService.submit(task);
            resultFutures.add(future);
        }
        return resultFutures;
    }

    /**
     * Takes back one submitted task the pool has not started. If a future is still in the
     * ThreadPoolExecutor's queue, removing it there keeps the pool from running it; that future,
     * itself a Runnable, is removed from futures and returned. Only the first match is returned.
     * Null means no match, an executor that is not a ThreadPoolExecutor, or a logged throwable.
     */
    public static Runnable pollUnstarted(List<Future> futures) {
        if (futures == null || futures.isEmpty()) {
            return null;
        }
        try {
            ExecutorService executorService = DownloadConfig.getChunkExecutor();
            if (executorService instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executorService;
                Queue<Runnable> queue = threadPoolExecutor.getQueue();
                if (queue != null && !queue.isEmpty()) {
                    for (final Future future : futures) {
                        if (future instanceof Runnable) {
                            Runnable runnable = (Runnable) future;
                            if (queue.remove(runnable)) {
                                // The list is changed mid-iteration, but the return right after
                                // ends the loop before the iterator is used again.
                                futures.remove(runnable);
                                return runnable;
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            DownloadLogger.warn(
                    decryptString(0, 21, 346),
                    decryptString(21, 47, 5422) + throwable.toString());
        }
        return null;
    }


    /**
     * Blocks until every Callable finishes and discards the results; with no chunk executor,
     * nothing runs.
     */
    public static void invokeAll(List<Callable<Object>> downloadTasks) throws InterruptedException {
        ExecutorService executorService = DownloadConfig.getChunkExecutor();
        if (executorService != null) {
            executorService.invokeAll(downloadTasks);
        }
    }


    @Override
    public void onTaskFinished(DownloadTaskRunner taskRunner) {
        if (taskQueue != null) {
            taskQueue.remove(taskRunner);
        }
    }

    @Override
    public void removeTask(int taskId) {
        if (taskQueue != null) {
            taskQueue.pause(taskId);
        }
    }

    /**
     * True only when the store reports the task running and its info status counts as downloading.
     * A running task whose status says otherwise is paused through removeTask, and a missing info
     * returns false without pausing.
     */
    @Override
    public boolean hasTask(int taskId) {
        if (taskQueue != null && taskQueue.isRunning(taskId)) {
            DownloadInfo info = getDownloadInfo(taskId);
            if (info != null) {
                if (DownloadStatus.isDownloading(info.getStatus())) {
                    return true;
                } else {
                    removeTask(taskId);
                }
            }
        }
        return false;
    }

    /**
     * Null tasks are ignored; any other task is wrapped with the inherited mainHandler and handed
     * to the store.
     */
    @Override
    public void putTask(int taskId, DownloadTask task) {
        if (task != null) {
            DownloadLogger.debug(
                    decryptString(47, 59, 5339),
                    decryptString(59, 87, 7737) + taskId);
            DownloadTaskRunner taskRunner = new DownloadTaskRunner(task, mainHandler);
            taskQueue.execute(taskRunner);
        }
    }

    /**
     * Returns the store's result for cancel(taskId), or null when no store exists yet.
     */
    @Override
    protected DownloadTaskRunner getTaskById(int taskId) {
        return taskQueue == null ? null : taskQueue.cancel(taskId);
    }

    /**
     * Unlike the other store calls, this one has no null check on the store.
     */
    @Override
    public List<Integer> getTaskIds() {
        return taskQueue.getAliveIds();
    }

    @Override
    public void setThrottleNetSpeedInternal(int id, long threadThrottleSpeed) {
        if (taskQueue != null) {
            taskQueue.updateValue(id, threadThrottleSpeed);
        }
    }

    /**
     * Same XOR decoding as in DownloadManagerImpl, over this class's table; decryptString(47, 59,
     * 5339) yields 12 characters.
     */
    private static String decryptString(int start, int end, int val) {
        char[] rv = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            rv[i] = (char) (encodedChars[start + i] ^ val);
        }
        return new String(rv);
    }

}
