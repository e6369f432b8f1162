/*
 * Downloads byte ranges of one DownloadInfo on a worker thread, taking chunks one at a time from a
 * ChunkListener and streaming each chunk's HTTP response into a ChunkSink through pooled
 * DataBlocks. run() loops over acquireSegment, runWithRetry and onChunkReleased. runWithRetry
 * repeats connect, onChunkReady and downloadRange under a retry budget taken from the current
 * TaskKey. Other threads steer a running worker through cancel, interruptThread and requestSeek:
 * these set volatile flags plus wakeRequested, which the read loop checks between buffers, and
 * they close the connection so a blocked read ends. Progress is currentPosition measured against
 * rangeStart, read and flushed while holding the manager's lock.
 */
package com.ss.android.socialbase.downloader.worker;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.MessageThrowable;
import com.ss.android.socialbase.downloader.exception.ContentLengthException;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.model.ResponseInfo;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.network.DefaultCallback;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.SpeedEstimator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class DownloadChunkWorker implements Runnable {

    /**
     * Sent as a request header on every connection and included in log messages, so server and
     * logs can tell workers apart.
     */
    final int threadIndex;
    private final DownloadInfo downloadInfo;
    private final ChunkListener manager;
    /**
     * Supplies DataBlocks for reads; every block obtained in downloadRange is either handed to the
     * sink or recycled in its finally block.
     */
    private final SegmentPool bufferPool;
    /**
     * run() appends each chunk whose runWithRetry returned true.
     */
    private final List<ChunkInfo> pendingTasks = new ArrayList<>();
    private final DownloadSettings downloadSetting;

    /**
     * Set while a chunk is being worked on and cleared in run()'s finally before the chunk is
     * released; volatile so other threads can read it.
     */
    volatile ChunkInfo currentTask;
    /**
     * startTime and endTime bracket the connect step, downloadStartTime and downloadEndTime
     * bracket downloadRange; resetTimers sets all four to -1 after each attempt.
     */
    volatile long startTime;
    volatile long endTime;
    volatile long downloadStartTime;
    volatile long downloadEndTime;
    /**
     * URL and backup path used by the latest connect, plus content from a DefaultCallback
     * connection; all three go into the monitor report at the end of downloadRange.
     */
    String currentUrl;
    String currentName;
    String responseInfo;

    private HttpConnection connection;
    private ResponseInfo connectionInfo;

    /**
     * Committed offset of the chunk when the current attempt connected; getSessionBytes counts
     * progress from here.
     */
    private long rangeStart;
    /**
     * End offset of the current chunk; zero or negative means open-ended, which lets requestSeek
     * accept any target.
     */
    private volatile long rangeEnd;
    /**
     * End offset requested by requestSeek; zero means no seek is pending, and the read loop
     * consumes it while holding the manager lock.
     */
    private volatile long seekTarget;
    /**
     * Bytes already moved into the TaskKey by flushProgress; getTotalBytes adds the unflushed
     * session bytes to it.
     */
    private volatile long accumulatedBytes;
    private Thread workerThread;
    private Future taskFuture;
    /**
     * Set only by cancel and never cleared; a cancelled attempt is not retried.
     */
    private volatile boolean cancelled;
    /**
     * Set by interruptThread and cleared by runWithRetry, which then retries the same chunk
     * without using up the retry budget.
     */
    private volatile boolean interrupted;
    /**
     * Tells the read loop to check the flags and seekTarget before its next read; otherwise those
     * checks are skipped.
     */
    private volatile boolean wakeRequested;
    /**
     * Lets the URL-prefix fallback run at most once per chunk; resetState clears it when a new
     * chunk starts.
     */
    private boolean httpsRetried;
    private boolean keepAlive;
    private boolean paused;
    private volatile boolean restartOnInterrupt;
    /**
     * Counts changeTaskController calls over the worker's life; switching stops at 30.
     */
    private int redirectCount;

    /**
     * maxRetries and retryAttempt form the per-chunk budget used by shouldRetryChunk; retryCount
     * counts ChunkExceptions across all chunks in run(), and lastAttemptTime keeps the previous
     * attempt's start time for connect's 3000 ms check.
     */
    private int maxRetries;
    private int retryAttempt;
    private int retryCount;
    private long lastAttemptTime;

    TaskKey taskController;
    /**
     * Absolute offset just past the last byte handed to the sink; -1 means unset, which makes
     * reportProgress skip sampling and getSessionBytes return 0.
     */
    private volatile long currentPosition = -1;
    private SpeedEstimator speedEstimator;
    private BaseException lastError;

    DownloadChunkWorker(DownloadInfo downloadInfo, ChunkListener manager, SegmentPool bufferPool, TaskKey taskController, int threadIndex) {
        this.downloadInfo = downloadInfo;
        this.manager = manager;
        this.bufferPool = bufferPool;
        // Settings are looked up once by download id; they feed the connection flag in connect and
        // the monitor report.
        this.downloadSetting = DownloadSettings.getById(downloadInfo.getId());
        this.taskController = taskController;
        this.threadIndex = threadIndex;
    }

    private static short[] encodedStrings = {4832, 4834, 4863, 4850, 4853, 1382, 1402, 1402, 1406, 1405, 4924, 4874, 4872, 4866, 4874, 4865, 4891, 4925, 4874, 4878, 4875, 4874, 4893, 8759, 8764, 8740, 8765, 8767, 8764, 8754, 8759, 8809, 8819, 8758, 8819, 8814, 8819, 3146, 3142, 3090, 3086, 3092, 3075, 3079, 3074, 3119, 3080, 3074, 3075, 3102, 3142, 3163, 3142, 1980, 1968, 2018, 2037, 2035, 2047, 2046, 2046, 2037, 2035, 2020, 1968, 1965, 1968, 3490, 3502, 3565, 3554, 3553, 3581, 3563, 3562, 3502, 3507, 3502, 292, 303, 311, 302, 300, 303, 289, 292, 8957, 8950, 8942, 8951, 8949, 8950, 8952, 8957, 6451, 6405, 6407, 6413, 6405, 6414, 6420, 6450, 6405, 6401, 6404, 6405, 6418, 7316, 7325, 7314, 7320, 7312, 7321, 7352, 7315, 7307, 7314, 7312, 7315, 7325, 7320, 7354, 7325, 7317, 7312, 7321, 7320, 7366, 7388, 7388, 7321, 7388, 7361, 7388, 5237, 5241, 5178, 5164, 5163, 5131, 5180, 5165, 5163, 5152, 5146, 5174, 5164, 5175, 5165, 5241, 5220, 5241, 7840, 7852, 7934, 7913, 7928, 7934, 7925, 7887, 7907, 7929, 7906, 7928, 7852, 7857, 7852, 8528, 8513, 8534, 8530, 8519, 8534, 8560, 8540, 8541, 8541, 8479, 8467, 5723, 5741, 5743, 5733, 5741, 5734, 5756, 5669, 5697, 5734, 5740, 5741, 5744, 9826, 9822, 9796, 9811, 9815, 9810, 9755, 9855, 9816, 9810, 9811, 9806, 9624, 9604, 9604, 9600, 9603, 1041, 1037, 1037, 1033, 1034, 24, 4, 4, 0, 6350, 6392, 6394, 6384, 6392, 6387, 6377, 6351, 6392, 6396, 6393, 6392, 6383, 6770, 6755, 6772, 6768, 6757, 6772, 6738, 6782, 6783, 6783, 6772, 6770, 6757, 6776, 6782, 6783, 6739, 6772, 6774, 6776, 6783, 6699, 6705, 6756, 6755, 6781, 6705, 6700, 6705, 3126, 3130, 3187, 3178, 3130, 3111, 3130, 8235, 8231, 8308, 8290, 8288, 8298, 8290, 8297, 8307, 8231, 8250, 8231, 4020, 4024, 4076, 4080, 4074, 4093, 4089, 4092, 4049, 4086, 4092, 4093, 4064, 4024, 4005, 4024, 7016, 7018, 7019, 7020, 7025, 7018, 7031, 7002, 7009, 7018, 7026, 7019, 7017, 7018, 7012, 7009, 7002, 7014, 7018, 7019, 7019, 7008, 7014, 7025, 9434, 9425, 9417, 9424, 9426, 9425, 9439, 9434, 9374, 9437, 9439, 9424, 9369, 9418, 9374, 9437, 9425, 9424, 9418, 9431, 9424, 9419, 9435, 9362, 9374, 9437, 9430, 9419, 9424, 9429, 9374, 9437, 9425, 9424, 9424, 9435, 9437, 9418, 9431, 9425, 9424, 9374, 9431, 9421, 9374, 9424, 9419, 9426, 9426, 5955, 5970, 5957, 5953, 5972, 5957, 5987, 5967, 5966, 5966, 4822, 4807, 4816, 4820, 4801, 4816, 4854, 4826, 4827, 4827, 8569, 8527, 8525, 8519, 8527, 8516, 8542, 8568, 8527, 8523, 8526, 8527, 8536, 7402, 7419, 7404, 7400, 7421, 7404, 7370, 7398, 7399, 7399, 7404, 7402, 7421, 7392, 7398, 7399, 7386, 7420, 7402, 7402, 7404, 7418, 7418, 7347, 7337, 7420, 7419, 7397, 7337, 7348, 7337, 7758, 7746, 7691, 7698, 7746, 7775, 7746, 192, 204, 132, 131, 159, 152, 190, 137, 141, 128, 165, 156, 204, 209, 204, 7427, 7439, 7515, 7495, 7517, 7498, 7502, 7499, 7526, 7489, 7499, 7498, 7511, 7439, 7442, 7439, 1905, 1910, 1896, 1901, 1900, 1867, 1900, 1898, 1917, 1913, 1909, 1848, 1905, 1899, 1848, 1910, 1901, 1908, 1908, 3781, 3801, 3796, 3729, 3794, 3806, 3807, 3781, 3796, 3807, 3781, 3740, 3805, 3796, 3807, 3798, 3781, 3801, 3729, 3800, 3778, 3729, 3713, 3741, 3729, 3794, 3806, 3807, 3781, 3796, 3807, 3781, 3837, 3796, 3807, 3798, 3781, 3801, 3729, 3724, 3729, 4816, 4838, 4836, 4846, 4838, 4845, 4855, 4817, 4838, 4834, 4839, 4838, 4849, 7866, 7865, 7865, 7846, 7831, 7864, 7858, 7812, 7859, 7863, 7858, 7916, 7926, 1059, 1148, 1147, 1134, 1132, 1124, 1071, 1074, 1071, 4737, 4738, 4738, 4765, 4780, 4739, 4745, 4799, 4744, 4748, 4745, 9154, 9152, 9181, 9168, 9175, 8197, 8198, 8198, 8217, 8232, 8199, 8205, 8251, 8204, 8200, 8205, 6070, 6016, 6018, 6024, 6016, 6027, 6033, 6071, 6016, 6020, 6017, 6016, 6039, 7746, 7745, 7745, 7774, 7791, 7744, 7754, 7804, 7755, 7759, 7754, 7700, 7694, 7694, 7757, 7750, 7759, 7744, 7753, 7755, 7694, 7772, 7755, 7759, 7754, 7787, 7744, 7754, 7694, 7699, 7694, 5940, 5944, 5995, 6013, 6015, 6005, 6013, 6006, 5996, 5974, 6013, 5999, 5981, 6006, 6012, 5975, 6014, 6014, 5995, 6013, 5996, 5944, 5925, 5944, 2808, 2804, 2727, 2737, 2739, 2745, 2737, 2746, 2720, 2804, 2793, 2804, 6689, 6679, 6677, 6687, 6679, 6684, 6662, 6688, 6679, 6675, 6678, 6679, 6656, 6787, 6784, 6784, 6815, 6830, 6785, 6795, 6845, 6794, 6798, 6795, 6869, 6863, 6813, 6794, 6795, 6810, 6785, 6795, 6798, 6785, 6811, 6863, 6866, 6863, 5751, 5732, 5739, 5730, 5728, 5726, 5664, 5729, 5673, 5669, 5664, 5729, 5720, 5669, 5673, 5669, 5735, 5744, 5745, 5669, 5751, 5728, 5732, 5729, 5702, 5744, 5751, 5751, 5728, 5739, 5745, 5726, 5664, 5729, 5720, 5669, 5673, 5669, 5751, 5728, 5732, 5729, 5718, 5745, 5732, 5751, 5745, 5726, 5664, 5729, 5720, 7950, 7992, 7994, 7984, 7992, 7987, 7977, 7951, 7992, 7996, 7993, 7992, 7983, 1407, 1404, 1404, 1379, 1362, 1405, 1399, 1345, 1398, 1394, 1399, 1321, 1331, 1393, 1386, 1383, 1398, 1376, 1345, 1398, 1394, 1399, 1331, 1326, 1331, 9602, 9614, 9691, 9692, 9666, 9614, 9619, 9614, 4043, 4093, 4095, 4085, 4093, 4086, 4076, 4042, 4093, 4089, 4092, 4093, 4074, 9512, 9511, 9508, 9528, 9518, 9480, 9508, 9509, 9509, 9518, 9512, 9535, 9506, 9508, 9509, 9585, 9579, 9535, 9507, 9529, 9518, 9514, 9519, 9579, 9590, 9579, 5996, 5978, 5976, 5970, 5978, 5969, 5963, 5997, 5978, 5982, 5979, 5978, 5965, 2996, 2979, 2981, 2985, 2984, 2984, 2979, 2981, 2994, 3068, 3046, 2994, 2990, 2996, 2979, 2983, 2978, 2959, 2984, 2978, 2979, 3006, 3046, 3067, 3046, 2654, 2664, 2666, 2656, 2664, 2659, 2681, 2655, 2664, 2668, 2665, 2664, 2687, 2386, 2373, 2371, 2383, 2382, 2382, 2373, 2371, 2388, 2330, 2304, 2388, 2318, 2377, 2382, 2388, 2373, 2386, 2386, 2389, 2384, 2388, 2304, 2388, 2376, 2386, 2373, 2369, 2372, 2409, 2382, 2372, 2373, 2392, 2304, 2333, 2304, 8344, 8366, 8364, 8358, 8366, 8357, 8383, 8345, 8366, 8362, 8367, 8366, 8377, 7818, 7814, 7829, 7820, 7863, 7829, 7816, 7808, 7829, 7810, 7828, 7828, 7901, 7879, 7812, 7826, 7829, 7860, 7810, 7808, 7818, 7810, 7817, 7827, 7861, 7810, 7814, 7811, 7848, 7809, 7809, 7828, 7810, 7827, 7879, 7898, 7879, 5447, 5451, 5407, 5379, 5401, 5390, 5386, 5391, 5410, 5381, 5391, 5390, 5395, 5451, 5462, 5451, 2654, 2664, 2666, 2656, 2664, 2659, 2681, 2655, 2664, 2668, 2665, 2664, 2687, 6764, 6755, 6752, 6780, 6762, 6709, 6703, 6779, 6759, 6781, 6762, 6766, 6763, 6726, 6753, 6763, 6762, 6775, 6703, 6706, 6703, -23432, -23474, -23476, -23482, -23474, -23483, -23457, -23431, -23474, -23478, -23473, -23474, -23463, -17883, -17884, -17813, -17882, -17884, -17863, -17874, -17813, -17864, -17874, -17876, -17882, -17874, -17883, -17857, -17817, -17813, -17857, -17885, -17863, -17874, -17878, -17873, -17900, -17886, -17883, -17873, -17874, -17869, -17813, -17802, -17813, -24970, -25024, -25022, -25016, -25024, -25013, -25007, -24969, -25024, -25020, -25023, -25024, -25001, -19724, -19713, -19737, -19714, -19716, -19713, -19727, -19724, -19792, -19741, -19723, -19721, -19715, -19723, -19714, -19740, -19792, -19722, -19727, -19719, -19716, -19723, -19724, -19780, -19792, -19741, -19723, -19721, -19715, -19723, -19714, -19740, -19792, -19795, -19792, -17847, -17851, -17903, -17907, -17897, -17920, -17916, -17919, -17862, -17908, -17909, -17919, -17920, -17891, -17851, -17832, -17851, -18788, -18800, -18730, -18735, -18727, -18724, -18731, -18732, -18699, -18744, -18733, -18731, -18752, -18748, -18727, -18721, -18722, -18800, -18803, -18800, -19424, -19434, -19436, -19426, -19434, -19427, -19449, -19423, -19434, -19438, -19433, -19434, -19455, -22365, -22364, -22337, -22293, -22287, -22398, -22348, -22346, -22340, -22348, -22337, -22363, -22384, -22367, -22367, -22339, -22360, -22380, -22359, -22350, -22348, -22367, -22363, -22344, -22338, -22337, -22275, -22287, -22348, -22287, -22292, -22287, -25764, -25750, -25752, -25758, -25750, -25759, -25733, -25763, -25750, -25746, -25749, -25750, -25731, -17710, -17724, -17722, -17716, -17724, -17713, -17707, -17791, -17728, -17711, -17711, -17715, -17704, -17791, -17721, -17728, -17720, -17715, -17724, -17723, -17791, -23890, -23885, -23881, -23873, -23895, -23818, -23814, -23890, -23886, -23896, -23873, -23877, -23874, -23931, -23885, -23884, -23874, -23873, -23902, -23814, -23833, -23814};

    // XOR-decodes the slice [i, n) of encodedStrings with the given key
    private static String decodeString(int i, int n, int xorKey) {
        char[] result = new char[n - i];
        for (int j = 0; j < n - i; j++) result[j] = (char) (encodedStrings[i + j] ^ xorKey);
        return new String(result);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // Stored so interruptThread can interrupt this thread; cleared in the outer finally
            // once the worker ends.
            workerThread = Thread.currentThread();
            // The worker registers with both the manager and the TaskKey before taking work, and
            // the outer finally undoes both registrations.
            manager.onWorkerIdle(this);
            taskController.addChunk(this);

            while (true) {
                // A null chunk means no work is left, so the worker ends.
                ChunkInfo task = manager.acquireSegment(this, taskController);
                if (task == null) {
                    DownloadLogger.info(decodeString(1034, 1047, -23509), decodeString(1047, 1079, -17845) + threadIndex);
                    return;
                }
                currentTask = task;
                try {
                    // On success the chunk is recorded and the loop takes another. On failure,
                    // whether cancelled or not, control falls through to break and the worker
                    // ends; a failure that was not a cancellation first logs lastError.
                    boolean success = runWithRetry(task);
                    if (success) {
                        pendingTasks.add(task);
                        continue;
                    } else if (!cancelled) {
                        DownloadLogger.error(decodeString(1079, 1092, -25051), decodeString(1092, 1127, -19824) + task + decodeString(1127, 1144, -17819) + threadIndex + decodeString(1144, 1164, -18768) + lastError);
                    }
                } catch (ChunkException e) {
                    // A ChunkException skips to the next chunk instead of ending the worker. The
                    // check comes before the increment, so with retryCount at 50 the 51st
                    // exception ends the worker.
                    DownloadLogger.error(decodeString(1164, 1177, -19341), decodeString(1177, 1209, -22319) + e);
                    if (retryCount >= 50) {
                        DownloadLogger.error(decodeString(1209, 1222, -25841), decodeString(1222, 1243, -17759) + retryCount + decodeString(1243, 1265, -23846) + threadIndex);
                        return;
                    }
                    retryCount++;
                    continue;
                } finally {
                    // This finally runs on continue and break alike, so every acquired chunk
                    // reaches onChunkReleased with currentTask already cleared.
                    currentTask = null;
                    manager.onChunkReleased(this, task);
                }
                break;
            }
        } catch (Throwable t) {
            // Any other Throwable is printed and swallowed; the finally block still unregisters
            // the worker.
            t.printStackTrace();
        } finally {
            try {
                taskController.removeChunk(this);
                manager.onWorkerFinished(this);
            } catch (Throwable ignored) {}
            workerThread = null;
        }
    }

    // ── Chunk & retry control ──

    private boolean runWithRetry(ChunkInfo task) throws BaseException {
        // Reset once per chunk, not per attempt, so httpsRetried and retryAttempt apply across
        // every attempt on this chunk.
        resetState();
        while (true) {
            try {
                // An attempt succeeds only when connecting, onChunkReady, activating the
                // controller and reading the whole range all complete without throwing.
                startTask(task);
                downloadRange(task);
                return true;
            } catch (ChunkException e) {
                // ChunkException bypasses the retry logic and goes straight to run(), which
                // releases the chunk.
                lastError = e;
                throw e;
            } catch (Throwable t) {
                DownloadLogger.error(decodeString(10, 23, 4975), decodeString(23, 37, 8787) + t
                        + decodeString(37, 53, 3174) + threadIndex + decodeString(53, 67, 1936) + interrupted
                        + decodeString(67, 78, 3470) + cancelled);
                if (cancelled) return false;
                if (interrupted) {
                    interrupted = false;
                    try {
                        // Clears the thread's interrupt status so the next attempt's blocking
                        // calls do not fail at once on a stale interrupt.
                        Thread.interrupted();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // A restart request is used only once. It turns the interrupt into a
                    // ChunkException so run() releases this chunk and asks for a new one.
                    if (restartOnInterrupt) {
                        restartOnInterrupt = false;
                        throw new ChunkException(5, decodeString(78, 86, 320));
                    }
                    // A plain interrupt restarts the same chunk at once, without counting against
                    // maxRetries.
                    continue;
                }
                t.printStackTrace();
                // Non-BaseException throwables are converted by catching the BaseException that
                // throwDownloadException raises; if it raises nothing, be stays null and the
                // attempt fails without a retry.
                BaseException be = t instanceof BaseException ? (BaseException) t : null;
                if (be == null) try {
                    DownloadUtils.throwDownloadException(t, decodeString(86, 94, 8857));
                } catch (BaseException e2) {
                    be = e2;
                }
                if (be != null && shouldRetryChunk(task, be)) {
                    continue;
                }
                return false;
            } finally {
                // Runs after every attempt, successful or not: it keeps this attempt's start time
                // and closes the connection, so each retry opens a fresh one.
                resetTimers();
            }
        }
    }

    private void resetState() {
        httpsRetried = false;
        resetRetries();
    }

    private void resetRetries() {
        // The retry budget depends on whether the current TaskKey is the main URL or a backup.
        // It is recomputed whenever the controller changes.
        maxRetries = taskController.temp ? downloadInfo.getRetryCount() : downloadInfo.getBackUpUrlRetryCount();
        retryAttempt = 0;
    }

    /**
     * Each failure deactivates the controller and reports the counts to the manager. With
     * maxRetries 2, the first and second failures retry (retryAttempt goes to 1, then 2); the
     * third tries the fallback and otherwise calls onChunkFailed.
     */
    private boolean shouldRetryChunk(ChunkInfo task, BaseException e) {
        DownloadLogger.error(decodeString(94, 107, 6496), decodeString(107, 134, 7420) + e + decodeString(134, 152, 5209) + retryAttempt + decodeString(152, 167, 7820) + maxRetries);
        lastError = e;
        taskController.deactivate();
        manager.onChunkError(this, taskController, task, e, retryAttempt, maxRetries);
        if (retryAttempt < maxRetries) {
            retryAttempt++;
            return true;
        }
        if (tryHttpsFallback(e)) return true;
        manager.onChunkFailed(this, taskController, task, e);
        return false;
    }

    private boolean tryHttpsFallback(BaseException e) {
        String url;
        // The fallback applies only to SSL errors, when the controller name is non-empty and
        // starts with a prefix built by decodeString, when the download allows it, and when it has
        // not yet been used for this chunk.
        if (!(DownloadUtils.isSslError(e)) || TextUtils.isEmpty(url = taskController.name) || !url.startsWith(decodeString(5, 10, 1294)) || !downloadInfo.isNeedHttpsToHttpRetry() || httpsRetried) return false;
        httpsRetried = true;
        // A fresh budget is granted for the fallback; connect sees httpsRetried and rewrites the
        // URL prefix.
        resetRetries();
        return true;
    }

    private void resetTimers() {
        // Copied before startTime is reset, so connect's gap check measures from the previous
        // attempt's start.
        lastAttemptTime = startTime;
        startTime = -1;
        endTime = -1;
        downloadStartTime = -1;
        downloadEndTime = -1;
        closeConnection();
    }

    private void startTask(ChunkInfo task) throws BaseException, MessageThrowable {
        // Connecting first ensures connectionInfo exists when onChunkReady receives it; the
        // controller is activated only after that callback.
        connect(task);
        manager.onChunkReady(this, task, taskController, connectionInfo);
        taskController.activate();
    }

    // ── Connection ──

    private void connect(ChunkInfo task) throws BaseException {
        try {
            long now = System.currentTimeMillis();
            startTime = now;
            endTime = 0;
            // Read fresh on each attempt, so a retry requests from the chunk's current committed
            // offset.
            rangeStart = task.getCommittedOffset();
            rangeEnd = task.getEnd();
            // An inverted range with a positive end, for example start 1000 and end 999, raises
            // ChunkException code 6, so run() moves to another chunk instead of retrying. An end
            // of 0 means open-ended and is allowed.
            if (rangeEnd > 0 && rangeStart > rangeEnd) {
                throw new ChunkException(6, decodeString(167, 179, 8499) + task);
            }
            // A new estimator per attempt; reportProgress and estimateSpeed use it.
            speedEstimator = new SpeedEstimator();

        List<HttpHeader> headers = DownloadUtils.buildRequestHeaders(downloadInfo.getExtraHeaders(), downloadInfo.geteTag(), rangeStart, rangeEnd);
            // After the range headers built from rangeStart and rangeEnd, two headers carry the
            // chunk index and the worker's threadIndex.
            headers.add(new HttpHeader(decodeString(179, 192, 5640), String.valueOf(task.getIndex())));
            headers.add(new HttpHeader(decodeString(192, 204, 9782), String.valueOf(threadIndex)));
            DownloadUtils.addThrottleHeader(headers, downloadInfo);
            DownloadUtils.addTtnetTimeoutHeader(headers, downloadInfo);

            String url = taskController.name;
            if (httpsRetried && !TextUtils.isEmpty(url) && url.startsWith(decodeString(204, 209, 9712))) {
                // replaceFirst treats its first argument as a regular expression and rewrites only
                // the first match.
                url = url.replaceFirst(decodeString(209, 214, 1145), decodeString(214, 218, 112));
            }
            String backupUrl = taskController.path;
            DownloadLogger.info(decodeString(218, 231, 6301), decodeString(231, 260, 6673) + url + decodeString(260, 267, 3098) + backupUrl + decodeString(267, 279, 8199) + task + decodeString(279, 295, 3992) + threadIndex);
            currentUrl = url;
            currentName = backupUrl;
            // The boolean argument is true only when more than 3000 ms passed since the previous
            // attempt started and a setting is positive. Example: previous start 10 000, now 12
            // 000 gives a 2000 ms gap, so false. On the first attempt lastAttemptTime is 0, so the
            // gap is the whole clock value.
            HttpConnection conn = DownloadConfig.connect(downloadInfo.isNeedDefaultHttpServiceBackUp(), downloadInfo.getId(), url, backupUrl, headers, 0,
                    now - lastAttemptTime > 3000 && downloadSetting.getIntValue(decodeString(295, 319, 6917)) > 0, downloadInfo);
            if (conn == null) {
                // A null connection becomes error code 1022, which runWithRetry passes to
                // shouldRetryChunk like any other BaseException.
                throw new BaseException(1022, new IOException(decodeString(319, 368, 9406)));
            }
            connection = conn;
            connectionInfo = new ResponseInfo(url, conn);
            // A cancel that arrived while connecting is noticed here, after the connection is
            // stored so resetTimers can close it.
            if (cancelled) {
                throw new CancelledException(decodeString(378, 388, 4789));
            }
            if (conn instanceof DefaultCallback) {
                responseInfo = ((DefaultCallback) conn).getContent();
            }
            Log.i(decodeString(388, 401, 8490), decodeString(401, 432, 7305) + url + decodeString(432, 439, 7778) + backupUrl + decodeString(439, 454, 236) + responseInfo + decodeString(454, 470, 7471) + threadIndex);
        } catch (BaseException e) {
            throw e;
        } catch (Throwable t) {
            // Other throwables are converted into a BaseException by throwDownloadException.
            DownloadUtils.throwDownloadException(t, decodeString(368, 378, 5920));
        } finally {
            // endTime is recorded whether connecting succeeded or failed.
            endTime = System.currentTimeMillis();
        }
    }

    private void closeConnection() {
        // Read once into a local because cancel and interruptThread call this from other threads;
        // cancel() is called before end(), and errors from either are ignored.
        HttpConnection conn = connection;
        if (conn == null) return;
        try {
            DownloadLogger.info(decodeString(807, 820, 3992), decodeString(820, 846, 9547) + threadIndex);
            conn.cancel();
            conn.end();
        } catch (Throwable ignored) {
        }
    }

    // ── Download loop ──

    private void downloadRange(ChunkInfo task) throws BaseException {
        SegmentPool pool = bufferPool;
        InputStream input = null;
        DataBlock buffer = null;
        ChunkSink cursor = null;
        downloadStartTime = System.currentTimeMillis();
        // origin is the committed offset at read start; pos tracks the absolute offset just past
        // the last byte accepted.
        long origin = task.getCommittedOffset();
        long pos = origin;

        try {
            input = connection.getInputStream();
            if (input == null) {
                throw new BaseException(1042, new IOException(decodeString(470, 489, 1816)));
            }
            long total = connectionInfo.getTotalLength();
            // A reported length of 0 fails with ContentLengthException; other values, including
            // negative ones, continue.
            if (total == 0) {
                throw new ContentLengthException(1004, decodeString(489, 530, 3761) + total);
            }

            // The first block is read before onChunkValidate and createSink, so an empty stream
            // fails with code 1073 before any sink exists.
            buffer = readFirstBuffer(pool, input);
            if (interrupted || cancelled) {
                throw new CancelledException(decodeString(576, 581, 9138));
            }

            manager.onChunkValidate(this, task);
            cursor = manager.createSink(this, task);
            long end = task.getEnd();
            // An open-ended chunk gets its end from the response length: origin 1000 and total 500
            // give end 1499. With no usable length the end is Long.MAX_VALUE.
            if (end <= 0) {
                end = total > 0 ? origin + total - 1 : Long.MAX_VALUE;
            }

            pos = origin + buffer.size;
            if (pos > end) {
                if (pos > end + 1) {
                    // Trims a block that runs past the end: origin 1000, end 1499 and a 600-byte
                    // block give pos 1600 and valid 500, so the block keeps 500 bytes and pos
                    // becomes 1500.
                    int valid = (int)(buffer.size - (pos - (end + 1)));
                    if (valid > 0 && valid < buffer.size) {
                        buffer.size = valid;
                        pos = end + 1;
                    }
                }
                currentPosition = pos;
                cursor.write(buffer);
                // Setting buffer to null after a write marks that the sink now owns the block, so
                // the finally block does not recycle it.
                buffer = null;
            } else {
                currentPosition = pos;
                cursor.write(buffer);
                buffer = null;

                while (true) {
                    if (wakeRequested) {
                        synchronized (this) {
                            // Cleared under the same lock that cancel and interruptThread use when
                            // they set the flags together with wakeRequested.
                            wakeRequested = false;
                            if (interrupted || cancelled) {
                                throw new CancelledException(decodeString(581, 592, 8297));
                            }
                        }
                        // The manager lock is also held by the progress methods, so a seek and a
                        // progress flush never interleave.
                        synchronized (manager) {
                            if (seekTarget != 0) {
                                DownloadLogger.info(decodeString(592, 605, 6117), decodeString(605, 636, 7726) + end + decodeString(636, 660, 5912) + seekTarget + decodeString(660, 672, 2772) + task);
                                // A pending target replaces end; a non-positive target becomes
                                // Long.MAX_VALUE, removing the bound.
                                end = consumeSeekTarget();
                                if (pos > end) {
                                    long overflow = pos - (end + 1);
                                    if (overflow > 0) {
                                        DownloadLogger.error(decodeString(672, 685, 6770), decodeString(685, 710, 6895) + overflow);
                                    }
                                    // When the read position is already past the new end, pos is
                                    // pulled back to end + 1 and reading stops; any excess is only
                                    // logged.
                                    pos = end + 1;
                                    currentPosition = pos;
                                    break;
                                }
                            }
                        }
                    }
                    buffer = pool.obtain();
                    int read = input.read(buffer.data);
                    buffer.size = read;
                    // End of stream: the block with size -1 goes to the sink as its end marker,
                    // and cursor is nulled so the finally block does not send a second marker.
                    if (read == -1) {
                        cursor.write(buffer);
                        buffer = null;
                        cursor = null;
                        break;
                    }
                    pos += read;
                    if (pos > end) {
                        if (pos > end + 1) {
                            // Same trimming as for the first block: only the bytes up to end are
                            // kept, then the loop stops.
                            int valid = (int)(read - (pos - (end + 1)));
                            if (valid > 0 && valid < read) {
                                buffer.size = valid;
                                pos = end + 1;
                            }
                        }
                        currentPosition = pos;
                        cursor.write(buffer);
                        buffer = null;
                        DownloadLogger.info(decodeString(761, 774, 8029), decodeString(774, 799, 1299) + (pos - origin) + decodeString(799, 807, 9646) + taskController.name);
                        break;
                    }
                    currentPosition = pos;
                    cursor.write(buffer);
                    buffer = null;
                }
            }

            // A bounded range that ended before its end fails with code 1051. Example: end 1499
            // with the stream ending at pos 1200.
            if (end > 0 && end != Long.MAX_VALUE && pos <= end) {
                throw new BaseException(1051, String.format(decodeString(710, 761, 5637), origin, end, pos, origin));
            }
        } catch (BaseException e) {
            lastError = e;
            throw e;
        } catch (Throwable t) {
            DownloadLogger.error(decodeString(530, 543, 4739), decodeString(543, 556, 7894) + t + decodeString(556, 565, 1039) + Log.getStackTraceString(t));
            t.printStackTrace();
            BaseException be;
            try {
                DownloadUtils.throwDownloadException(t, decodeString(565, 576, 4845));
                return;
            } catch (BaseException e2) {
                be = e2;
            }
            lastError = be;
            throw be;
        } finally {
            // Runs on success and failure. The input is closed. If the sink was not finished by
            // end of stream (an error, a range-end stop or a seek stop), a size -1 marker is sent.
            // Any block still held is recycled. The monitor report is sent only when bytes were
            // read, and onChunkDetached is always called.
            DownloadUtils.closeQuietly(input);
            if (cursor != null) {
                // Signal end of stream to the writer; failures here are ignored
                try {
                    if (buffer == null) buffer = pool.obtain();
                    buffer.size = -1;
                    cursor.write(buffer);
                    buffer = null;
                } catch (Throwable ignored) {
                }
            }
            if (buffer != null) pool.recycle(buffer);
            downloadEndTime = System.currentTimeMillis();
            if (pos > origin) {
                DownloadMonitorHelper.reportDownloadStage(downloadSetting, downloadInfo, currentUrl, currentName, responseInfo,
                        cancelled || interrupted, connection, lastError, pos - origin,
                        TimeUnit.MILLISECONDS.toNanos(downloadEndTime - downloadStartTime));
            }
            manager.onChunkDetached(this, task);
        }
    }

    /**
     * Returns a block holding at least one byte or throws. The block goes back to the pool both on
     * end of stream and when read throws, since read stays -1 in both cases.
     */
    private DataBlock readFirstBuffer(SegmentPool pool, InputStream input) throws InterruptedException, BaseException, IOException {
        DataBlock buffer = pool.obtain();
        int read = -1;
        try {
            read = input.read(buffer.data);
            if (read == -1) {
                throw new BaseException(1073, decodeString(0, 5, 4752));
            }
            buffer.size = read;
            return buffer;
        } finally {
            if (read == -1) pool.recycle(buffer);
        }
    }

    // ── Control & progress ──

    public void cancel() {
        DownloadLogger.info(decodeString(1000, 1013, 2573), decodeString(1013, 1034, 6671) + threadIndex);
        // The flags are set under this worker's lock, as the read loop expects; closing the
        // connection then breaks a blocked read.
        synchronized (this) {
            cancelled = true;
            wakeRequested = true;
        }
        closeConnection();
        // taskFuture is cleared before cancelling, and cancel(true) also interrupts the running
        // thread.
        Future t = taskFuture;
        if (t != null) {
            taskFuture = null;
            try {
                t.cancel(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        // A plain interrupt: runWithRetry clears it and retries the same chunk.
        interruptThread(false);
    }

    /**
     * With flag true, the next caught failure makes runWithRetry throw ChunkException, so run()
     * releases this chunk and takes another. With false, the chunk is retried.
     */
    public void interruptThread(boolean flag) {
        DownloadLogger.info(decodeString(846, 859, 5951), decodeString(859, 884, 3014) + threadIndex);
        synchronized (this) {
            restartOnInterrupt = flag;
            interrupted = true;
            wakeRequested = true;
        }
        closeConnection();
        Thread t = workerThread;
        if (t != null) {
            try {
                Log.i(decodeString(884, 897, 2573), decodeString(897, 934, 2336) + threadIndex);
                t.interrupt();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * A target is accepted when it is positive and at most rangeEnd, or when rangeEnd is not
     * positive. Example with rangeEnd 1499: 1200 is accepted, 1600 and 0 are rejected. A stored 0
     * counts as no pending seek.
     */
    public boolean requestSeek(long seek) {
        long max = rangeEnd;
        if (seek > 0 || max <= 0) {
            if (seek <= max || max <= 0) {
                seekTarget = seek;
                wakeRequested = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the pending target and clears it; a non-positive target means no end bound.
     */
    private long consumeSeekTarget() {
        long target = seekTarget;
        seekTarget = 0;
        if (target <= 0) return Long.MAX_VALUE;
        return target;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Skipped while the position is unset (-1) or before the first connect has created an
     * estimator.
     */
    void reportProgress(long bytes) {
        long pos = currentPosition;
        SpeedEstimator est = speedEstimator;
        if (pos >= 0 && est != null) {
            Log.i(decodeString(934, 947, 8395), decodeString(947, 984, 7911) + pos + decodeString(984, 1000, 5483) + threadIndex);
            est.addSample(pos, bytes);
        }
    }

    /**
     * Returns -1 until the first connect creates an estimator.
     */
    long estimateSpeed(long elapsed, long bytes) {
        SpeedEstimator est = speedEstimator;
        if (est == null) return -1;
        return est.calculateSpeed(elapsed, bytes);
    }

    /**
     * Bytes read in the current attempt: rangeStart 1000 and currentPosition 1500 give 500. An
     * unset position of -1 yields 0.
     */
    public long getSessionBytes() {
        synchronized (manager) {
            long pos = currentPosition;
            long start = rangeStart;
            if (start < 0 || pos <= start) return 0;
            return pos - start;
        }
    }

    public long getTotalBytes() {
        synchronized (manager) {
            return accumulatedBytes + getSessionBytes();
        }
    }

    /**
     * Moves session bytes into the running total and the TaskKey, then marks the position unset
     * so the same bytes are not counted twice.
     */
    void flushProgress() {
        // The controller is read once, so a concurrent changeTaskController does not split one
        // flush across two controllers; errors are swallowed.
        TaskKey controller = taskController;
        try {
            synchronized (manager) {
                long bytes = getSessionBytes();
                if (bytes > 0) {
                    accumulatedBytes += bytes;
                    controller.addDownloaded(bytes);
                }
                currentPosition = -1;
            }
        } catch (Throwable ignored) {
        }
    }

    boolean changeTaskController(TaskKey newController) {
        // Returns false without changes once 30 switches have been made.
        if (redirectCount >= 30) return false;
        redirectCount++;
        TaskKey oldController = taskController;
        if (oldController != null) {
            // Registration moves from the old controller to the new one before the field changes,
            // and the budget is reset for the new controller.
            oldController.removeChunk(this);
        }
        newController.addChunk(this);
        taskController = newController;
        resetRetries();
        return true;
    }

    boolean isPaused() {
        return paused;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    void setFuture(Future future) {
        // Kept so cancel can cancel the future.
        taskFuture = future;
    }

    public void setKeepAlive(boolean state) {
        keepAlive = state;
    }

    /**
     * Committed offset where the current attempt started.
     */
    long getRangeStart() {
        return rangeStart;
    }
}
