/*
 * Models one byte range of a download: startOffset to endOffset, progress in currentOffset, a
 * length, and a status that doubles as the host chunk index, where -1 marks a host segment and any
 * other value is the index of the host a child belongs to. Segments come from the Builder, a
 * Parcel or a database Cursor, and are saved through toContentValues or bindValue. A host that is
 * still running can be split by splitChunk into children, after which the host's
 * getCurrentPosition, isCompleted and getDownloadedLength are read from the children. setWorker
 * records a snapshot of the position, and getRemainingBytes and isCompleted count from that point.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.task.DownloadWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadSegment implements Parcelable {

    public static final Creator<DownloadSegment> CREATOR = new Creator<DownloadSegment>() {
        @Override
        public DownloadSegment[] newArray(int size) {
            return new DownloadSegment[size];
        }

        @Override
        public DownloadSegment createFromParcel(Parcel source) {
            return new DownloadSegment(source);
        }
    };

    private static final String TAG = DownloadSegment.class.getSimpleName();
    private int chunkId;
    private long startOffset;
    private AtomicLong currentOffset;
    private long endOffset;
    /**
     * Holds the host chunk index, not a download state: -1 for a host, the host's index for a
     * child.
     */
    private AtomicInteger status;
    private long length;
    private AtomicBoolean finished;
    private int index;
    /**
     * Position when a worker was last set, or the split offset for a child; remaining bytes are
     * counted from here.
     */
    private long snapshot;
    private List<DownloadSegment> subSegments;
    private DownloadSegment parent;
    /**
     * Running parameter counter used only by bindValue.
     */
    private int bindIndex;
    private DownloadWorker worker;
    /**
     * Returned by isAssigned.
     */
    private boolean dirty;
    private boolean connectionReused;


    /**
     * A null builder leaves every field at its default; the null checks in the getters cover the
     * unset atomic fields. status starts at -1 and setParent then overwrites it, so the order of
     * these two steps decides host versus child.
     */
    private DownloadSegment(Builder builder) {
        if (builder == null) return;
        chunkId = builder.chunkId;
        startOffset = builder.startOffset;
        currentOffset = new AtomicLong(builder.currentOffset);
        endOffset = builder.endOffset;
        length = builder.length;
        index = builder.index;
        snapshot = builder.snapshot;
        status = new AtomicInteger(-1);

        setParent(builder.parent);
        finished = new AtomicBoolean(false);
    }

    /**
     * Reads the fields in the order writeToParcel writes them; snapshot, parent, children and
     * finished are not carried, so finished stays null and isFinished returns false.
     */
    protected DownloadSegment(Parcel in) {
        chunkId = in.readInt();
        startOffset = in.readLong();
        currentOffset = new AtomicLong(in.readLong());
        endOffset = in.readLong();
        length = in.readLong();
        index = in.readInt();
        status = new AtomicInteger(in.readInt());
    }

    public DownloadSegment(Cursor cursor) {
        if (cursor == null) return;
        // Column names come from decode; chunk id, index, start and end are read directly.
        chunkId = cursor.getInt(cursor.getColumnIndex(decode(0, 3, 348)));
        index = cursor.getInt(cursor.getColumnIndex(decode(3, 13, 5943)));
        startOffset = cursor.getLong(cursor.getColumnIndex(decode(13, 24, 3531)));
        // Optional columns fall back when absent (index -1): current offset 0, status -1, which
        // makes the segment a host, and length left at 0.
        int indexCurrent = cursor.getColumnIndex(decode(24, 33, 3112));
        if (indexCurrent != -1) {
            currentOffset = new AtomicLong(cursor.getLong(indexCurrent));
        } else {
            currentOffset = new AtomicLong(0);
        }
        endOffset = cursor.getLong(cursor.getColumnIndex(decode(33, 42, 7574)));
        int indexStatus = cursor.getColumnIndex(decode(42, 56, 3933));
        if (indexStatus != -1) {
            status = new AtomicInteger(cursor.getInt(indexStatus));
        } else {
            status = new AtomicInteger(-1);
        }
        int indexLength = cursor.getColumnIndex(decode(56, 71, 1165));
        if (indexLength != -1) {
            length = cursor.getLong(indexLength);
        }
        finished = new AtomicBoolean(false);
    }

    /**
     * Values not set stay 0 and parent stays null, so a builder without a parent builds a host.
     */
    public static class Builder {
        private int chunkId;
        private long startOffset;
        private long currentOffset;
        private long endOffset;
        private long length;
        private int index;
        private long snapshot;
        private DownloadSegment parent;

        public Builder(int chunkId) {
            this.chunkId = chunkId;
        }

        public Builder startOffset(long startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder currentOffset(long currentOffset) {
            this.currentOffset = currentOffset;
            return this;
        }

        public Builder endOffset(long endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        public Builder length(long length) {
            this.length = length;
            return this;
        }

        public Builder index(int index) {
            this.index = index;
            return this;
        }

        public Builder snapshot(long snapshot) {
            this.snapshot = snapshot;
            return this;
        }

        public Builder parent(DownloadSegment parent) {
            this.parent = parent;
            return this;
        }

        public DownloadSegment build() {
            return new DownloadSegment(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; a null atomic field is written as 0 for the
        // offset or -1 for the status.
        dest.writeInt(chunkId);
        dest.writeLong(startOffset);
        dest.writeLong(currentOffset != null ? currentOffset.get() : 0);
        dest.writeLong(endOffset);
        dest.writeLong(length);
        dest.writeInt(index);
        dest.writeInt(status != null ? status.get() : -1);
    }

    public void setId(int i) {
        chunkId = i;
    }

    public void setHostChunkIndex(int i) {
        // Writing -1 turns the segment into a host, and any other value into a child of that
        // index.
        if (status == null) {
            status = new AtomicInteger(i);
        } else {
            status.set(i);
        }
    }

    /**
     * Keys and order mirror bindValue; the stored offset is getCurrentPosition, so a split parent
     * saves its children's progress, not its own field.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(decode(71, 74, 6595), chunkId);
        values.put(decode(74, 84, 7118), index);
        values.put(decode(84, 95, 1348), startOffset);
        values.put(decode(95, 104, 102), getCurrentPosition());
        values.put(decode(104, 113, 4075), endOffset);
        values.put(decode(113, 128, 3267), length);
        values.put(decode(128, 142, 6353), getHostChunkIndex());
        return values;
    }

    public void bindValue(SQLiteStatement sqLiteStatement) {
        if (sqLiteStatement == null) {
            return;
        }
        // Reset to 0 and pre-incremented, so the seven values bind to parameters 1 through 7 in
        // the same order as toContentValues; clearBindings drops values left from a previous row.
        bindIndex = 0;
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(++bindIndex, chunkId);
        sqLiteStatement.bindLong(++bindIndex, index);
        sqLiteStatement.bindLong(++bindIndex, startOffset);
        sqLiteStatement.bindLong(++bindIndex, getCurrentPosition());
        sqLiteStatement.bindLong(++bindIndex, endOffset);
        sqLiteStatement.bindLong(++bindIndex, length);
        sqLiteStatement.bindLong(++bindIndex, getHostChunkIndex());
    }


    public void setFinished(boolean isFinished) {
        if (finished == null) {
            finished = new AtomicBoolean(isFinished);
        } else {
            finished.set(isFinished);
        }
        // The worker is dropped on every call, true or false, which detaches the segment from the
        // worker that was running it.
        this.worker = null;
    }

    public boolean isFinished() {
        return finished == null ? false : finished.get();
    }


    public void setCurrentOffset(long offset) {
        if (currentOffset != null) {
            currentOffset.set(offset);
        } else {
            currentOffset = new AtomicLong(offset);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void updateSnapshot() {
        // For a split host this is the position of its first unfinished child.
        snapshot = getCurrentPosition();
    }

    public void setDownloading(boolean dirty) {
        this.dirty = dirty;
    }

    /** A worker is on this segment (set when it is handed out, cleared when the worker leaves it). */
    public boolean isAssigned() {
        return dirty;
    }

    public void setConnectionReused(boolean connectionReused) {
        this.connectionReused = connectionReused;
    }

    /** A host segment still downloading may be split, or continued over its first child's range. */
    public boolean canReuse() {
        return isParent() && !isCompleted();
    }

    /** The bytes left in the first child, which continues the host's own range. */
    public long getSubChunkLength() {
        DownloadSegment first = getLinkedChunk();
        return first != null ? first.getRemainingBytes(false) : getRemainingBytes(false);
    }

    /** No code in this program records a failed offset for a segment. */
    public boolean hasFailedOffset() {
        return false;
    }

    public long getFailedOffset() {
        return -1;
    }

    /**
     * A child stores its parent's index as its status, so getHostChunkIndex differs from -1 and isParent
     * becomes false.
     */
    public void setParent(DownloadSegment parent) {
        this.parent = parent;
        if (parent != null) {
            setHostChunkIndex(parent.getChunkIndex());
        }
    }

    public void setLength(long l) {
        this.length = l;
    }

    public void setWorker(DownloadWorker worker) {
        this.worker = worker;
        // Progress counted by getRemainingBytes starts again from the position at handover.
        updateSnapshot();
    }

    /**
     * Only a host without children is split; otherwise null is returned and nothing changes. i is
     * the child count. The remaining bytes are divided evenly, and each child begins at the
     * running offset with its currentOffset and snapshot set there. Example: host 0 to 999, length
     * 1000, position 100, snapshot 0: 900 remain, and i = 3 gives children 0-399, 400-699 and
     * 700-999, each of length 300 at first.
     */
    public List<DownloadSegment> splitChunk(int i, long fileLength) {
        List<DownloadSegment> subSegments = null;
        if (isParent() && !hasSubSegments()) {
            subSegments = new ArrayList<>();
            //offset 为当前下载位置
            long offset = getCurrentOffset();
            long remainLength = getRemainingBytes(true);
            long subLength = remainLength / i;
            DownloadLogger.log(TAG, decode(142, 152, 3347) + remainLength + decode(152, 183, 6960) + subLength + decode(183, 217, 6367) + index);
            for (int j = 0; j < i; j++) {

                long start;
                long end;
                long length;
                if (j == 0) {
                    // The first child keeps the host's start, so it covers the bytes already
                    // downloaded plus its share.
                    start = getStartOffset();
                    end = offset + subLength - 1;
                    length = subLength;
                } else {
                    // The last child runs to the host's end; when that end is not past the offset,
                    // its length is the remaining bytes less the other shares, which keeps the
                    // rounding remainder: 1000 over 3 gives 334 for the last.
                    if (j == i - 1) {
                        end = getEndOffset();
                        if (end > offset) {
                            start = offset;
                            length = end - offset + 1;
                        } else {
                            start = offset;
                            length = remainLength - (i - 1) * subLength;
                        }
                    } else {
                        start = offset;
                        end = offset + subLength - 1;
                        length = subLength;
                    }
                }
                // Children get indexes -1, -2 and so on; the first child's index is replaced by
                // the host's own further down.
                DownloadSegment subSegment = new DownloadSegment.Builder(chunkId).index(-j - 1).startOffset(start).currentOffset(offset).snapshot(offset).endOffset(end).length(length).parent(this).build();
                DownloadLogger.log(TAG, decode(217, 236, 8127) + j + decode(236, 249, 9409) + start + decode(249, 260, 5127) + offset + decode(260, 271, 2747) + end + decode(271, 283, 9619) + length);
                subSegments.add(subSegment);
                offset += subLength;
            }
            long multiLength = 0;
            // Sums the lengths of every child except the first.
            for (int j = subSegments.size() - 1; j > 0; j--) {
                DownloadSegment segment = subSegments.get(j);
                if (segment != null) {
                    multiLength += segment.getLength();
                }
            }
            DownloadLogger.log(TAG, decode(283, 304, 1347) + multiLength);
            DownloadSegment baseSegment = subSegments.get(0);
            if (baseSegment != null) {
                // An end offset of 0 is treated as open, so the file length bounds the host. In
                // the example 1000 - 600 gives the first child a length of 400, covering bytes 0
                // to 399, and the worker is told the new end 399 and length 400.
                long baseLength = getEndOffset() == 0 ? fileLength - getStartOffset() : getEndOffset() - getStartOffset() + 1;
                baseSegment.setLength(baseLength - multiLength);
                baseSegment.setIndex(index);
                if (worker != null) {
                    worker.onProgress(baseSegment.getEndOffset(), getLength() - multiLength);
                }
            }
            setSubSegments(subSegments);
            return subSegments;
        }
        return subSegments;
    }

    public long getNextSiblingOffset() {
        // Returns the position of the first non-null sibling listed after this one, or -1 when
        // there is no parent, the parent has no list, this segment is not in it, or it is the
        // last. indexOf compares by identity, since this class keeps Object's equals.
        if (parent == null || parent.getSubSegments() == null) {
            return -1;
        }
        int index = parent.getSubSegments().indexOf(this);
        boolean foundPosition = false;
        for (int i = 0; i < parent.getSubSegments().size(); i++) {
            DownloadSegment s = parent.getSubSegments().get(i);
            if (s == null) {
                continue;
            }

            if (foundPosition) {
                return s.getCurrentPosition();
            }

            if (index == i) {
                foundPosition = true;
            }
        }
        return -1;
    }

    public long getCurrentOffset() {
        return currentOffset != null ? currentOffset.get() : 0;
    }

    public long getCurrentPosition() {
        long current = 0;
        // For a split host, the first unfinished child in list order gives the position; if every
        // child is done, the largest child offset is returned. In the split example, with the
        // first child at 250 and not done, the host reports 250.
        if (isParent() && hasSubSegments()) {
            for (int i = 0; i < subSegments.size(); i++) {
                DownloadSegment subSegment = subSegments.get(i);
                if (subSegment != null) {

                    if (!subSegment.isCompleted()) {
                        return subSegment.getCurrentOffset();
                    } else if (current < subSegment.getCurrentOffset()) {
                        current = subSegment.getCurrentOffset();
                    }
                }
            }

        } else {
            current = getCurrentOffset();
        }
        return current;
    }

    /**
     * Bytes left counted from the snapshot; for a non-next-block query of a sub-segment (whose
     * length runs from its start) with no progress since the snapshot, counted from startOffset
     * instead. Never negative.
     */
    public long getRemainingBytes(boolean isNextBlock) {
        // Example: a child with length 300, snapshot 400 and position 450 has 300 - 50 = 250 left.
        // For the first child right after the split (position and snapshot both 100, start 0,
        // length 400), the non-next-block path gives 400 - 100 = 300.
        long currentLength = getCurrentPosition();
        long remainingBytes = length - (currentLength - snapshot);
        if (!isNextBlock && currentLength == snapshot && !isParent()) {
            remainingBytes = length - (currentLength - startOffset);
        }
        DownloadLogger.log(decode(304, 317, 6470), decode(317, 331, 1548) + length + decode(331, 342, 7772) + getCurrentPosition() + decode(342, 353, 9517) + snapshot + decode(353, 364, 9899) + remainingBytes);
        return remainingBytes < 0 ? 0 : remainingBytes;
    }

    public DownloadSegment getLinkedChunk() {
        // A host looks at its own children and a child at its siblings; null when neither is
        // split.
        DownloadSegment segment = isParent() ? this : this.parent;
        if (segment != null && segment.hasSubSegments()) {
            return segment.getSubSegments().get(0);
        }
        return null;
    }

    public boolean isCompleted() {
        // For a host whose snapshot is past its start, progress is counted from the snapshot,
        // otherwise from startOffset. Example: a child 400 to 699 with length 300 is complete once
        // its position reaches 700.
        long currentStart = startOffset;
        if (isParent() && snapshot > startOffset) {
            currentStart = snapshot;
        }
        long current = getCurrentPosition();
        long fixedLength = current - currentStart;
        return fixedLength >= length;
    }

    public boolean isFirstSegment() {
        // With no parent the segment counts as first. A child is first when every non-null sibling
        // before it is complete; a child whose parent has no list, or that is not in it, is not
        // first.
        if (parent == null) {
            return true;
        } else if (parent.hasSubSegments()) {
            for (int i = 0; i < parent.getSubSegments().size(); i++) {
                DownloadSegment subSegment = parent.getSubSegments().get(i);
                if (subSegment != null) {
                    int index = parent.getSubSegments().indexOf(this);
                    if (index > i && !subSegment.isCompleted()) {
                        return false;
                    }
                    if (index == i) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public boolean isParent() {
        // Host versus child depends only on status; see setHostChunkIndex.
        return getHostChunkIndex() == -1;
    }


    private static short[] encodedChars = new short[]{259,309,312,5972,5983,5954,5977,5980,6014,5977,5971,5970,5967,3512,3519,3498,3513,3519,3460,3501,3501,3512,3502,3519,3147,3165,3162,3175,3150,3150,3163,3149,3164,7667,7672,7666,7641,7664,7664,7653,7667,7650,3893,3890,3886,3881,3870,3893,3880,3891,3894,3860,3891,3897,3896,3877,1262,1253,1272,1251,1254,1230,1250,1251,1273,1256,1251,1273,1217,1256,1251,6556,6570,6567,7085,7078,7099,7072,7077,7047,7072,7082,7083,7094,1335,1328,1317,1334,1328,1291,1314,1314,1335,1313,1328,5,19,20,41,0,0,21,3,18,3982,3973,3983,4004,3981,3981,3992,3982,3999,3232,3243,3254,3245,3240,3200,3244,3245,3255,3238,3245,3255,3215,3238,3245,6329,6334,6306,6309,6290,6329,6308,6335,6330,6296,6335,6325,6324,6313,3425,3446,3431,3442,3450,3453,3423,3446,3453,3369,6928,6996,7001,6982,7001,6996,6997,7027,7000,6981,7006,7003,7030,7007,6978,7010,6997,6981,6979,6997,6928,6995,7000,6981,7006,7003,7011,7001,6986,6997,6922,6399,6332,6314,6317,6317,6330,6321,6315,6399,6327,6320,6316,6315,6399,6331,6320,6312,6321,6323,6320,6334,6331,6300,6327,6314,6321,6324,6399,6326,6321,6331,6330,6311,6373,8155,8150,8137,8150,8155,8154,8095,8140,8138,8157,8095,8156,8151,8138,8145,8148,8095,8069,8095,9441,9394,9397,9376,9395,9397,9358,9383,9383,9394,9380,9397,9467,5159,5220,5234,5237,5192,5217,5217,5236,5218,5235,5181,2715,2782,2773,2783,2804,2781,2781,2760,2782,2767,2689,9651,9712,9724,9725,9703,9718,9725,9703,9695,9718,9725,9641,1329,1318,1334,1328,1318,1280,1323,1334,1325,1320,1280,1324,1325,1335,1318,1325,1335,1295,1318,1325,1401,6402,6441,6449,6440,6442,6441,6439,6434,6405,6446,6451,6440,6445,1647,1635,1634,1656,1641,1634,1656,1600,1641,1634,1643,1656,1636,1590,7804,7743,7721,7726,7699,7738,7738,7727,7737,7720,7782,9485,9538,9537,9545,9570,9547,9547,9566,9544,9561,9495,9867,9945,9934,9951,9930,9922,9925,9959,9934,9925,9873,};

    // Decodes the table slice [start, end) by XOR with the key
    private static String decode(int start, int end, int key) {
        // Each output char is one table entry XORed with key, so the string has end - start chars.
        int l = end - start;
        char[] temp = new char[l];
        for (int i = 0; i < end - start; i++) {
            temp[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(temp);
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getLength() {
        return length;
    }

    public int getChunkIndex() {
        return index;
    }

    public List<DownloadSegment> getSubSegments() {
        return subSegments;
    }

    public void setSubSegments(List<DownloadSegment> subSegments) {
        this.subSegments = subSegments;
    }

    public boolean hasSubSegments() {
        // An empty list counts as not split.
        return subSegments != null && subSegments.size() > 0;
    }

    public int getHostChunkIndex() {
        return status == null ? -1 : status.get();
    }

    public int getId() {
        return chunkId;
    }

    public long getDownloadedLength() {
        // For a split segment the segment's own position is replaced by the sum over children of
        // position minus start. In the split example, with the first child at 250 and the others
        // untouched, that is 250 + 0 + 0 = 250.
        long downloadedCurrent = getCurrentPosition();
        downloadedCurrent = downloadedCurrent - startOffset;
        if (hasSubSegments()) {
            downloadedCurrent = 0;
            for (int i = 0; i < subSegments.size(); i++) {
                DownloadSegment subSegment = subSegments.get(i);
                if (subSegment != null) {
                    downloadedCurrent += (subSegment.getCurrentPosition() - subSegment.getStartOffset());
                }
            }
        }
        return downloadedCurrent;
    }
}
