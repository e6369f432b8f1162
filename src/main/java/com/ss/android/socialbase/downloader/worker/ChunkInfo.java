/*
 * Tracks one byte range of a download: a fixed start, an end that is -1 when unknown, a write
 * position that writers advance atomically, and a committed offset that moves only to values at or
 * past that position. getCommittedOffset prefers the attached worker's live position when it is
 * further along, and getRemaining counts from that result. Ranges can be copied, restored from
 * JSON and saved with toJson. joinSorted turns a list of them into one string.
 */
package com.ss.android.socialbase.downloader.worker;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChunkInfo {
    private final long start;
    private JSONObject json;
    private long end;
    int pendingCount = 0;
    private int index;
    private volatile long committed;
    private final AtomicLong position;

    /**
     * Sorts the caller's list in place by start, then appends each chunk's text form followed by a
     * fixed separator; a null or empty list gives null.
     */
    public static String joinSorted(List<ChunkInfo> chunks) {
        if (chunks == null || chunks.isEmpty()) {
            return null;
        }
        Collections.sort(chunks, new Comparator<ChunkInfo>() {
            @Override
            public int compare(ChunkInfo first, ChunkInfo second) {
                return compareByStart(first, second);
            }

            public int compareByStart(ChunkInfo left, ChunkInfo right) {
                return Long.compare(left.getStart(), right.getStart());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (ChunkInfo chunk : chunks) {
            sb.append(chunk).append(decode(6, 8, 5928));
        }
        return sb.toString();
    }

    /**
     * An end below start is stored as -1, the unknown-end marker, so (100, 50) gives end -1;
     * position and committed both begin at start.
     */
    public ChunkInfo(long start, long end) {
        AtomicLong atomicLong = new AtomicLong();
        this.position = atomicLong;
        this.start = start;
        atomicLong.set(start);
        this.committed = start;
        if (end >= start) {
            this.end = end;
        } else {
            this.end = -1L;
        }
    }

    /**
     * Copies range, index and current position, but committed is reset to that position rather
     * than taken from other; the attached worker and pending count are not copied.
     */
    public ChunkInfo(ChunkInfo other) {
        AtomicLong atomicLong = new AtomicLong();
        this.position = atomicLong;
        this.start = other.start;
        this.end = other.end;
        atomicLong.set(other.position.get());
        this.committed = this.position.get();
        this.index = other.index;
    }

    /**
     * End and position go through their clamping setters, so a saved position outside [start,
     * end+1] is pulled back in; committing the result sets committed to it, and index stays 0.
     */
    public ChunkInfo(JSONObject json) {
        AtomicLong atomicLong = new AtomicLong();
        this.position = atomicLong;
        this.start = json.optLong(decode(0, 2, 8388));
        setEnd(json.optLong(decode(2, 4, 9990)));
        setPosition(json.optLong(decode(4, 6, 4807)));
        commitOffset(getPosition());
    }

    public long getStart() {
        return this.start;
    }

    /**
     * With a positive end, clamps into [start, end+1]: start 0, end 99, setPosition(150) stores
     * 100. With end -1 or 0 only the lower bound applies.
     */
    public void setPosition(long position) {
        if (position < this.start) {
            position = this.start;
        }
        if (this.end > 0 && position > this.end + 1) {
            position = this.end + 1;
        }
        this.position.set(position);
    }

    /**
     * Caps the read value at end+1, because advancePosition adds without any bound.
     */
    public long getPosition() {
        long position = this.position.get();
        if (this.end > 0 && position > this.end + 1) {
            return this.end + 1;
        }
        return position;
    }

    /**
     * Reads the raw position, so it is not capped at the end the way getPosition is.
     */
    public long getProgressBytes() {
        return this.position.get() - this.start;
    }

    /**
     * Takes the larger of the stored committed offset and the attached worker's current position,
     * so progress shows up before commitOffset is called.
     */
    public long getCommittedOffset() {
        DownloadChunkWorker s = this.segment;
        if (s != null) {
            long pos = s.getCurrentPosition();
            if (pos > this.committed) {
                return pos;
            }
        }
        return this.committed;
    }

    /**
     * Values below the current write position are ignored: with position 500, commitOffset(400)
     * changes nothing.
     */
    public void commitOffset(long committed) {
        if (committed >= this.position.get()) {
            this.committed = committed;
        }
    }

    public long getEnd() {
        return this.end;
    }

    /**
     * A value below start is logged with this chunk's state; -1 is then stored as the unknown-end
     * marker, and any other such value leaves end as it was.
     */
    void setEnd(long end) {
        if (end >= this.start) {
            this.end = end;
            return;
        }
        Log.w(decode(8, 15, 6133), decode(15, 41, 7592) + end + decode(41, 53, 8600) + this);
        if (end == -1) {
            this.end = end;
        }
    }

    /**
     * Counts bytes up to and including end: start 0, end 99, committed offset 40 gives 60.
     */
    public long getRemaining() {
        if (this.end >= this.start) {
            return (this.end - getCommittedOffset()) + 1;
        }
        return -1L;
    }

    void advancePosition(long delta) {
        this.position.addAndGet(delta);
    }

    void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    void incrementPending() {
        this.pendingCount++;
    }

    void setPending(int pending) {
        this.pendingCount = pending;
    }

    void decrementPending() {
        this.pendingCount--;
    }

    int getPending() {
        return this.pendingCount;
    }

    /**
     * Worker writing this chunk, if any; getCommittedOffset reads it, and volatile makes each new
     * assignment visible to other threads.
     */
    volatile DownloadChunkWorker segment;

    /**
     * Keeps one JSONObject and overwrites its three fields on every call, so an object returned
     * earlier changes with later calls.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = this.json;
        if (json == null) {
            json = new JSONObject();
            this.json = json;
        }
        json.put(decode(53, 55, 6705), getStart());
        json.put(decode(55, 57, 8944), getPosition());
        json.put(decode(57, 59, 3275), getEnd());
        return json;
    }

    @Override
    public String toString() {
        // Shows the raw position object, while the committed part may include the worker's live
        // position.
        return decode(59, 79, 29592) + this.start + decode(79, 96, 20670) + this.position + decode(96, 117, 24344) + getCommittedOffset() + decode(117, 130, 23016) + this.end + "}";
    }

    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int n = 0; n < to - from; n++) {
            chars[n] = (char) (encodedStrings[from + n] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {8375, 8368, 10083, 10088, 4772, 4786, 5925, 5922, 6054, 6032, 6034, 6040, 6032, 6043, 6017, 7643, 7629, 7644, 7661, 7622, 7628, 7655, 7630, 7630, 7643, 7629, 7644, 7570, 7560, 7629, 7622, 7628, 7655, 7630, 7630, 7643, 7629, 7644, 7560, 7573, 7560, 8628, 8632, 8683, 8701, 8703, 8693, 8701, 8694, 8684, 8632, 8613, 8632, 6722, 6725, 8851, 8837, 3246, 3237, 29643, 29693, 29695, 29685, 29693, 29686, 29676, 29667, 29675, 29676, 29689, 29674, 29676, 29655, 29694, 29694, 29675, 29693, 29676, 29605, 20626, 20663, 20638, 20701, 20683, 20684, 20684, 20699, 20688, 20682, 20721, 20696, 20696, 20685, 20699, 20682, 20611, 24372, 24337, 24376, 24443, 24429, 24426, 24426, 24445, 24438, 24428, 24407, 24446, 24446, 24427, 24445, 24428, 24394, 24445, 24441, 24444, 24357, 22980, 23009, 22984, 22925, 22918, 22924, 22951, 22926, 22926, 22939, 22925, 22940, 22997};
}
