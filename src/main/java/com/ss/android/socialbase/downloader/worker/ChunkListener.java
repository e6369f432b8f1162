package com.ss.android.socialbase.downloader.worker;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.MessageThrowable;
import com.ss.android.socialbase.downloader.model.ResponseInfo;

/** What a segmented-mode worker reports to its coordinator (ChunkCoordinator), and asks of it. */
interface ChunkListener {
    void onWorkerIdle(DownloadChunkWorker worker);

    /** The next range for the worker on this host, or null when there is none. */
    ChunkInfo acquireSegment(DownloadChunkWorker worker, TaskKey taskKey);

    void onChunkReady(DownloadChunkWorker worker, ChunkInfo chunk, TaskKey taskKey, ResponseInfo response)
            throws BaseException, MessageThrowable;

    void onChunkValidate(DownloadChunkWorker worker, ChunkInfo chunk) throws BaseException;

    /** Where the worker writes the range's blocks. */
    ChunkSink createSink(DownloadChunkWorker worker, ChunkInfo chunk) throws BaseException;

    void onChunkDetached(DownloadChunkWorker worker, ChunkInfo chunk);

    void onChunkReleased(DownloadChunkWorker worker, ChunkInfo chunk);

    /**
     * The error comes with the worker's tries so far and their limit; onChunkFailed carries
     * neither.
     */
    void onChunkError(DownloadChunkWorker worker, TaskKey taskKey, ChunkInfo chunk, BaseException e, int retryCount,
                      int maxRetryCount);

    void onChunkFailed(DownloadChunkWorker worker, TaskKey taskKey, ChunkInfo chunk, BaseException e);

    void onWorkerFinished(DownloadChunkWorker worker);
}
