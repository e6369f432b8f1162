/*
 * Downloads one segment of a multi-segment HTTP download. It then asks the RetryHandler for
 * another segment to reuse, and keeps going until none is left or the worker is stopped. For each
 * segment, processChunk opens a range request, or uses the connection given to the constructor,
 * and checks the status code. It then hands the work to a SegmentDownloader. Failures are sorted
 * and routed to RetryHandler methods, which either retry in place, reset, downgrade or end the
 * download. pause and cancel set volatile flags that the loop checks between steps, and forward to
 * the active SegmentDownloader. run always releases the connection and reports onWorkerFinished on
 * exit.
 */
package com.ss.android.socialbase.downloader.task;

import android.annotation.SuppressLint;

import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.SegmentDownloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryAction;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.util.List;

public class DownloadWorker implements Runnable {
    /**
     * Read only through decode, in slices chosen by each call's start and end arguments.
     */
    private static short[] encodedChars = {(short) 246, (short) 221, (short) 192, (short) 219, (short) 222, (short) 152, (short) 252, (short) 219, (short) 209, (short) 208, (short) 205, (short) 5451, (short) 5472, (short) 5501, (short) 5478, (short) 5475, (short) 5466, (short) 5501, (short) 5478, (short) 5478, (short) 5481, (short) 5482, (short) 5476, (short) 5485, (short) 5451, (short) 5479, (short) 5478, (short) 5478, (short) 5485, (short) 5483, (short) 5500, (short) 5473, (short) 5479, (short) 5478, (short) 4431, (short) 4420, (short) 4444, (short) 4421, (short) 4423, (short) 4420, (short) 4426, (short) 4431, (short) 4363, (short) 4424, (short) 4426, (short) 4421, (short) 4364, (short) 4447, (short) 4363, (short) 4424, (short) 4420, (short) 4421, (short) 4447, (short) 4418, (short) 4421, (short) 4446, (short) 4430, (short) 4359, (short) 4363, (short) 4424, (short) 4419, (short) 4446, (short) 4421, (short) 4416, (short) 4363, (short) 4424, (short) 4420, (short) 4421, (short) 4421, (short) 4430, (short) 4424, (short) 4447, (short) 4418, (short) 4420, (short) 4421, (short) 4363, (short) 4418, (short) 4440, (short) 4363, (short) 4421, (short) 4446, (short) 4423, (short) 4423, (short) 6000, (short) 5964, (short) 5964, (short) 5960, (short) 5912, (short) 5962, (short) 5981, (short) 5963, (short) 5960, (short) 5975, (short) 5974, (short) 5963, (short) 5981, (short) 5912, (short) 5981, (short) 5962, (short) 5962, (short) 5975, (short) 5962, (short) 5912, (short) 5908, (short) 5912, (short) 5979, (short) 5975, (short) 5980, (short) 5981, (short) 5912, (short) 5969, (short) 5963, (short) 5912, (short) 5890, (short) 5912, (short) 5917, (short) 5963, (short) 5912, (short) 6478, (short) 6501, (short) 6520, (short) 6499, (short) 6502, (short) 6495, (short) 6520, (short) 6499, (short) 6499, (short) 6508, (short) 6511, (short) 6497, (short) 6504, (short) 6474, (short) 6504, (short) 6521, (short) 6495, (short) 6504, (short) 6526, (short) 6525, (short) 6498, (short) 6499, (short) 6526, (short) 6504, (short) 6478, (short) 6498, (short) 6505, (short) 6504, (short) 738, (short) 745, (short) 753, (short) 744, (short) 746, (short) 745, (short) 743, (short) 738, (short) 709, (short) 750, (short) 755, (short) 744, (short) 749, (short) 719, (short) 744, (short) 744, (short) 739, (short) 756};
    private static final String TAG;
    private DownloadSegment currentChunk;
    /**
     * Receives persisted offset updates from updateChunkProgress when a failed attempt is rolled
     * back.
     */
    private DownloadBinderSource downloadController;
    private DownloadInfo downloadInfo;
    private final DownloadTask downloadTask;
    /**
     * When set before run, it is used for the first attempt only; releaseConnection clears it
     * after each attempt.
     */
    private HttpConnection connection;
    /**
     * Per-attempt downloader; pause, cancel and onProgress reach it only once processChunk has
     * created it.
     */
    private SegmentDownloader chunkDownloader;
    private boolean connectionReused = false;
    private final RetryHandler retryHandler;
    private DownloadSegment initialChunk;
    private volatile boolean cancelled;
    private volatile boolean paused;

    public DownloadWorker(DownloadSegment chunk, DownloadTask downloadTask, RetryHandler retryHandler) {
        this.initialChunk = chunk;
        this.downloadTask = downloadTask;
        // A null downloadTask leaves downloadInfo null.
        if (downloadTask != null) {
            this.downloadInfo = downloadTask.getDownloadInfo();
        }
        this.retryHandler = retryHandler;
        this.downloadController = DownloadConfig.getBinderSource();
        // initialChunk must be non-null because the worker registers itself on it here.
        this.initialChunk.setWorker(this);
    }

    public DownloadWorker(DownloadSegment chunk, DownloadTask downloadTask, HttpConnection connection, RetryHandler retryHandler) {
        this(chunk, downloadTask, retryHandler);
        this.connection = connection;
    }

    public void onProgress(long downloaded, long now) {
        if (this.chunkDownloader != null) {
            // Before the first SegmentDownloader exists this call has no effect.
            this.chunkDownloader.setRange(downloaded, now);
        }
    }

    private String getConnectionUrl() {
        return this.downloadInfo.getConnectionUrl();
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public void run() {
        // 10 is the Android background thread priority.
        android.os.Process.setThreadPriority(10);
        this.currentChunk = this.initialChunk;
        try {
            while (true) {
                this.currentChunk.setWorker(this);
                // A false result ends the worker; on true, another segment may be taken for the
                // same chunk index.
                if (!processChunk(this.currentChunk)) {
                    this.currentChunk.setDownloading(false);
                    return;
                }
                this.currentChunk.setDownloading(false);
                if (isStopped()) {
                    return;
                }
                this.currentChunk = this.retryHandler.getReusableChunk(this.currentChunk.getChunkIndex());
                if (isStopped() || this.currentChunk == null) {
                    return;
                }
                try {
                    // Short pause between consecutive segments handled by this worker; an
                    // interrupt is only logged.
                    Thread.sleep(50);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } finally {
            if (this.currentChunk != null) {
                this.currentChunk.setDownloading(false);
            }
            // Runs on every exit path, including exceptions, so the connection is closed and the
            // handler learns this worker has finished.
            releaseConnection();
            this.retryHandler.onWorkerFinished(this);
        }
    }

    private boolean processChunk(DownloadSegment chunk) {
        while (true) {
            DownloadSegment nextChunk;
            // A linked chunk is used only when this chunk is a reusable parent whose linked chunk
            // has the same index; otherwise the chunk's own offsets apply.
            if (!chunk.isParent() || !chunk.canReuse() || (nextChunk = chunk.getLinkedChunk()) == null
                    || nextChunk.getChunkIndex() != chunk.getChunkIndex()) {
                nextChunk = null;
            }
            // A finished linked chunk means there is nothing left to fetch, which counts as
            // success.
            if (nextChunk != null && nextChunk.isFinished()) {
                return true;
            }
            long startOffset = chunk.getCurrentOffset();
            long endOffset = chunk.getEndOffset();
            // Baseline for the rollback in the non-flag-32 retry path.
            long offsetBefore = chunk.getCurrentOffset();
            if (nextChunk != null) {
                offsetBefore = nextChunk.getStartOffset();
                startOffset = nextChunk.getStartOffset();
                endOffset = nextChunk.getEndOffset();
            }
            // Becomes 1 once the segment downloader for this attempt has been created.
            int retryTime = 0;
            try {
                BaseException baseException;
                try {
                    try {
                        if (isStopped()) {
                            return false;
                        }
                        String url = getConnectionUrl();
                        // Reused only when a connection is present, which after the first attempt
                        // happens only if one was passed in.
                        this.connectionReused = this.connection != null;
                        chunk.setConnectionReused(this.connectionReused);
                        try {
                            if (!this.connectionReused) {
                                List<HttpHeader> headers = DownloadUtils.buildRequestHeaders(this.downloadInfo.getExtraHeaders(), this.downloadInfo.geteTag(), startOffset, endOffset);
                                // Adds a header carrying this chunk's index to the range request.
                                headers.add(new HttpHeader(decode(0, 11, 181), String.valueOf(chunk.getChunkIndex())));
                                DownloadUtils.addThrottleHeader(headers, this.downloadInfo);
                                DownloadUtils.addTtnetTimeoutHeader(headers, this.downloadInfo);
                                this.connection = DownloadConfig.connect(this.downloadInfo.isNeedDefaultHttpServiceBackUp(), this.downloadInfo.getId(), url, headers);
                            }
                        } catch (BaseException e) {
                            throw e;
                        } catch (Throwable th) {
                            DownloadUtils.throwDownloadException(th, decode(11, 34, 5384));
                        } finally {
                            // Runs even when connecting threw, so the handler still records any
                            // non-2xx status from a connection that was opened.
                            if (!(this.connection == null || this.retryHandler == null)) {
                                try {
                                    int responseCode = this.connection.getResponseCode();
                                    if (responseCode < 200 || responseCode >= 300) {
                                        this.retryHandler.updateHttpStatus(this.connection);
                                    }
                                } catch (Throwable th2) {
                                    th2.printStackTrace();
                                }
                            }
                        }
                        if (isStopped()) {
                            return false;
                        }
                        if (this.connection == null) {
                            // Error 1022: no connection was obtained.
                            throw new BaseException(1022, new IOException(decode(34, 83, 4395)));
                        }
                        // A reused connection skips the status check; it was opened by whoever
                        // passed it in.
                        if (!this.connectionReused) {
                            try {
                                int respCode = this.connection.getResponseCode();
                                if (!DownloadUtils.isHttpOkOrPartial(respCode)) {
                                    // Error 1002: the response is neither OK nor partial content;
                                    // the status code goes into the message.
                                    throw new BaseException(1002, String.format(decode(83, 118, 5944), new Object[]{String.valueOf(respCode)}));
                                }
                            } catch (BaseException e2) {
                                throw e2;
                            } catch (Throwable th22) {
                                DownloadUtils.throwDownloadException(th22, decode(118, 146, 6413));
                            }
                        }
                        this.chunkDownloader = new SegmentDownloader(this.downloadInfo, url, this.connection, chunk, this.retryHandler);
                        if (nextChunk != null) {
                            long downloadedDelta = nextChunk.getRemainingBytes(false);
                            // Delta is the inclusive range length when the end is a real bound.
                            // Example: start 100, end 199 gives 100. End 0, or an end below the
                            // start, keeps the linked chunk's remaining byte count.
                            if (!(endOffset == 0 || endOffset < startOffset)) {
                                downloadedDelta = (endOffset - startOffset) + 1;
                            }
                            this.chunkDownloader.restoreProgress(nextChunk.getStartOffset(), nextChunk.getEndOffset(), downloadedDelta);
                        }
                        // Set just before download so that only errors raised during the transfer
                        // trigger the progress rollback below.
                        retryTime = 1;
                        this.chunkDownloader.download();
                        return true;
                    } catch (BaseException e3) {
                        baseException = e3;
                    }
                } catch (Throwable th3) {
                    // A non-BaseException after stopping is treated as success, because run checks
                    // isStopped next and exits.
                    if (isStopped()) {
                        return true;
                    }
                    try {
                        DownloadUtils.throwDownloadException(th3, decode(146, 164, 646));
                    } catch (BaseException e4) {
                        this.retryHandler.handleFinalError(e4);
                    }
                    return false;
                }
                if (isStopped()) {
                    return true;
                }
                // Insufficient space skips canRetry and goes straight to reset.
                if (DownloadUtils.isInsufficientSpaceError(baseException)) {
                    this.retryHandler.resetAndRetry(baseException, false);
                    return false;
                }
                if (this.retryHandler.canRetry(baseException)) {
                    // A range-not-satisfiable error resets instead of retrying the same range.
                    if (DownloadUtils.isRangeNotSatisfiable(baseException)) {
                        this.retryHandler.resetAndRetry(baseException, true);
                        return false;
                    }
                    long currentOffset = 0;
                    if (retryTime != 0) {
                        if (this.chunkDownloader == null) {
                            this.retryHandler.handleFinalError(baseException);
                            return false;
                        }
                        if (DownloadFlags.isEnabled(32)) {
                            // With flag 32, progress rolls back to the last saved point. Example:
                            // downloaded 5000, last saved 4096 gives 904 bytes to report, and the
                            // chunk is set to 4096. A negative difference is clamped to 0.
                            currentOffset = this.chunkDownloader.getDownloadedBytes() - this.chunkDownloader.getLastSavedBytes();
                            if (currentOffset > 0) {
                                updateChunkProgress(chunk, this.chunkDownloader.getLastSavedBytes());
                            } else if (currentOffset < 0) {
                                currentOffset = 0;
                            }
                        } else {
                            // Without flag 32, the chunk goes back to where this attempt began.
                            // Example: offsetBefore 1000, downloaded 1500 gives 500.
                            currentOffset = this.chunkDownloader.getDownloadedBytes() - offsetBefore;
                            updateChunkProgress(chunk, offsetBefore);
                        }
                    }
                    RetryAction action;
                    // Flag 16 selects the per-chunk handler that also receives the failing chunk.
                    if (DownloadFlags.isEnabled(16)) {
                        action = this.retryHandler.handleChunkError(chunk, baseException, currentOffset);
                    } else {
                        action = this.retryHandler.handleError(baseException, currentOffset);
                    }
                    if (action == RetryAction.RETURN) {
                        return false;
                    }
                    chunk.setConnectionReused(false);
                    releaseConnection();
                    // Retries the same chunk with a fresh connection; offsets are recomputed from
                    // the chunk's now rolled-back position.
                    continue;
                }
                // A one-time downgrade from multiple chunks, used only when enabled, not yet used,
                // with more than one chunk, and the error qualifies.
                if (this.downloadInfo.isNeedChunkDowngradeRetry() && !this.downloadInfo.isChunkDowngradeRetryUsed() && this.downloadInfo.getChunkCount() > 1 && DownloadUtils.shouldRetryDownload(baseException, this.downloadInfo)) {
                    this.retryHandler.onChunkDowngradeRetry(baseException);
                    return false;
                }
                this.retryHandler.handleFinalError(baseException);
                return false;
            } finally {
                // Every attempt closes its connection whatever the outcome, so later iterations
                // always open a new one.
                releaseConnection();
            }
        }
    }

    private void releaseConnection() {
        if (this.connection != null) {
            // Nulling after end makes repeated calls no-ops.
            this.connection.end();
            this.connection = null;
        }
    }

    private void updateChunkProgress(DownloadSegment chunk, long currentOffset) {
        // For a parent chunk the linked chunk is updated instead. A non-parent target gets both
        // its chunk and sub-chunk offsets persisted. A parent with no linked chunk only has its
        // chunk offset persisted, and its in-memory offset is left as is.
        DownloadSegment hostSeg = chunk.isParent() ? chunk.getLinkedChunk() : chunk;
        if (hostSeg != null) {
            if (!hostSeg.isParent()) {
                this.downloadController.updateChunkOffset(hostSeg.getId(), hostSeg.getHostChunkIndex(), currentOffset);
            }
            hostSeg.setCurrentOffset(currentOffset);
            this.downloadController.updateSubChunkOffset(hostSeg.getId(), hostSeg.getChunkIndex(), hostSeg.getHostChunkIndex(), currentOffset);
        } else if (chunk.isParent()) {
            this.downloadController.updateChunkOffset(chunk.getId(), chunk.getChunkIndex(), currentOffset);
        }
    }

    public void cancel() {
        // The flag is set first so the loop stops even if no SegmentDownloader exists yet.
        this.cancelled = true;
        if (this.chunkDownloader != null) {
            this.chunkDownloader.cancel();
        }
    }

    private boolean isStopped() {
        return this.paused || this.cancelled;
    }

    public void pause() {
        this.paused = true;
        if (this.chunkDownloader != null) {
            this.chunkDownloader.pause();
        }
    }

    private static String decode(int i, int i2, int i3) {
        // The result has i2 - i chars, each entry XORed with i3.
        char[] encodedArray = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            encodedArray[i4] = (char) (encodedChars[i + i4] ^ i3);
        }
        return new String(encodedArray);
    }

    static {
        TAG = DownloadWorker.class.getSimpleName();
    }
}
