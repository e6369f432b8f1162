/*
 * Defines the callbacks a download's workers make to the task that runs them. Workers report
 * server responses, file allocation and byte progress as they go. On failure they ask for a
 * RetryAction, either for the whole download or for one segment. onWorkerFinished tells the task
 * that a worker has ended.
 */
package com.ss.android.socialbase.downloader.task;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RestartException;
import com.ss.android.socialbase.downloader.exception.RetryAction;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.network.HttpResponseHead;

/**
 * What a download's parts report to the task that runs it (DownloadTaskRunner): responses, the
 * file size, bytes read, and errors, each answered with whether and how to retry.
 */
public interface RetryHandler {
    /**
     * Given the offset the request resumed from; it may throw either declared exception instead of
     * returning.
     */
    void checkResponse(String url, HttpResponseHead response, long resumeOffset) throws BaseException, RestartException;

    void updateHttpStatus(HttpResponseHead response);

    void allocateFile(long newFileSize) throws BaseException;

    /** Counts bytes written; answers whether the progress should be saved now. */
    boolean onProgress(long bytes) throws BaseException;

    RetryAction handleError(BaseException e, long failBytes);

    RetryAction handleChunkError(DownloadSegment chunk, BaseException e, long bytes);

    boolean canRetry(BaseException e);

    void resetAndRetry(BaseException e, boolean retry);

    void onChunkDowngradeRetry(BaseException e);

    void handleFinalError(BaseException e);

    DownloadSegment getReusableChunk(int chunkIndex);

    void onWorkerFinished(DownloadWorker worker);
}
