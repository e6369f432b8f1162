package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;

import java.util.List;
import java.util.Map;

/**
 * The engine's store of downloads, keyed by download id: their infos, their chunks (DownloadSegment
 * rows) and the segmented mode's ChunkInfo maps. The status setters write the status their name
 * gives (prepare 1, start 2, retry 5, interrupted -7, progress 4, succeeded -3, failed -1,
 * paused -2, head read 3) and return the stored info (null where nothing is kept).
 */
public interface DownloadBinderSource {
    List<DownloadInfo> getAllDownloadInfos();

    /**
     * Answers immediately, whereas ensureInit waits.
     */
    boolean isCacheReady();

    /** Waits a while for the stored downloads to be loaded; answers whether they are. */
    boolean ensureInit();

    void clearData();

    boolean saveDownloadInfo(DownloadInfo info);

    void updateDownloadInfo(DownloadInfo info);

    void addDownloadChunk(DownloadSegment chunk);

    void updateDownloadChunk(DownloadSegment chunk);

    List<DownloadInfo> getDownloadInfosByUrl(String url);

    List<DownloadInfo> getFailedDownloadInfos(String mimeType);

    List<DownloadInfo> getSuccessfulDownloadInfos(String mimeType);

    List<DownloadInfo> getUnfinishedDownloadInfos(String mimeType);

    DownloadInfo getDownloadInfo(int id);

    DownloadInfo onDownloadPrepare(int id);

    DownloadInfo onDownloadStarted(int id);

    DownloadInfo onDownloadRetry(int id);

    DownloadInfo onDownloadInterrupted(int id);

    List<DownloadSegment> getDownloadChunks(int id);

    List<ChunkInfo> getChunkInfos(int id);

    Map<Long, ChunkInfo> getChunkInfoMap(int id);

    /**
     * The return value says whether the map was stored.
     */
    boolean saveChunkInfos(int id, Map<Long, ChunkInfo> chunkInfos);

    void removeChunkInfos(int id);

    /**
     * Removes only the info. removeDownloadTaskData also removes the chunks and the ChunkInfo map.
     */
    boolean removeDownloadInfo(int id);

    /** Removes the info, its chunks and its ChunkInfo map. */
    boolean removeDownloadTaskData(int id);

    /**
     * The dispatcher calls this after a download completes, together with removeChunkInfos.
     */
    void removeAllDownloadChunks(int id);

    /** Replaces the cached chunk list. */
    void saveChunks(int id, List<DownloadSegment> chunks);

    /** Writes the chunk list (and each host's sub-chunks) to the store. */
    void updateChunks(int id, List<DownloadSegment> chunks);

    /**
     * Returns the stored info, or null where nothing is kept.
     */
    DownloadInfo updateChunkCount(int id, int chunkCount);

    DownloadInfo updateCurBytes(int id, long curBytes);

    /**
     * Sets status -3, with the given length stored as the total.
     */
    DownloadInfo onDownloadCompleted(int id, long totalBytes);

    /**
     * Sets status -1 and keeps the number of bytes reached.
     */
    DownloadInfo onDownloadError(int id, long curBytes);

    DownloadInfo onDownloadPaused(int id, long curBytes);

    void updateChunkOffset(int id, int chunkIndex, long offset);

    void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex);

    void updateSubChunkOffset(int id, int chunkIndex, int hostChunkIndex, long offset);

    DownloadInfo updateTotalInfo(int id, long totalBytes, String eTag, String name);
}
