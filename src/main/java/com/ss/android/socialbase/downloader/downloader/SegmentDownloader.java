/*
 * Downloads one byte range of a file. It reads buffers from an already-open HTTP connection and
 * writes them at the segment's offset in the temporary file, keeping the segment offsets and the
 * download's progress current as it goes. The constructor takes the start offset, end offset and
 * expected length from the segment, and restoreProgress or setRange may replace them. download()
 * runs the read-write loop on the caller's thread. pause() and cancel() may come from other
 * threads: they set volatile flags and end the connection on the IO executor, and the loop returns
 * at its next check. Progress accounting and the pause flag share the retry handler's monitor, and
 * progress is flushed and persisted only when saveIfNeeded decides, plus once more at the end.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.os.SystemClock;

import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.stream.PrefetchStreamReader;
import com.ss.android.socialbase.downloader.stream.BufferSource;
import com.ss.android.socialbase.downloader.stream.DirectStreamReader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ContentLengthException;
import com.ss.android.socialbase.downloader.exception.ResponseFailureException;
import com.ss.android.socialbase.downloader.exception.ResponseCodeException;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.impls.InMemoryDownloadCache;
import com.ss.android.socialbase.downloader.impls.DownloadEngineFactory;
import com.ss.android.socialbase.downloader.impls.DownloadManagerImpl;
import com.ss.android.socialbase.downloader.ipc.DownloadDatabase;
import com.ss.android.socialbase.downloader.model.ChunkFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.network.DefaultCallback;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.RetryHandler;
import com.ss.android.socialbase.downloader.worker.DataBlock;
import com.ss.android.socialbase.downloader.speed.SpeedLimiter;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * 分段下载器，负责下载一个 DownloadSegment（特定区间）
 */
public class SegmentDownloader {

    /**
     * Table read by decode: each string the class needs is a slice of it, XORed entry by entry
     * with a key.
     */
    private static final short[] encodedChars = {7836,7851,7869,7870,7841,7840,7869,7851,7814,7855,7840,7850,7842,7851,7868,8556,8550,8561,8572,8512,8556,8555,8557,8574,8555,8570,8568,8550,964,974,985,980,1000,990,985,963,978,965,961,982,987,1000,986,964,1000,977,976,367,357,370,383,323,373,370,360,377,366,362,381,368,323,369,367,323,382,379,9343,9341,9340,9339,9318,9341,9312,9293,9312,9317,4923,4926,4886,4906,4902,4903,4906,4924,4923,4923,4908,4903,4925,5634,5639,5679,5651,5663,5662,5651,5637,5634,5634,5653,5662,5636,5679,5661,5649,5640,5679,5650,5637,5654,5654,5653,5634,5679,5651,5663,5637,5662,5636,9801,9813,9816,9757,9822,9810,9811,9801,9816,9811,9801,9744,9809,9816,9811,9818,9801,9813,9757,9812,9806,9757,9741,2390,2396,2373,2371,2392,2415,2386,2373,2390,2390,2389,2370,2415,2371,2393,2378,2389,2415,2386,2377,2372,2389,7960,7967,7937,7940,7941,7970,7941,7939,7956,7952,7964,8017,7960,7938,8017,7967,7940,7965,7965,1253,1260,1251,1257,1249,1256,1247,1256,1278,1277,1250,1251,1278,1256,1207,1197,1231,1260,1278,1256,1224,1269,1262,1256,1277,1273,1252,1250,1251,1197,1256,1197,1200,1197,6754,6764,6757,6756,6777,6766,6740,6761,6762,6776,6766,6740,6766,6771,6740,6756,6757,6740,6776,6783,6756,6779,6740,6776,6783,6762,6783,6782,6776,8751,8742,8745,8739,8747,8738,8725,8738,8756,8759,8744,8745,8756,8738,8829,8807,8738,8807,8826,8807,4344,4337,4350,4340,4348,4341,4272,4340,4337,4324,4337,4272,4348,4341,4350,4343,4324,4344,4299,4277,4340,4301,4272,4273,4269,4272,4339,4351,4350,4324,4341,4350,4324,4272,4348,4341,4350,4343,4324,4344,4299,4277,4340,4301,4272,4340,4351,4327,4350,4348,4351,4337,4340,4307,4344,4325,4350,4347,4307,4351,4350,4324,4341,4350,4324,4316,4341,4350,4299,4277,4340,4301,4284,4272,4322,4337,4350,4343,4341,4299,4277,4340,4284,4272,4277,4340,4281,4272,4284,4272,4339,4325,4322,4322,4341,4350,4324,4272,4351,4342,4342,4323,4341,4324,4299,4277,4340,4301,4272,4284,4272,4344,4337,4350,4340,4348,4341,4272,4323,4324,4337,4322,4324,4272,4342,4322,4351,4349,4272,4277,4340,1643,1628,1610,1609,1622,1623,1610,1628,1649,1624,1623,1629,1621,1628,1611};

    private static final String TAG = decode(0, 15, 7886);
    
    private final DownloadSettings config;
    private final DownloadInfo downloadInfo;
    private final String url;
    private final HttpConnection connection;
    private final DownloadSegment chunk;
    /**
     * Its monitor guards progress accounting and the pause flag, and its onProgress result asks
     * for an immediate save.
     */
    private final RetryHandler lock;
    
    /**
     * shouldSave fires only when more than this many bytes are unsaved and more than 500 ms have
     * passed since the last save.
     */
    private static final long MIN_SAVE_BYTES = 64L * 1024L;   // 64 KiB

    private final boolean trackTiming;
    
    /**
     * Offset where this run began; downloadedBytes minus startBytes is the count of bytes written
     * in this run, which all length checks use.
     */
    private long startBytes;
    private long downloadedBytes;
    /**
     * Bytes this run must write; a negative value turns off both the in-loop stop and the final
     * length check. It is volatile because setRange may change it mid-download.
     */
    private volatile long expectedBytes;
    private volatile long endBytes;
    
    /**
     * Both flags are read by the loop on every buffer, so a stop takes effect after at most one
     * more buffer.
     */
    private volatile boolean paused;
    private volatile boolean canceled;
    /**
     * True when openReader picked the prefetching reader; copied into downloadInfo.
     */
    private boolean chunkedReader;
    private ChunkFileWriter fileWriter;
    /**
     * Last exception rethrown by download, passed to the status report in the finally block.
     */
    private BaseException error;
    /**
     * Accumulated only when trackTiming is set; saveNanos also grows inside saveProgress.
     */
    private long readNanos;
    private long writeNanos;
    private long saveNanos;
    private long totalNanos;

    /**
     * Shared limiter; its isLimited state chooses which interval saveIfNeeded uses in time-only
     * mode.
     */
    private final SpeedLimiter settings;
    /**
     * Copied from downloadInfo at the start of download; when true the loop sleeps to cap
     * throughput.
     */
    boolean speedLimited = false;
    
    /**
     * lastSaveTime is in uptime milliseconds; lastSavedBytes is the absolute offset at the last
     * successful flush.
     */
    private volatile long lastSaveTime = 0;
    private volatile long lastSavedBytes = 0;
    
    // 从 DownloadConfig 获取的进度接收方
    private DownloadBinderSource handler;
    // 用于保存进度的 DownloadBinder
    private DownloadBinder progressSaver;

    /**
     * Set only when the binder source is a DownloadManagerImpl; otherwise it stays null and
     * dispatchProgress returns at once for it.
     */
    private InMemoryDownloadCache chunkCache;

    /**
     * When true, saves follow time alone; both thresholds below are milliseconds compared with the
     * time since the last save.
     */
    private final boolean useIntervalLimit;

    private final long minIntervalMs;

    private final long minBytesInterval;
    
    /**
     * Pushes downloadedBytes into the segment and then into the given store. Offsets go to the
     * linked chunk when the segment has sub-segments, and to the segment itself otherwise. A
     * parent segment only gets its sub-chunk offset. Any other segment also gets its chunk offset,
     * except that a recorded failed offset beyond downloadedBytes is reported instead. For a
     * DownloadDatabase store, the writes go through the process's processor. With no processor,
     * nothing is written.
     */
    private void dispatchProgress(DownloadBinderSource temp) {
        if (temp == null)
            return;

        // 如果是 DownloadDatabase，改由处理器更新
        DownloadProcessor processor = null;
        if (temp instanceof DownloadDatabase) {
            processor = DownloadEngineFactory.getProcessor(DownloadUtils.isDownloaderProcess());
            // With no processor in this process, the database gets no update and the segment's
            // in-memory offset is left untouched.
            if (processor == null) {
                return;
            }
        }

        DownloadSegment mSegment;
        if (chunk.hasSubSegments()) {
            mSegment = chunk.getLinkedChunk();
        } else {
            mSegment = chunk;
        }
        if (mSegment != null) {
            mSegment.setCurrentOffset(downloadedBytes);

            if (temp instanceof DownloadDatabase && processor != null) {
                processor.updateSubChunkOffset(mSegment.getId(), mSegment.getChunkIndex(), mSegment.getHostChunkIndex(), downloadedBytes);
            } else {
                temp.updateSubChunkOffset(mSegment.getId(), mSegment.getChunkIndex(), mSegment.getHostChunkIndex(), downloadedBytes);
            }
            if (!mSegment.isParent()) {
                boolean abortByFailed = false;
                if (mSegment.hasFailedOffset()) {
                    long failedTo = mSegment.getFailedOffset();
                    // Example: failed offset 5000 and downloadedBytes 3000 report 5000; once
                    // downloadedBytes reaches 6000 it reports 6000.
                    if (failedTo > downloadedBytes) {
                        if (temp instanceof DownloadDatabase && processor != null) {
                            processor.updateChunkOffset(mSegment.getId(), mSegment.getHostChunkIndex(), failedTo);
                        } else {
                            temp.updateChunkOffset(mSegment.getId(), mSegment.getHostChunkIndex(), failedTo);
                        }
                        abortByFailed = true;
                    }
                }
                if (!abortByFailed) {
                    if (temp instanceof DownloadDatabase && processor != null) {
                        processor.updateChunkOffset(mSegment.getId(), mSegment.getHostChunkIndex(), downloadedBytes);
                    } else {
                        temp.updateChunkOffset(mSegment.getId(), mSegment.getHostChunkIndex(), downloadedBytes);
                    }
                }
            }
        } else if (chunk.hasSubSegments()) {
            if (temp instanceof DownloadDatabase && processor != null) {
                processor.updateChunkOffset(chunk.getId(), chunk.getChunkIndex(), downloadedBytes);
            } else {
                temp.updateChunkOffset(chunk.getId(), chunk.getChunkIndex(), downloadedBytes);
            }
        }
    }

    /**
     * Sets both counters to the same offset, so the bytes-this-run count starts again from zero.
     */
    public void restoreProgress(long startBytes, long endBytes, long expectedBytes) {
        this.downloadedBytes = startBytes;
        this.startBytes = startBytes;
        this.endBytes = endBytes;
        this.expectedBytes = expectedBytes;
    }

    /**
     * Offsets come from the segment. The expected length is the sub-chunk length when the segment
     * has sub-segments, and the remaining bytes otherwise. The save thresholds and timing flag are
     * read from the per-download settings.
     */
    public SegmentDownloader(DownloadInfo downloadInfo, String url, HttpConnection connection, DownloadSegment chunk, RetryHandler lock) {
        this.downloadInfo = downloadInfo;
        this.url = url;
        this.handler = DownloadConfig.getBinderSource();
        // 若实际是 DownloadManagerImpl，则同时拿到缓存和 DownloadBinder
        if (this.handler instanceof DownloadManagerImpl) {
            DownloadManagerImpl mgr = (DownloadManagerImpl) this.handler;
            this.chunkCache = mgr.getDownloadCache();
            this.progressSaver = mgr.getDownloadCore();
        }

        this.connection = connection;
        this.chunk = chunk;
        this.lock = lock;
        downloadedBytes = chunk.getCurrentOffset();
        startBytes = downloadedBytes;

        if (chunk.hasSubSegments()) {
            expectedBytes = chunk.getSubChunkLength();
        } else {
            expectedBytes = chunk.getRemainingBytes(false);
        }
        endBytes = chunk.getEndOffset();

        this.settings = SpeedLimiter.getInstance();

        this.config = DownloadSettings.getById(downloadInfo.getId());

        // A setting equal to 1 switches saveIfNeeded to its time-only rule.
        this.useIntervalLimit = config.getInt(decode(15, 28, 8479), 0) == 1;
        if (useIntervalLimit) {
            long awaitMillis = config.getInt(decode(28, 47, 951), 5000);
            long intervalMillis = config.getInt(decode(47, 66, 284), 1000);
            // Both thresholds are at least 500 ms, so a configured 300 becomes 500; the defaults
            // are 5000 and 1000.
            this.minIntervalMs = Math.max(awaitMillis, 500L);
            this.minBytesInterval = Math.max(intervalMillis, 500L);
        } else {
            this.minIntervalMs = 0L;
            this.minBytesInterval = 0L;
        }

        this.trackTiming = config.getIntValue(decode(66, 76, 9234)) == 1;
        // When set, pause() also stops progress reporting and the final save, through the shared
        // monitor.
        useLock = DownloadFlags.isEnabled(65536);
    }
    
    /**
     * Returns quietly if already stopped. Otherwise it streams until end of data, until the
     * expected length is reached, or until a stop or failure happens, and then checks the written
     * length.
     */
    public void download() throws BaseException {
        if (isStopped() || chunk == null)
            return;

        long totalBytes = DownloadUtils.getContentLength(connection);
        // Only a reported length of exactly zero aborts here; any other value proceeds.
        if (totalBytes == 0)
            throw new ContentLengthException(1004, decode(119, 142, 9789));

        long rangeLength = chunk.getLength();
        long startNs = System.nanoTime();
        final boolean timing = this.trackTiming;
        // Only DefaultCallback connections are told about failures that are not BaseException.
        boolean needTryReconnect = connection instanceof DefaultCallback;

        BufferSource reader = null;
        try {

            fileWriter = DownloadUtils.createTargetFile(downloadInfo, downloadInfo.getTempPath(), downloadInfo.getTempName(), config.getInt(decode(142, 164, 2352), -1));

            try {
                // Writes must start at the resume offset; a seek failure is wrapped as a
                // BaseException.
                fileWriter.seek(downloadedBytes);
            } catch (IOException e) {
                throw new BaseException(1054, e);
            }

            InputStream is = connection.getInputStream();
            if (is == null) {
                throw new BaseException(1042, new IOException(decode(164, 183, 8049)));
            }

            downloadInfo.updateRealStartDownloadTime();

            reader = openReader(is);
            downloadInfo.setIsRwConcurrent(chunkedReader);

            DataBlock buffer;
            speedLimited = downloadInfo.getOpenLimitSpeed();
            long limitBytesPerSecond = DownloadConstants.speedLimitBytes;
            long limitCheckIntervalMs = DownloadConstants.speedLimitIntervalMs;
            // Bytes allowed per check window. Example: 1,000,000 B/s with 100 ms windows gives
            // 1000/100 = 10 windows, so 100,000 bytes per window.
            long maxLimitCheckBytes = limitBytesPerSecond / (1000 / limitCheckIntervalMs);
            long limitCheckStartTime = System.currentTimeMillis();
            long downloadedBytesLastCheck = 0;
            while (true) {
                // A pause or cancel returns here, and the finally block still runs the last save
                // and the report.
                if (isStopped())
                    return;

                long timer = 0;

                if (timing)
                    timer = System.nanoTime();
                buffer = reader.takeBuffer();
                if (timing)
                    readNanos += System.nanoTime() - timer;

                // A size of -1 marks the end of the stream.
                if (buffer.size == -1)
                    break;

                int validBytes = buffer.size;

                // 如果当前片段设置了 expectedBytes 且不忽略校验，则仅写入精确长度到文件
                if (!downloadInfo.isIgnoreDataVerify() && expectedBytes > (downloadedBytes - startBytes) &&
                        expectedBytes < (downloadedBytes - startBytes + buffer.size)) {
                    // Example: expected 1000, 900 written, and a buffer of 300 give realLen 100.
                    // Only those bytes are written, and the check below then breaks the loop.
                    int realLen = (int) (expectedBytes - (downloadedBytes - startBytes));
                    validBytes = realLen;
                }

                // 写入数据到文件
                if (timing)
                    timer = System.nanoTime();
                fileWriter.write(buffer.data, 0, validBytes);
                if (timing) writeNanos += System.nanoTime() - timer;

                // The buffer is handed back only after its data has been written, because the
                // reader may reuse it.
                reader.recycle(buffer);

                downloadedBytes += validBytes;

                downloadedBytesLastCheck += validBytes;

                // Progress accounting runs under the retry handler's monitor, so pause() cannot
                // slip in between onProgress and the save. With useLock set, bytes read after a
                // pause are written to the file but not reported.
                synchronized (lock) {
                    if (useLock) {
                        if (!paused) {
                            boolean needSaveProgress = lock.onProgress(validBytes);
                            dispatchProgress(chunkCache);
                            saveIfNeeded(needSaveProgress);
                        }
                    } else {
                        boolean needSaveProgress = lock.onProgress(validBytes);
                        dispatchProgress(chunkCache);
                        saveIfNeeded(needSaveProgress);
                    }
                }

                // Both checks run after every buffer, so a change in these conditions ends the
                // download with an exception that the catch blocks handle.
                if (!downloadInfo.isDownloadWithWifiValid()) {
                    throw new ResponseCodeException();
                }
                if (!downloadInfo.isPauseReserveWithWifiValid()) {
                    throw new ResponseFailureException();
                }

                // Keep reading while checks are off, while the expected length is unknown
                // (negative), or while fewer bytes than expected are written. Otherwise the range
                // is complete: expected 1000 with 1000 written breaks the loop.
                if (downloadInfo.isIgnoreDataVerify() || (expectedBytes < 0) || (expectedBytes > downloadedBytes - startBytes)) {

                    // Once a window's bytes pass the cap, the rest of the window is slept away.
                    // Example: 120,000 bytes in 40 ms of a 100 ms window sleeps 60 ms.
                    if (speedLimited && downloadedBytesLastCheck > maxLimitCheckBytes) {

                        long dTime = System.currentTimeMillis() - limitCheckStartTime;

                        if (dTime < limitCheckIntervalMs) {
                            try {
                                Thread.sleep(limitCheckIntervalMs - dTime);
                            } catch (InterruptedException e) {
                                // An interrupt only prints; the loop carries on.
                                e.printStackTrace();
                            }
                        }

                        downloadedBytesLastCheck = 0;
                        limitCheckStartTime = System.currentTimeMillis();
                    }

                    continue;
                }

                break;
            }

        } catch (BaseException e) {
            DownloadLogger.debug(TAG, decode(183, 217, 1165) + e);
            // The exception is recorded and rethrown unless this setting is on and the download
            // was already stopped; in that case it ends quietly.
            if (!config.getBoolean(decode(217, 246, 6667))
                    || !isStopped()) {
                if (DownloadLogger.isDebugEnabled())
                    e.printStackTrace();
                error = e;
                throw e;
            }
            return;
        } catch (Throwable throwable) {
            // Other failures are converted by throwDownloadException into a BaseException, which
            // is recorded and rethrown; after a pause or cancel they end quietly.
            if (needTryReconnect) {
                ((DefaultCallback) connection).onError(throwable);
            }
            DownloadLogger.debug(TAG, decode(246, 266, 8775) + throwable);
            if (!isStopped()) {
                if (DownloadLogger.isDebugEnabled())
                    throwable.printStackTrace();
                try {
                    DownloadUtils.throwDownloadException(throwable, decode(397, 412, 1593));
                } catch (BaseException e) {
                    error = e;
                    throw e;
                }
            } else {
                return;
            }
        } finally {
            if (connection != null) {
                // The connection and reader are released on every exit path, before the last save.
                connection.end();
            }
            if (reader != null) {
                reader.cancel();
            }
            // After a stop, the progress is flushed one last time, unless the segment is cancelled
            // (saveProgress skips it) or useLock is set and the segment is paused. The nested
            // finally closes the writer even if that save throws.
            try {
                if (useLock) {
                    synchronized (lock) {
                        if (!paused) {
                            dispatchProgress(chunkCache);
                            if (fileWriter != null)
                                saveProgress();
                        }
                    }
                } else {
                    dispatchProgress(chunkCache);
                    if (fileWriter != null)
                        saveProgress();
                }
            } finally {
                // Closing sits in the inner finally so the writer is released even when
                // dispatching or saving throws.
                DownloadUtils.closeQuietly(new Closeable[]{fileWriter});
            }
            totalNanos = System.nanoTime() - startNs;
            // Reports the outcome, the bytes of this run and the accumulated timings.
            DownloadMonitorHelper.reportDownloadStatus(config, downloadInfo, url, connection, canceled, paused, error, downloadedBytes - startBytes, totalNanos, timing, readNanos, writeNanos, saveNanos, null);
        }

        // Reached only after the loop breaks, since every return inside try skips it. Example:
        // expected 1000 but the stream ended at 800 written, which throws with all offsets in the
        // message.
        if (!downloadInfo.isIgnoreDataVerify()) {
            long currentLen = (downloadedBytes - startBytes);
            if (currentLen >= 0 && expectedBytes >= 0 && expectedBytes != currentLen) {
                throw new BaseException(1051,
                        String.format(decode(266, 397, 4240),
                                currentLen,
                                totalBytes,
                                expectedBytes,
                                rangeLength,
                                endBytes,
                                downloadedBytes,
                                startBytes
                        )
                );
            }
        }
    }

    /**
     * The prefetching reader is used only when its setting equals 1, the download has a single
     * chunk and it exceeds 20 MiB. Its buffer count defaults to 4. If building it throws, the
     * direct reader is used, and chunkedReader records the choice.
     */
    private BufferSource openReader(InputStream inputStream) {
        int bufferSize = DownloadConfig.getWriteBufferSize();
        BufferSource chunkReader;
        if (config.getInt(decode(76, 89, 4937), 0) == 1 &&
                downloadInfo.getChunkCount() == 1 &&
                downloadInfo.getTotalBytes() > 20 * 1024 * 1024) {
            int chunkBufferCount = config.getInt(decode(89, 119, 5744), 4);
            try {
                chunkReader = new PrefetchStreamReader(inputStream, bufferSize, chunkBufferCount);
                chunkedReader = true;
                return chunkReader;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        chunkReader = new DirectStreamReader(inputStream, bufferSize);
        chunkedReader = false;
        return chunkReader;
    }

    /**
     * Progress is recorded only after a successful flush, so the saved offset never runs ahead of
     * the data on disk. A failed flush skips the save and leaves lastSavedBytes unchanged. A
     * cancelled download saves nothing: its record is being deleted and must not be written back.
     */
    private void saveProgress() {
        if (canceled) {
            return;
        }
        long timer = trackTiming ? System.nanoTime() : 0;
        boolean flushSucceed = false;
        try {
            fileWriter.flush();
            flushSucceed = true;
        } catch (Exception e) {
        }
        if (flushSucceed) {
            downloadInfo.updateRealDownloadTime(true);

            // With several chunks, per-chunk offsets go to the binder before the whole info is
            // synced. A single chunk syncs the info, or stores the byte count under the chunk's
            // id.
            boolean isMultiChunk = downloadInfo.getChunkCount() > 1;
            
            DownloadProcessor processor = DownloadEngineFactory.getProcessor(DownloadUtils.isDownloaderProcess());
            
            if (isMultiChunk) {
                // 多线程分块情况，先分发分块进度再保存
                dispatchProgress(progressSaver);
                if (processor != null) {
                    processor.syncDownloadInfo(downloadInfo);
                } else {
                    progressSaver.updateCurBytes(downloadInfo.getId(), downloadInfo.getCurBytes());
                }
            } else {
                // 单线程情况
                if (processor != null) {
                    processor.syncDownloadInfo(downloadInfo);
                } else {
                    progressSaver.updateCurBytes(chunk.getId(), downloadedBytes);
                }
            }
            lastSavedBytes = downloadedBytes;
        }
        if (trackTiming) {
            saveNanos += System.nanoTime() - timer;
        }
    }
    
    /**
     * The flag is set under the handler's monitor so it cannot land between onProgress and its
     * save; only the first call ends the connection.
     */
    public void pause() {
        if (!paused) {
            synchronized (lock) {
                paused = true;
            }
            closeConnectionAsync();
        }
    }

    private boolean isStopped() {
        return canceled || paused;
    }
    
    /**
     * In time-only mode it saves once the elapsed time passes the threshold for the limiter's
     * state, for example 6000 ms against 5000 when limited. Otherwise it saves on the handler's
     * request, or when shouldSave holds: 70,000 unsaved bytes after 600 ms saves, but after 400 ms
     * does not. lastSaveTime advances even when the flush fails; lastSavedBytes does not.
     */
    private void saveIfNeeded(boolean needSaveProgress) {
        long now = SystemClock.uptimeMillis();
        long dt = now - lastSaveTime;

        if (useIntervalLimit) {
            if (dt > (settings.isLimited() ? minIntervalMs : minBytesInterval)) {
                saveProgress();
                lastSaveTime = now;
            }
            return;
        }

        long delta = downloadedBytes - lastSavedBytes;

        if (needSaveProgress || shouldSave(delta, dt)) {
            saveProgress();
            lastSaveTime = now;
        }
    }
    
    /**
     * Unlike pause, the flag is set without the monitor; only the first call ends the connection.
     */
    public void cancel() {
        if (!canceled) {
            canceled = true;
            closeConnectionAsync();
        }
    }

    /**
     * The connection is ended on the IO executor so the caller does not block. If no executor is
     * set, nothing happens here and the loop stops at its next flag check.
     */
    private void closeConnectionAsync() {
        if (connection != null) {
            ExecutorService executor = DownloadConfig.getIoExecutor();
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            connection.end();
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Both fields are volatile. The loop reads expectedBytes on every buffer, so a new value
     * applies from the next buffer on.
     */
    public void setRange(long endBytes, long expectedBytes) {
        this.endBytes = endBytes;
        this.expectedBytes = expectedBytes;
    }
    
    /**
     * Both comparisons are strict: exactly 64 KiB or exactly 500 ms does not trigger a save.
     */
    private boolean shouldSave(long delta, long elapsed) {
        return (delta > MIN_SAVE_BYTES && elapsed > 500);
    }

    public long getLastSavedBytes() {
        return lastSavedBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Builds a string from the table slice [start, end), XORing each entry with key.
     */
    private static final String decode(int start, int end, int key) {
        char[] encodedCharArray = new char[end - start];
        for(int i = 0; i < end - start; ++i) {
            encodedCharArray[i] = (char)(encodedChars[start + i] ^ key);
        }
        return new String(encodedCharArray);
    }

    /**
     * Set once from a global flag in the constructor.
     */
    private final boolean useLock;

}
