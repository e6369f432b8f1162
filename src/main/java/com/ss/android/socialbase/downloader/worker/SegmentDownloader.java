/*
 * Drains filled data blocks from a SegmentSource on the calling thread and hands each block to its
 * own sink. It also periodically saves chunk progress and the DownloadInfo through the binder
 * source. Producers register their ChunkWriter with addSegment, and an end marker (size -1) puts
 * that writer on the retry list. On the next flush, every registered writer is closed, flushed and
 * merged into the stored chunk map, and the ended writers are then released and dropped. pause and
 * cancel only set volatile flags, which the loop reads after each write, so a stop takes effect
 * between blocks.
 */
package com.ss.android.socialbase.downloader.worker;

import android.os.SystemClock;

import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ResponseCodeException;
import com.ss.android.socialbase.downloader.exception.ResponseFailureException;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.network.TrafficMonitor;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.RetryHandler;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class SegmentDownloader {
    /**
     * Character data for decode: each setting key or log text used here is one range of this
     * array, with every value XORed with a per-call key.
     */
    private static short[] encodedStrings = {6482, 6488, 6479, 6466, 6526, 6482, 6485, 6483, 6464, 6485, 6468, 6470, 6488, 4526,
            4516, 4531, 4542, 4482, 4532, 4531, 4521, 4536, 4527, 4523, 4540, 4529, 4482, 4528, 4526, 4482, 4539, 4538,
            3107, 3113, 3134, 3123, 3087, 3129, 3134, 3108, 3125, 3106, 3110, 3121, 3132, 3087, 3133, 3107, 3087, 3122,
            3127, 1340, 1342, 1343, 1336, 1317, 1342, 1315, 1294, 1315, 1318, 4432, 4435, 4435, 4428, 4477, 4434, 4440,
            4459, 4430, 4437, 4424, 4441, 4451, 4442, 4437, 4434, 4445, 4432, 4432, 4421, 3106, 3105, 3105, 3134, 3087,
            3104, 3114, 3097, 3132, 3111, 3130, 3115, 3089, 3112, 3111, 3104, 3119, 3106, 3106, 3127, 9961, 9937, 9928,
            9936, 9933, 9975, 9921, 9923, 9929, 9921, 9930, 9936, 9971, 9942, 9933, 9936, 9921, 9942, 1856, 1859, 1859,
            1884, 1901, 1858, 1864, 1915, 1886, 1861, 1880, 1865, 1814, 1804, 1866, 1861, 1858, 1869, 1856, 1856, 1877,
            1804, 1887, 1877, 1858, 1871, 1792, 1804, 1865, 1804, 1809, 1804, 1227, 1221, 1228, 1229, 1232, 1223, 1277,
            1216, 1219, 1233, 1223, 1277, 1223, 1242, 1277, 1229, 1228, 1277, 1233, 1238, 1229, 1234, 1277, 1233, 1238,
            1219, 1238, 1239, 1233, 7147, 7144, 7144, 7159, 7110, 7145, 7139, 7120, 7157, 7150, 7155, 7138, 7128, 7137,
            7150, 7145, 7142, 7147, 7147, 7166, 3164, 3167, 3167, 3136, 3185, 3166, 3156, 3175, 3138, 3161, 3140, 3157,
            3183, 3158, 3161, 3166, 3153, 3164, 3164, 3145, 3882, 3858, 3851, 3859, 3854, 3892, 3842, 3840, 3850, 3842,
            3849, 3859, 3888, 3861, 3854, 3859, 3842, 3861, 2211, 2208, 2208, 2239, 2190, 2209, 2219, 2200, 2237, 2214,
            2235, 2218, 2293, 2287, 2217, 2214, 2209, 2222, 2211, 2211, 2230, 2287, 2236, 2230, 2209, 2220, 2275, 2287,
            2218, 2287, 2290, 2287, 7280, 7240, 7249, 7241, 7252, 7278, 7256, 7258, 7248, 7256, 7251, 7241, 7274, 7247,
            7252, 7241, 7256, 7247, 2334, 2333, 2333, 2306, 2355, 2332, 2326, 2341, 2304, 2331, 2310, 2327, 2376, 2386,
            2386, 2352, 2323, 2305, 2327, 2359, 2314, 2321, 2327, 2306, 2310, 2331, 2333, 2332, 2386, 2327, 2386, 2383,
            2386, 3639, 3599, 3606, 3598, 3603, 3625, 3615, 3613, 3607, 3615, 3604, 3598, 3629, 3592, 3603, 3598, 3615,
            3592, 7243, 7240, 7240, 7255, 7270, 7241, 7235, 7280, 7253, 7246, 7251, 7234, 7197, 7175, 7233, 7246, 7241,
            7238, 7243, 7243, 7262, 7175, 7252, 7262, 7241, 7236, 7179, 7175, 7234, 7175, 7194, 7175, 2197, 2221, 2228,
            2220, 2225, 2187, 2237, 2239, 2229, 2237, 2230, 2220, 2191, 2218, 2225, 2220, 2237, 2218, 9292, 9295, 9295,
            9296, 9313, 9294, 9284, 9335, 9298, 9289, 9300, 9285, 9242, 9216, 9216, 9285, 9216, 9245, 9216, 366, 365,
            365, 370, 323, 364, 358, 341, 368, 363, 374, 359, 3212, 3215, 3215, 3216, 3233, 3214, 3204, 3255, 3218,
            3209, 3220, 3205, 3263, 3206, 3209, 3214, 3201, 3212, 3212, 3225, 1722, 1666, 1691, 1667, 1694, 1700, 1682,
            1680, 1690, 1682, 1689, 1667, 1696, 1669, 1694, 1667, 1682, 1669, 3889, 3890, 3890, 3885, 3868, 3891, 3897,
            3850, 3887, 3892, 3881, 3896, 3943, 3965, 3899, 3892, 3891, 3900, 3889, 3889, 3876, 3965, 3886, 3876, 3891,
            3902, 3953, 3965, 3896, 3965, 3936, 3965, 8628, 8588, 8597, 8589, 8592, 8618, 8604, 8606, 8596, 8604, 8599,
            8589, 8622, 8587, 8592, 8589, 8604, 8587, 2255, 2252, 2252, 2259, 2274, 2253, 2247, 2292, 2257, 2250, 2263,
            2246, 2201, 2179, 2245, 2250, 2253, 2242, 2255, 2255, 2266, 2179, 2256, 2266, 2253, 2240, 2191, 2179, 2246,
            2179, 2206, 2179};

    /**
     * Error that most recently left download; it is passed to the status report in the finally
     * block, and while it is non-null a later flush failure is not rethrown.
     */
    private BaseException lastError;
    private final DownloadInfo downloadInfo;
    private final DownloadBinderSource taskStore;
    private final RetryHandler speedMonitor;
    private final SegmentRecycler segmentPool;

    private final ForegroundMonitor foregroundMonitor;

    private final DownloadSettings settings;
    /**
     * When true, updateProgress flushes by elapsed time only, using minFlushIntervalMs in the
     * foreground and maxFlushIntervalMs otherwise; both intervals are zero when false.
     */
    private final boolean timedFlush;
    private final long minFlushIntervalMs;
    private final long maxFlushIntervalMs;
    private final boolean trackTiming;
    /**
     * Writers registered through addSegment, guarded by this; every flush merges them, and
     * download releases and empties the list when it ends.
     */
    private final List<ChunkWriter> completedSegments;
    /**
     * Writers whose end marker has arrived; flush merges them one last time, then releases them
     * and removes them from completedSegments.
     */
    private final List<ChunkWriter> retrySegments;
    /**
     * Set by pause and cancel next to their own flag, so the loop reads paused and cancelled only
     * when this is set.
     */
    private volatile boolean interruptPending;
    private volatile boolean paused;
    private volatile boolean cancelled;
    /**
     * lastFlushBytes advances only when flush actually saves, so the byte threshold keeps counting
     * unsaved data; lastFlushTime starts at 0, so the first report usually passes the time check.
     */
    private volatile long lastFlushBytes;
    private volatile long lastFlushTime;
    /**
     * Summed across every flush while trackTiming is on, and passed to the status report.
     */
    private long flushNanos;

    void download(SegmentSource source) throws BaseException {
        // A stopped downloader returns at once, without clearing lastError or sending a status
        // report.
        if (paused || cancelled) {
            return;
        }
        // Refresh network stats
        TrafficMonitor.refreshNetworkType();
        // Cleared so that an error from an earlier run is neither reported nor allowed to suppress
        // a flush failure in this one.
        lastError = null;

        final DownloadInfo info = downloadInfo;
        final RetryHandler monitor = speedMonitor;
        final SegmentRecycler recycler = segmentPool;

        // Compared with curBytes in the finally block to report the bytes gained during this call.
        final long startBytes = info.getCurBytes();
        final long startNanos = System.nanoTime();
        final boolean track = trackTiming;
        long fetchNanos = 0;
        long writeNanos = 0;
        int pendingBytes = 0;
        long lastReportTime = 0;

        try {
            // Mark real start
            info.updateRealStartDownloadTime();

            while (true) {
                // Pick up a ready segment
                long t0 = track ? System.nanoTime() : 0;
                // Blocks until a block is ready; when the source is closed with nothing left, it
                // throws CancelledException, which is stored and rethrown below.
                DataBlock entry = source.take();
                if (track) fetchNanos += System.nanoTime() - t0;

                int length = entry.size;
                // A size of -1 carries no data: its sink is queued for release at the next flush
                // and the block goes straight back to the pool.
                if (length == -1) {
                    // End-of-stream marker for this sink
                    addRetry(entry.sink);
                    recycler.recycle(entry);
                    continue;
                }

                t0 = track ? System.nanoTime() : 0;
                // The block is recycled immediately after write, so the sink must finish with its
                // buffer before returning.
                entry.sink.write(entry);
                if (track) writeNanos += System.nanoTime() - t0;
                recycler.recycle(entry);

                // If neither paused nor cancelled is set, the marker is cleared and the loop keeps
                // going.
                if (interruptPending) {
                    if (paused || cancelled) {
                        break; // pause/cancel
                    }
                    interruptPending = false;
                }

                // Reports are batched: at least 65536 bytes and more than 100 ms of uptime since
                // the last report. For example, sixteen 4096-byte blocks reach 65536 on the
                // sixteenth, but if only 80 ms have passed, bytes keep accumulating until a later
                // block arrives after the 100 ms mark.
                pendingBytes += length;
                if (pendingBytes >= 65536) {
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReportTime > 100L) {
                        boolean ok = monitor.onProgress(pendingBytes);
                        pendingBytes = 0;
                        // The result of onProgress forces a flush when true.
                        updateProgress(now, ok);
                        // Wi-Fi restrictions
                        if (!TrafficMonitor.isWifiNetwork) {
                            // A Wi-Fi-only task fails with ResponseCodeException; a reserve-Wi-Fi
                            // task that also pauses on Wi-Fi fails with ResponseFailureException.
                            if (info.isOnlyWifi()) {
                                throw new ResponseCodeException();
                            }
                            if (info.isDownloadFromReserveWifi() && info.isPauseReserveOnWifi()) {
                                throw new ResponseFailureException();
                            }
                        }
                        lastReportTime = now;
                    }
                }
            }

        } catch (CancelledException ce) {
            this.lastError = ce;
            throw ce;
        } catch (BaseException be) {
            // Rethrown if the setting read here is off or the task is still running; a
            // BaseException raised after a pause or cancel is swallowed only when that setting is
            // on.
            if (!settings.getBoolean(decode(151, 180, 1186)) || (!paused && !cancelled)) {
                if (DownloadLogger.isDebugEnabled()) be.printStackTrace();
                DownloadLogger.debug(decode(270, 288, 7229), decode(288, 321, 2418) + be);
                this.lastError = be;
                throw be;
            }
        } catch (Throwable t) {
            // Other throwables are wrapped by throwDownloadException, and the BaseException it
            // throws is recorded and rethrown; after a pause or cancel the throwable is dropped.
            if (!paused && !cancelled) {
                if (DownloadLogger.isDebugEnabled()) t.printStackTrace();
                DownloadLogger.debug(decode(371, 389, 2264), decode(389, 408, 9248) + t);
                try {
                    DownloadUtils.throwDownloadException(t, decode(408, 420, 258));
                } catch (BaseException wrapped) {
                    this.lastError = wrapped;
                    throw wrapped;
                }
            }
        } finally {
            // Bytes held back by batching are reported here; errors are ignored so they cannot
            // replace the exception already in flight.
            if (pendingBytes > 0) {
                try { monitor.onProgress(pendingBytes); } catch (Throwable ignore) {}
            }
            Throwable flushError = null;
            // A cancelled download skips the final save, so progress since the last flush is not
            // stored; a paused download still saves it.
            if (!cancelled) {
                try {
                    // A failure is kept rather than thrown, so that the writers are still released
                    // and the status is still reported.
                    flush();
                } catch (Throwable e) {
                    flushError = e;
                    DownloadLogger.debug(decode(440, 458, 1783), decode(458, 490, 3933) + e);
                }
            }
            synchronized (this) {
                // Every registered writer is released under the same lock that addSegment uses,
                // then the list is emptied.
                releaseAll(completedSegments);
                completedSegments.clear();
            }
            long deltaBytes = info.getCurBytes() - startBytes;
            long elapsed = System.nanoTime() - startNanos;
            DownloadMonitorHelper.reportDownloadStatus(settings, info, info.getUrl(), null, paused, cancelled,
                    lastError, deltaBytes, elapsed, track, fetchNanos, writeNanos, flushNanos, null);

            // A flush failure is rethrown only when the run otherwise ended normally; after a
            // pause, a cancel or an earlier error, it is dropped.
            if (flushError != null) {
                boolean aborted = paused || cancelled || lastError != null;
                if (!aborted) {
                    try {
                        DownloadUtils.throwDownloadException(flushError, decode(420, 440, 3296));
                    } catch (BaseException wrapped) {
                        this.lastError = wrapped;
                        throw wrapped;
                    }
                }
            }
        }
    }


    // 把所有下载好的分片合并更新回"分片记录表"
    private void mergeInto(List<ChunkWriter> segments, Map<Long, ChunkInfo> target) {
        // Chunks are keyed by start offset. A new start inserts a copy of the writer's chunk; an
        // existing one takes only the latest position and end. For example, a writer at start 0
        // with position 40960 updates entry 0 in place.
        for (ChunkWriter seg : segments) {
            ChunkInfo fresh = seg.getChunk();
            ChunkInfo merged = target.get(fresh.getStart());
            if (merged == null) {
                merged = new ChunkInfo(fresh);
                target.put(fresh.getStart(), merged);
            } else {
                // Update position and end from latest snapshot
                merged.setPosition(fresh.getPosition());
                merged.setEnd(fresh.getEnd());
            }
        }
    }

    /**
     * In timed mode checkEnabled is ignored. Otherwise a flush happens when checkEnabled is true
     * or when exceedsThreshold passes: 200000 new bytes after 600 ms trigger a flush, while the
     * same bytes after 400 ms do not.
     */
    private void updateProgress(long now, boolean checkEnabled) throws IOException {
        if (timedFlush) {
            long interval = now - lastFlushTime;
            long threshold = foregroundMonitor.isForeground()
                    ? minFlushIntervalMs : maxFlushIntervalMs;
            // With the defaults, the foreground waits more than 5000 ms between flushes and the
            // background more than 1000 ms.
            if (interval > threshold) {
                flush();
                lastFlushTime = now;
            }
        } else {
            long delta = downloadInfo.getCurBytes() - lastFlushBytes;
            long interval = now - lastFlushTime;
            if (checkEnabled || exceedsThreshold(delta, interval)) {
                flush();
                lastFlushTime = now;
            }
        }
    }

    // 持久化分片进度和下载信息
    private void flush() throws IOException {
        long stamp = 0;
        boolean track = trackTiming;
        if (track) stamp = System.nanoTime();

        DownloadInfo info = downloadInfo;
        DownloadBinderSource binder = taskStore;
        List<ChunkWriter> merge = completedSegments;
        List<ChunkWriter> removal = retrySegments;

        // Fetch persisted chunk snapshot
        Map<Long, ChunkInfo> snapshot = binder.getChunkInfoMap(info.getId());
        if (snapshot == null) {
            snapshot = new HashMap<>(4);
        }

        boolean shouldSave = false;
        // Holding this blocks addSegment and addRetry while the writer lists are walked.
        synchronized (this) {
            // Each writer's buffer goes to the file, then the file to disk. If commitAll throws,
            // the merge still runs but nothing is saved.
            prepareAll(merge);
            try {
                commitAll(merge);
                shouldSave = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mergeInto(merge, snapshot);
            // Ended writers have already been merged above, so their final position is captured
            // before they leave the list.
            if (removal.size() > 0) {
                releaseAll(removal);
                merge.removeAll(removal);
                removal.clear();
            }
        }
        // Saving happens outside the lock, and only after commitAll succeeded.
        if (shouldSave) {
            info.updateRealDownloadTime(true);
            binder.saveChunkInfos(info.getId(), snapshot);
            binder.saveDownloadInfo(info);
            lastFlushBytes = info.getCurBytes();
        }
        if (track) {
            flushNanos += System.nanoTime() - stamp;
        }
    }

    private boolean exceedsThreshold(long bytes, long timeDiff) {
        // Both conditions must hold: more than 65536 bytes and more than 500 ms.
        return bytes > 65536 && timeDiff > 500;
    }

    SegmentDownloader(DownloadInfo taskInfo,
            com.ss.android.socialbase.downloader.task.RetryHandler monitor,
            SegmentRecycler recycler) {
        this.downloadInfo = taskInfo;
        // The binder source, the foreground monitor and the per-task settings are looked up once,
        // at construction.
        this.taskStore = DownloadConfig.getBinderSource();
        this.speedMonitor = monitor;
        this.segmentPool = recycler;
        this.interruptPending = false;
        this.paused = false;
        this.cancelled = false;
        this.completedSegments = new LinkedList<>();
        this.retrySegments = new ArrayList<>();
        this.foregroundMonitor = ForegroundMonitor.getInstance();
        this.settings = DownloadSettings.getById(taskInfo.getId());
        this.lastFlushBytes = 0;
        this.lastFlushTime = 0;

        int timeFlag = settings.getInt(decode(0, 13, 6433), 0);
        // Timed flushing is on only when this setting is exactly 1.
        this.timedFlush = timeFlag == 1;
        if (timedFlush) {
            long min = settings.getInt(decode(13, 32, 4573), 5000);
            long max = settings.getInt(decode(32, 51, 3152), 1000);
            // Both intervals have a floor of 500 ms: the defaults 5000 and 1000 stay as they are,
            // while a configured 200 becomes 500.
            this.minFlushIntervalMs = Math.max(min, 500);
            this.maxFlushIntervalMs = Math.max(max, 500);
        } else {
            this.minFlushIntervalMs = 0;
            this.maxFlushIntervalMs = 0;
        }

        // Per-stage timing is collected only when this setting equals 1.
        this.trackTiming = settings.getIntValue(decode(51, 61, 1361)) == 1;
    }

    // 用来提交下载数据到输出接口
    private void commitAll(List<ChunkWriter> writers) throws IOException {
        // Writers are flushed in list order; the first failure stops the loop and propagates, so
        // later writers are not flushed in that round.
        for (ChunkWriter writer : writers) {
            writer.flush();
        }
    }

    public void pause() {
        // paused is written before interruptPending, so a loop that sees the marker also sees the
        // flag.
        this.paused = true;
        this.interruptPending = true;
    }

    private void addRetry(ChunkSink retry) {
        synchronized (this) {
            // The sink of an end marker must be a ChunkWriter, or this cast throws
            // ClassCastException.
            this.retrySegments.add((ChunkWriter) retry);
        }
    }

    private void prepareAll(List<ChunkWriter> writers) throws IOException {
        // close is called on each writer before commitAll flushes them.
        for (ChunkWriter writer : writers) {
            writer.close();
        }
    }

    void addSegment(ChunkWriter cs) {
        synchronized (this) {
            // A writer must be registered here before flush can merge or release it.
            completedSegments.add(cs);
        }
    }

    public void cancel() {
        // Same write order as pause, so the loop sees cancelled whenever it sees the marker.
        this.cancelled = true;
        this.interruptPending = true;
    }

    private void releaseAll(List<ChunkWriter> writers) {
        for (ChunkWriter writer : writers) {
            // closeQuietly is called on each writer.
            writer.closeQuietly();
        }
    }

    private static String decode(int start, int end, int key) {
        // The result is end - start characters long, each one the array value XORed with key.
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }
}
