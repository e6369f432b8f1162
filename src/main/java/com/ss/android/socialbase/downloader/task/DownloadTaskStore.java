/*
 * Keeps a registry of download runners keyed by download id and hands each runner to a thread pool
 * chosen from its download's executor group. execute registers a runner and submits it, and
 * reports failures to the monitor instead of throwing. pause and cancel stop a runner, pull it
 * from its pool and unregister it. isRunning and getAliveIds answer queries, remove unregisters,
 * and updateValue forwards a value to a runner. Every registry access except updateValue locks on
 * DownloadTaskStore.class, so all instances share one lock. Dead runners are swept out before
 * lookups and on every 501st execute. A separate static two-thread pool serves runInBackground.
 */
package com.ss.android.socialbase.downloader.task;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadTaskStore {

    // Encoded string data; must be initialized before the static executor below uses it.
    private static short[] encodedChars = {5394, 5433, 5409, 5432, 5434, 5433, 5431, 5426, 5385, 5401, 5382, 5385, 5378, 5438,
            5412, 5427, 5431, 5426, 7128, 7113, 7133, 7131, 7117, 7159, 7135, 7105, 7132, 7104, 7159, 7105, 7110, 7132,
            7117, 7130, 7130, 7133, 7128, 7132, 8283, 8287, 8283, 8275, 8297, 8258, 8271, 8262, 8275, 8297, 8262, 8282,
            8273, 9217, 9228, 9235, 9228, 9217, 9216, 9274, 9237, 9225, 9232, 9218, 9228, 9227, 1912, 1893, 1912, 1918,
            1896, 1897, 1906, 1903, 1858, 1914, 1903, 1906, 1896, 1901, 2571, 2586, 2574, 2568, 2590, 2596, 2572, 2578,
            2575, 2579, 2596, 2578, 2581, 2575, 2590, 2569, 2569, 2574, 2571, 2575, 1673, 1698, 1722, 1699, 1697, 1698,
            1708, 1705, 1689, 1701, 1727, 1704, 1708, 1705, 1693, 1698, 1698, 1697, 1672, 1717, 1704, 1710, 1720, 1721,
            1704, 6478, 6483, 6478, 6472, 6494, 6495, 6478, 6411, 6477, 6474, 6466, 6471, 6478, 6479, 6411, 6472, 6491,
            6494, 6411, 6495, 6467, 6489, 6478, 6474, 6479, 6411, 6478, 6483, 6478, 6472, 6494, 6495, 6468, 6489, 6411,
            6488, 6478, 6489, 6493, 6466, 6472, 6478, 6411, 6466, 6488, 6411, 6469, 6494, 6471, 6471, 9625, 9604, 9625,
            9631, 9609, 9608, 9625, 9692, 9651, 9651, 9649};

    /**
     * Fixed pool of two threads with an unbounded queue, so runInBackground never rejects for
     * capacity; extra runnables wait in the queue. Core threads are not allowed to time out, so
     * the 60-second keep-alive does not shrink the pool.
     */
    private static ExecutorService backgroundExecutor;

    /**
     * One entry per download id: a later execute with the same id replaces the earlier runner in
     * the map.
     */
    private volatile SparseArray<DownloadTaskRunner> runners;

    /**
     * Counts execute calls since the last sweep. Calls one to 500 raise it from 0 to 500, and the
     * 501st call sweeps and resets it to 0.
     */
    private int submitCount;

    public DownloadTaskStore() {
        this.submitCount = 0;
        this.runners = new SparseArray<>();
    }

    static {
        backgroundExecutor = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(decodeString(0, 18, 5462)));
    }

    public void execute(DownloadTaskRunner downloadTaskRunner) {
        ExecutorService executor;
        downloadTaskRunner.prepare();
        synchronized (DownloadTaskStore.class) {
            // Periodically drop runners that are no longer alive
            if (this.submitCount >= 500) {
                removeDeadRunners();
                this.submitCount = 0;
            } else {
                this.submitCount++;
            }
            // The put follows the sweep, so the runner being added is never examined by this
            // call's sweep.
            this.runners.put(downloadTaskRunner.getDownloadId(), downloadTaskRunner);
        }
        DownloadTask task = downloadTaskRunner.getDownloadTask();
        try {
            // Executor choice: group 3 uses the apk pool, group 4 the frequent pool, and any other
            // group, or a missing task or info, keeps the default pool.
            executor = com.ss.android.socialbase.downloader.downloader.DownloadConfig.getMixDefaultExecutor();
            if (task != null && task.getDownloadInfo() != null) {
                // Runs only when the mime type equals a fixed decoded value and the global int
                // setting, read with default 1, is 1. It then stores the value 3 in the download
                // info's DB JSON under a decoded key, before the executor is chosen.
                if (decodeString(38, 51, 8246).equals(task.getDownloadInfo().getMimeType()) && com.ss.android.socialbase.downloader.setting.DownloadSettings.getEmpty().getInt(decodeString(51, 64, 9317), 1) == 1) {
                    task.getDownloadInfo().safePutToDBJsonData(decodeString(64, 78, 1821), 3);
                }
                switch (task.getDownloadInfo().getExecutorGroup()) {
                    case 3:
                        executor = com.ss.android.socialbase.downloader.downloader.DownloadConfig.getMixApkExecutor();
                        break;
                    case 4:
                        executor = com.ss.android.socialbase.downloader.downloader.DownloadConfig.getMixFrequentExecutor();
                        break;
                }
            }
            if (executor != null) {
                // A per-download boolean setting, default false, picks submit, which stores the
                // Future so removeFromExecutor can cancel it later. Plain execute leaves no
                // Future.
                if (com.ss.android.socialbase.downloader.setting.DownloadSettings.getById(downloadTaskRunner.getDownloadId()).getBooleanWithDefault(decodeString(78, 98, 2683), false)) {
                    downloadTaskRunner.setFuture(executor.submit(downloadTaskRunner));
                } else {
                    executor.execute(downloadTaskRunner);
                }
            } else {
                // With no executor the runner stays registered but never runs. Code 1003 is
                // reported with the info's status, or 0 when the info is null.
                com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper.reportDependMonitor(task.getMonitorDepend(), task.getDownloadInfo(), new BaseException(1003, decodeString(123, 173, 6443)), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
        } catch (Exception e) {
            // Exceptions and OutOfMemoryError are swallowed after reporting. The runner stays in
            // the map until a sweep finds it not alive.
            if (task != null) {
                com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper.reportDependMonitor(task.getMonitorDepend(), task.getDownloadInfo(), new BaseException(1003, com.ss.android.socialbase.downloader.utils.DownloadUtils.getThrowableMessage(e, decodeString(98, 123, 1741))), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            if (task != null) {
                com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper.reportDependMonitor(task.getMonitorDepend(), task.getDownloadInfo(), new BaseException(1003, decodeString(173, 184, 9724)), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
            e2.printStackTrace();
        }
    }

    /**
     * The sweep runs first, so a runner that is no longer alive is dropped and the call returns
     * null without cancelling anything. Otherwise the runner is cancelled, dequeued from its pool,
     * unregistered and returned.
     */
    public DownloadTaskRunner cancel(int i) {
        synchronized (DownloadTaskStore.class) {
            removeDeadRunners();
            DownloadTaskRunner downloadTaskRunner = this.runners.get(i);
            if (downloadTaskRunner != null) {
                downloadTaskRunner.cancel();
                removeFromExecutor(downloadTaskRunner);
                this.runners.remove(i);
            }
            return downloadTaskRunner;
        }
    }

    /**
     * Keys are collected first and removed in a second pass, because removing inside the index
     * loop would shift later indexes and skip entries. Each failure is printed and swallowed. The
     * map is not locked here, so callers must hold the class lock, as all callers do.
     */
    private void removeDeadRunners() {
        try {
            ArrayList arrayList = new ArrayList();
            int i = 0;
            for (int i2 = 0; i2 < this.runners.size(); i2++) {
                int keyAt = this.runners.keyAt(i2);
                if (!this.runners.get(keyAt).isAlive()) {
                    arrayList.add(Integer.valueOf(keyAt));
                }
            }
            while (true) {
                int i3 = i;
                if (i3 >= arrayList.size()) {
                    return;
                }
                try {
                    Integer num = (Integer) arrayList.get(i3);
                    if (num != null) {
                        this.runners.remove(num.intValue());
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                i = i3 + 1;
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    /**
     * Does not sweep. It returns true only when a runner is registered for the id and reports
     * itself alive.
     */
    public boolean isRunning(int i) {
        DownloadTaskRunner downloadTaskRunner;
        synchronized (DownloadTaskStore.class) {
            boolean z = false;
            if (this.runners != null && this.runners.size() > 0 && (downloadTaskRunner = this.runners.get(i)) != null && downloadTaskRunner.isAlive()) {
                z = true;
            }
            return z;
        }
    }

    /**
     * Same sequence as cancel, but it calls pause, and it also returns null when the id is unknown
     * or its runner was swept.
     */
    public DownloadTaskRunner pause(int i) {
        synchronized (DownloadTaskStore.class) {
            removeDeadRunners();
            DownloadTaskRunner downloadTaskRunner = this.runners.get(i);
            if (downloadTaskRunner != null) {
                downloadTaskRunner.pause();
                removeFromExecutor(downloadTaskRunner);
                this.runners.remove(i);
                return downloadTaskRunner;
            }
            return null;
        }
    }

    /**
     * Ids are read from the runners themselves rather than from the map keys, in ascending key
     * order.
     */
    public List<Integer> getAliveIds() {
        synchronized (DownloadTaskStore.class) {
            removeDeadRunners();
            List<Integer> arrayList = new ArrayList<>();
            for (int i = 0; i < this.runners.size(); i++) {
                DownloadTaskRunner downloadTaskRunner = this.runners.get(this.runners.keyAt(i));
                if (downloadTaskRunner != null) {
                    arrayList.add(Integer.valueOf(downloadTaskRunner.getDownloadId()));
                }
            }
            return arrayList;
        }
    }

    /**
     * Resolves the pool with the same group rule as execute, so the runner is looked up in the
     * queue it was placed in.
     */
    private void removeFromExecutor(DownloadTaskRunner downloadTaskRunner) {
        ExecutorService executor;
        if (downloadTaskRunner != null) {
            try {
                executor = com.ss.android.socialbase.downloader.downloader.DownloadConfig.getMixDefaultExecutor();
                DownloadTask task = downloadTaskRunner.getDownloadTask();
                if (task != null && task.getDownloadInfo() != null) {
                    switch (task.getDownloadInfo().getExecutorGroup()) {
                        case 3:
                            executor = com.ss.android.socialbase.downloader.downloader.DownloadConfig.getMixApkExecutor();
                            break;
                        case 4:
                            executor = com.ss.android.socialbase.downloader.downloader.DownloadConfig.getMixFrequentExecutor();
                            break;
                    }
                }
                if (executor != null && executor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor) executor).remove(downloadTaskRunner);
                    if (com.ss.android.socialbase.downloader.setting.DownloadSettings.getById(downloadTaskRunner.getDownloadId()).getBooleanWithDefault(decodeString(18, 38, 7080), false)) {
                        Future future = downloadTaskRunner.getFuture();
                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    public void remove(DownloadTaskRunner downloadTaskRunner) {
        if (downloadTaskRunner != null) {
            synchronized (DownloadTaskStore.class) {
                try {
                    // With flag 524288 enabled, removal matches this exact runner object, so a
                    // newer runner registered under the same id survives. Otherwise whatever is
                    // stored under the runner's id is removed.
                    if (com.ss.android.socialbase.downloader.utils.DownloadFlags.isEnabled(524288)) {
                        int indexOfValue = this.runners.indexOfValue(downloadTaskRunner);
                        if (indexOfValue >= 0) {
                            this.runners.removeAt(indexOfValue);
                        }
                    } else {
                        this.runners.remove(downloadTaskRunner.getDownloadId());
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the map without the class lock. An unknown id is ignored, and a known one forwards j
     * to adjustConnection.
     */
    public void updateValue(int i, long j) {
        DownloadTaskRunner downloadTaskRunner = this.runners.get(i);
        if (downloadTaskRunner != null) {
            downloadTaskRunner.adjustConnection(j);
        }
    }

    // XOR-decodes the slice [start, end) of encodedChars with the given key
    private static String decodeString(int start, int end, int key) {
        // The result has end minus start chars, so decodeString(0, 18, 5462) returns 18 chars,
        // each an array element XORed with the key and narrowed to char.
        char[] temp = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            temp[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(temp);
    }
}
