package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.ChunkStrategy;

/**
 * The registry's default chunk count: one chunk per started MIN_REUSE_CHUNK_BYTES (the size under
 * which a chunk is not worth splitting), at most three; one for an unknown or empty length.
 */
public class DefaultChunkCntCalculator implements ChunkStrategy {
    private static final int MAX_CHUNKS = 3;

    @Override
    public int calculateChunkCount(long totalBytes) {
        if (totalBytes <= 0) {
            return 1;
        }
        // Ceiling division. With M = MIN_REUSE_CHUNK_BYTES, a length of M gives 1, M + 1 gives 2
        // and 2M + 1 gives 3; the min caps anything larger at 3.
        long chunks = (totalBytes + DownloadConstants.MIN_REUSE_CHUNK_BYTES - 1) / DownloadConstants.MIN_REUSE_CHUNK_BYTES;
        return (int) Math.min(MAX_CHUNKS, chunks);
    }
}
