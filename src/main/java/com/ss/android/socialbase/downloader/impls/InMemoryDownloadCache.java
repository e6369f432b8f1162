/*
 * Keeps download records, segment lists and chunk progress maps in three SparseArrays keyed by
 * download id, held only in memory. Lifecycle callbacks such as onDownloadPrepare,
 * onDownloadStarted, onDownloadPaused and onDownloadCompleted find a record through
 * getDownloadInfo. They rewrite its status and bytes in place and return that same object, or null
 * for an unknown id. Query methods filter records by MIME type and status into new lists, while
 * getDownloadInfoMap and getChunkMap hand out the live arrays. The status callbacks hold the
 * instance lock only while getDownloadInfo runs, so their writes to a record happen outside it.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InMemoryDownloadCache implements DownloadBinderSource {
    /**
     * Records by download id. saveDownloadInfo replaces any entry that has the same id.
     */
    private final SparseArray<DownloadInfo> downloadInfos = new SparseArray<>();
    /**
     * Flat list per id. saveChunks appends each top-level segment followed by its sub-segments, so
     * children sit both here and inside their parent.
     */
    private final SparseArray<List<DownloadSegment>> segments = new SparseArray<>();
    /**
     * Progress maps per id, stored as the references passed to saveChunkInfos. clearData leaves
     * this array untouched.
     */
    private final SparseArray<Map<Long, ChunkInfo>> progressMaps = new SparseArray<>();

    @Override
    public synchronized List<DownloadInfo> getUnfinishedDownloadInfos(String mimeType) {
        // Returns null, not an empty list, for an empty MIME type or an empty cache. Otherwise it
        // returns a new list that may be empty.
        if (TextUtils.isEmpty(mimeType) || downloadInfos.size() == 0) {
            return null;
        }
        List<DownloadInfo> uncompletedInfos = new ArrayList<>();
        for (int i = 0; i < this.downloadInfos.size(); ++i) {
            DownloadInfo info = this.downloadInfos.get(this.downloadInfos.keyAt(i));
            // Records without a MIME type never match. The status test is left to
            // DownloadStatus.isUnCompletedStatus.
            if (info != null && !TextUtils.isEmpty(info.getMimeType()) && info.getMimeType().equals(mimeType) && DownloadStatus.isUnCompletedStatus(info.getStatus())) {
                uncompletedInfos.add(info);
            }

        }
        return uncompletedInfos;
    }

    @Override
    public DownloadInfo onDownloadInterrupted(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            // Overwrites any previous status, including a completed -3.
            info.setStatus(-7);
        }
        return info;
    }

    @Override
    public synchronized List<DownloadInfo> getSuccessfulDownloadInfos(String mimeType) {
        if (TextUtils.isEmpty(mimeType) || downloadInfos.size() == 0) {
            return null;
        }
        List<DownloadInfo> pausedInfos = new ArrayList<>();
        for (int i = 0; i < this.downloadInfos.size(); ++i) {
            DownloadInfo info = this.downloadInfos.get(this.downloadInfos.keyAt(i));
            // -3 is the status onDownloadCompleted writes.
            if (info != null && !TextUtils.isEmpty(info.getMimeType()) && info.getMimeType().equals(mimeType) && info.getStatus() == -3) {
                pausedInfos.add(info);
            }

        }
        return pausedInfos;
    }

    @Override
    public synchronized DownloadInfo updateChunkCount(int downloadId, int chunkCount) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            // Only the stored count changes; the segment list for the id is not touched.
            info.setChunkCount(chunkCount);
        }
        return info;
    }

    /**
     * Not synchronized; saveChunks calls it while holding the lock. Duplicates are appended
     * without any check.
     */
    @Override
    public void addDownloadChunk(DownloadSegment segment) {
        int downloadId = segment.getId();
        List<DownloadSegment> downloadSegments = this.segments.get(downloadId);
        // The list for an id is created on its first segment.
        if (downloadSegments == null) {
            downloadSegments = new ArrayList<>();
            this.segments.put(downloadId, downloadSegments);
        }

        downloadSegments.add(segment);
    }

    @Override
    public DownloadInfo updateTotalInfo(int downloadId, long totalSize, String eTag, String name) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setTotalBytes(totalSize);
            info.seteTag(eTag);
            // An existing name is kept; the given name only fills a blank one.
            if (TextUtils.isEmpty(info.getName()) && !TextUtils.isEmpty(name)) {
                info.setName(name);
            }

            // Status becomes 3 whatever it was before.
            info.setStatus(3);
        }
        return info;
    }

    @Override
    public synchronized DownloadInfo getDownloadInfo(int downloadId) {
        DownloadInfo downloadInfo = null;
        try {
            // SparseArray.get gives null for an id that was never stored.
            downloadInfo = this.downloadInfos.get(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadInfo;
    }

    @Override
    public synchronized boolean saveChunkInfos(int downloadId, Map<Long, ChunkInfo> progressMap) {
        // Replaces any earlier map for the id. Because the map itself is kept, later changes the
        // caller makes to it show up in getChunkInfos.
        this.progressMaps.put(downloadId, progressMap);

        return false;
    }

    @Override
    public DownloadInfo updateCurBytes(int downloadId, long curBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            // Bytes are always updated, but status moves to 4 only when the record is not -3, -2,
            // -4 or a failed status. For example, a record at 2 becomes 4, while one at -2 keeps
            // -2 with the new byte count.
            if (info.getStatus() != -3 && info.getStatus() != -2 && !DownloadStatus.isFailedStatus(info.getStatus()) && info.getStatus() != -4) {
                info.setStatus(4);
            }
        }
        return info;
    }

    @Override
    public synchronized List<DownloadInfo> getAllDownloadInfos() {
        // Null for an empty cache. Otherwise the values are copied in ascending id order, with
        // null entries skipped.
        if (this.downloadInfos.size() == 0) {
            return null;
        } else {
            List<DownloadInfo> curInfos = new ArrayList<>(this.downloadInfos.size());

            for (int ivInfos = 0; ivInfos < this.downloadInfos.size(); ++ivInfos) {
                DownloadInfo info = this.downloadInfos.valueAt(ivInfos);
                if (info != null) {
                    curInfos.add(info);
                }
            }

            return curInfos;
        }
    }

    @Override
    public synchronized List<DownloadInfo> getFailedDownloadInfos(String mimeType) {
        if (TextUtils.isEmpty(mimeType) || this.downloadInfos.size() == 0) {
            return null;
        }
        List<DownloadInfo> failedInfos = new ArrayList<>();
        for (int i = 0; i < this.downloadInfos.size(); ++i) {
            DownloadInfo info = this.downloadInfos.get(this.downloadInfos.keyAt(i));
            if (info != null && !TextUtils.isEmpty(info.getMimeType()) && info.getMimeType().equals(mimeType) && DownloadStatus.isFailedStatus(info.getStatus())) {
                failedInfos.add(info);
            }
        }
        return failedInfos;
    }

    @Override
    public boolean isCacheReady() {
        return false;
    }

    @Override
    public synchronized void clearData() {
        // Chunk progress in progressMaps survives a clear.
        downloadInfos.clear();
        segments.clear();
    }

    @Override
    public void updateDownloadInfo(DownloadInfo info) {
        // Behaves exactly like saveDownloadInfo, so a missing record is inserted.
        saveDownloadInfo(info);
    }

    @Override
    public void updateSubChunkIndex(int threadIndex, int status, int segmentIndex, int code) {
    }

    @Override
    public synchronized void updateChunkOffset(int downloadId, int chunkIndex, long startOffset) {
        // The flat list also holds sub-segments, so the first entry with this chunkIndex, parent
        // or child, is the one moved.
        List<DownloadSegment> downloadSegments = getDownloadChunks(downloadId);
        if (downloadSegments != null) {
            Iterator iterator = downloadSegments.iterator();

            while (iterator.hasNext()) {
                DownloadSegment downloadSegment = (DownloadSegment) iterator.next();

                if (downloadSegment != null && downloadSegment.getChunkIndex() == chunkIndex) {
                    downloadSegment.setCurrentOffset(startOffset);
                    return;
                }
            }
        }

    }

    @Override
    public synchronized void saveChunks(int downloadId, List<DownloadSegment> downloadSegments) {
        if (downloadSegments != null) {
            // Old segments for the id are dropped first, so a save replaces rather than merges. A
            // null list leaves the stored segments intact.
            removeAllDownloadChunks(downloadId);
            Iterator iterator = downloadSegments.iterator();

            while (iterator.hasNext()) {
                DownloadSegment downloadSegment = (DownloadSegment) iterator.next();
                if (downloadSegment != null) {
                    // Called with this lock already held; Java's intrinsic locks are re-entrant.
                    addDownloadChunk(downloadSegment);

                    if (downloadSegment.hasSubSegments()) {
                        // Only one level is flattened. Sub-segments of children are not added to
                        // the list.
                        Iterator childIterator = downloadSegment.getSubSegments().iterator();

                        while (childIterator.hasNext()) {
                            DownloadSegment childDownloadSegment = (DownloadSegment) childIterator.next();
                            addDownloadChunk(childDownloadSegment);
                        }
                    }
                }
            }
        }

    }

    @Override
    public DownloadInfo onDownloadRetry(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            // Status 5 is set and firstDownload is cleared.
            info.setStatus(5);
            info.setFirstDownload(false);
        }
        return info;
    }

    @Override
    public DownloadInfo onDownloadStarted(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setStatus(2);
        }
        return info;
    }

    @Override
    public synchronized void updateSubChunkOffset(int downloadId, int chunkIndex, int segmentIndex, long startOffset) {
        // Finds the first parent whose chunkIndex equals segmentIndex and that has sub-segments.
        // It then sets the offset on that parent's first child whose chunkIndex equals chunkIndex.
        List<DownloadSegment> downloadSegments = getDownloadChunks(downloadId);
        if (downloadSegments != null) {
            Iterator iterator = downloadSegments.iterator();

            // This loop body runs once. The scan ends at the first matching parent even when none
            // of its children match.
            while (true) {
                while (iterator.hasNext()) {
                    DownloadSegment downloadSegment = (DownloadSegment) iterator.next();

                    // only segments that have children of their own are searched
                    if (downloadSegment != null && downloadSegment.getChunkIndex() == segmentIndex && downloadSegment.hasSubSegments()) {
                        if (downloadSegment.getSubSegments() != null) {
                            Iterator childIterator = downloadSegment.getSubSegments().iterator();

                            while (childIterator.hasNext()) {
                                DownloadSegment childDownloadSegment = (DownloadSegment) childIterator.next();
                                if (childDownloadSegment != null && childDownloadSegment.getChunkIndex() == chunkIndex) {
                                    childDownloadSegment.setCurrentOffset(startOffset);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }

                return;
            }
        }

    }

    @Override
    public void updateChunks(int downloadId, List<DownloadSegment> downloadSegments) {

    }

    @Override
    public void updateDownloadChunk(DownloadSegment downloadSegment) {

    }

    @Override
    public synchronized List<DownloadSegment> getDownloadChunks(int downloadId) {
        // Returns the live list, not a copy, or null when nothing is stored.
        List<DownloadSegment> segmentList = this.segments.get(downloadId);

        return segmentList;
    }

    @Override
    public synchronized List<ChunkInfo> getChunkInfos(int downloadId) {
        Map<Long, ChunkInfo> progressMap = this.progressMaps.get(downloadId);
        // The map values are copied into a new list. A missing or empty map gives null.
        return progressMap != null && !progressMap.isEmpty() ? new ArrayList<>(progressMap.values()) : null;
    }

    @Override
    public synchronized void removeAllDownloadChunks(int downloadId) {
        this.segments.remove(downloadId);
    }

    @Override
    public synchronized boolean removeDownloadInfo(int downloadId) {
        // Reports true whether or not the id was present. Segments and progress for the id are
        // left in place.
        this.downloadInfos.remove(downloadId);

        return true;
    }

    @Override
    public synchronized List<DownloadInfo> getDownloadInfosByUrl(String responseUrl) {

        List<DownloadInfo> retDownloadInfos = new ArrayList<>();
        try {
            // With a null responseUrl nothing matches and an empty list comes back. Any exception
            // is printed, and the matches gathered so far are returned.
            for (int ivInfos = 0, len = downloadInfos.size(); ivInfos < len; ++ivInfos) {
                DownloadInfo info = this.downloadInfos.valueAt(ivInfos);
                if (responseUrl != null && responseUrl.equals(info.getUrl())) {
                    retDownloadInfos.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retDownloadInfos;
    }

    @Override
    public boolean removeDownloadTaskData(int downloadId) {
        // Clears the record, segments and progress map for the id, and reports true in every case.
        removeDownloadInfo(downloadId);
        removeAllDownloadChunks(downloadId);
        removeChunkInfos(downloadId);

        return true;
    }

    public SparseArray<List<DownloadSegment>> getChunkMap() {
        // The live array escapes the instance lock once returned.
        return this.segments;
    }

    @Override
    public boolean ensureInit() {
        return false;
    }

    @Override
    public synchronized Map<Long, ChunkInfo> getChunkInfoMap(int downloadId) {
        return this.progressMaps.get(downloadId);
    }

    @Override
    public DownloadInfo onDownloadCompleted(int downloadId, long curBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            // This is the value getSuccessfulDownloadInfos filters on. Both first-time flags are
            // cleared.
            info.setStatus(-3);
            info.setFirstDownload(false);
            info.setFirstSuccess(false);
        }
        return info;
    }

    public SparseArray<DownloadInfo> getDownloadInfoMap() {
        // The live array escapes the instance lock once returned.
        return this.downloadInfos;
    }

    @Override
    public synchronized boolean saveDownloadInfo(DownloadInfo info) {
        boolean updated = true;
        if (info != null) {
            // True means a record with this id already existed and was replaced; false means a new
            // insert. A null info returns true and changes nothing.
            updated = downloadInfos.get(info.getId()) != null;
            this.downloadInfos.put(info.getId(), info);
        }

        return updated;
    }

    @Override
    public DownloadInfo onDownloadError(int downloadId, long curBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            // Whether -1 counts for getFailedDownloadInfos is decided by
            // DownloadStatus.isFailedStatus.
            info.setStatus(-1);
            info.setFirstDownload(false);
        }
        return info;
    }

    @Override
    public synchronized void removeChunkInfos(int downloadId) {
        this.progressMaps.remove(downloadId);
    }

    @Override
    public DownloadInfo onDownloadPrepare(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            // Status 1 is set with no check of the earlier value.
            info.setStatus(1);
        }
        return info;
    }

    @Override
    public DownloadInfo onDownloadPaused(int downloadId, long curBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            // -2 is one of the states that updateCurBytes will not change to 4.
            info.setStatus(-2);
        }
        return info;
    }
}
