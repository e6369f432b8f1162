package com.ss.android.socialbase.downloader.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The host chunk splits its remaining bytes into child chunks, and the host's counters then follow
 * those children. Expected values are worked out by hand from a 1000-byte file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSegmentTest {

    /**
     * A host chunk runs to the end of a 1000-byte file (end offset 0, its length set as the runner's
     * startChunks does); 100 bytes in, it splits its 900 remaining bytes over three children that
     * the host's progress, downloaded bytes and remaining bytes then follow.
     */
    @Test
    public void aHostChunkSplitsItsRemainingBytesAndFollowsItsChildren() {
        DownloadSegment host = new DownloadSegment.Builder(7).index(0).startOffset(0).snapshot(0).currentOffset(0)
                .endOffset(0).length(1000).build();
        host.setCurrentOffset(100);
        // The length 1000 minus current offset 100 leaves 900 bytes.
        assertEquals(900, host.getRemainingBytes(true));

        List<DownloadSegment> children = host.splitChunk(3, 1000);
        assertEquals(3, children.size());
        // A chunk that already has children gives null when asked to split again.
        assertNull(host.splitChunk(3, 1000));
        // Each row is start, end, length, current offset. The 900 bytes split into 300 each. The
        // first child also keeps the 100 bytes already read (length 400, current 100). The last
        // child keeps end 0, so it runs to the end of the file.
        long[][] expected = {{0, 399, 400, 100}, {400, 699, 300, 400}, {700, 0, 300, 700}};
        for (int i = 0; i < 3; i++) {
            DownloadSegment child = children.get(i);
            String at = "child " + i;
            assertEquals(at, expected[i][0], child.getStartOffset());
            assertEquals(at, expected[i][1], child.getEndOffset());
            assertEquals(at, expected[i][2], child.getLength());
            assertEquals(at, expected[i][3], child.getCurrentOffset());
            assertFalse(at, child.isParent());
            assertEquals(at, 0, child.getHostChunkIndex());
        }
        assertEquals(0, children.get(0).getChunkIndex());
        assertTrue(host.isParent());
        assertTrue(host.canReuse());
        assertEquals(300, children.get(0).getRemainingBytes(false));
        assertEquals(300, host.getSubChunkLength());
        assertEquals(100, host.getCurrentPosition());
        // The next sibling's offset is child 2's start.
        assertEquals(700, children.get(1).getNextSiblingOffset());

        // The last child finishes: the host still waits on the first, and counts both children's bytes.
        children.get(2).setCurrentOffset(1000);
        assertTrue(children.get(2).isCompleted());
        // Stays at 100 while the first child has not moved.
        assertEquals(100, host.getCurrentPosition());
        // This is 100 bytes from child 0 (100 - 0) plus 300 from child 2 (1000 - 700). Child 1
        // adds 0.
        assertEquals(400, host.getDownloadedLength());
        children.get(0).setCurrentOffset(400);
        children.get(1).setCurrentOffset(700);
        assertTrue(host.isCompleted());
        assertEquals(0, host.getRemainingBytes(false));
        assertFalse(host.canReuse());
    }
}
