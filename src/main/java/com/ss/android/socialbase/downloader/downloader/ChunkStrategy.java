package com.ss.android.socialbase.downloader.downloader;

/** How many chunks a new download of this length is split into (a task's own, else the registry's). */
public interface ChunkStrategy {
    /**
     * Given a download's total length in bytes, returns how many chunks it is split into.
     */
    int calculateChunkCount(long totalBytes);
}
