/*
 * Measures download progress from a list of chunks: how far bytes run without a gap from offset
 * zero, and how many bytes the chunks that made progress cover once overlapping ranges are merged.
 * Both methods walk the list in order and compare each chunk only with the range built so far, so
 * the results depend on the list being ordered by start.
 */
package com.ss.android.socialbase.downloader.worker;

import android.support.annotation.NonNull;

import java.util.List;

public class ChunkUtils {
    /**
     * Grows from 0 while each chunk starts at or before the reach so far, keeping the larger
     * committed offset, and stops at the first gap: committed 50 from 0, committed 90 from 40,
     * then a start of 120 gives 90.
     */
    public static long calcContiguousEnd(@NonNull List<ChunkInfo> byStart) {
        long contiguousEnd = 0;
        int i = 0;
        int len = byStart.size();
        while (true) {
            if (i >= len) {
                break;
            }
            ChunkInfo s = byStart.get(i);
            if (s.getStart() <= contiguousEnd) {
                long sEnd = s.getCommittedOffset();
                contiguousEnd = sEnd > contiguousEnd ? sEnd : contiguousEnd;
                i++;
            } else {
                break;
            }
        }
        return contiguousEnd;
    }

    // Sums the lengths of the merged ranges covered by chunks that have made progress.
    public static long calcCoveredLength(@NonNull List<ChunkInfo> chunks) {
        long total = 0;
        long rangeStart = -1;
        long rangeEnd = -1;
        for (ChunkInfo chunk : chunks) {
            if (rangeStart == -1) {
                if (chunk.getProgressBytes() > 0) {
                    rangeStart = chunk.getStart();
                    rangeEnd = chunk.getPosition();
                }
            } else if (chunk.getStart() <= rangeEnd) {
                if (chunk.getPosition() > rangeEnd) {
                    rangeEnd = chunk.getPosition();
                }
            } else {
                // A chunk starting past the open range closes it; if that chunk has no progress,
                // no range stays open.
                total += rangeEnd - rangeStart;
                if (chunk.getProgressBytes() > 0) {
                    rangeStart = chunk.getStart();
                    rangeEnd = chunk.getPosition();
                    continue;
                }
                rangeStart = -1;
                rangeEnd = -1;
            }
        }
        // Adds the last open range only when it is non-empty.
        return rangeStart >= 0 && rangeEnd > rangeStart ? total + (rangeEnd - rangeStart) : total;
    }
}
