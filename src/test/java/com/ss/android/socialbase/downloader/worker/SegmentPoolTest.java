package com.ss.android.socialbase.downloader.worker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class SegmentPoolTest {

    /**
     * The segmented mode's hand-over: a worker fills a pooled block and writes it through the tee,
     * which points it at the file's sink and queues it; the writer side takes the blocks in order,
     * writes each to its sink and recycles it, and a recycled block is handed out again.
     */
    @Test
    public void blocksPassThroughTheTeeInOrderAndAreReused() throws Exception {
        // Even a pool built with zeros hands out 8192-byte blocks, as the next assertion checks.
        SegmentPool pool = new SegmentPool(0, 0);
        final List<Integer> written = new ArrayList<>();
        // Each write is recorded as data[0] * 10 + size, so blocks 1, 2, 3 with sizes 1, 2, 3 give
        // 11, 22, 33. One number identifies both the block and its length.
        ChunkSink file = block -> written.add(block.data[0] * 10 + block.size);
        ChunkSink tee = new TeeSegmentSink(pool, file);
        for (int i = 1; i <= 3; i++) {
            DataBlock block = pool.obtain();
            assertEquals(8192, block.data.length);
            block.data[0] = (byte) i;
            block.size = i;
            tee.write(block);
        }
        DataBlock last = null;
        for (int i = 0; i < 3; i++) {
            // take returns the blocks in the order the tee queued them. Each block carries the
            // sink the tee set, so the writer side needs no lookup.
            last = pool.take();
            last.sink.write(last);
            pool.recycle(last);
        }
        assertEquals(Arrays.asList(11, 22, 33), written);
        // The block handed out next is the first one recycled (data[0] == 1), and its old contents
        // are still there.
        assertEquals(1, pool.obtain().data[0]);
    }

    /**
     * At its limit (64 blocks) obtain waits for a recycled block; close wakes a waiting obtain with
     * a cancel, and take still hands out what was queued before it cancels too.
     */
    @Test
    public void obtainWaitsAtTheLimitAndCloseCancels() throws Exception {
        final SegmentPool pool = new SegmentPool(64, 8192);
        // Fills the pool to its 64-block limit without taking any, so the next obtain has to wait.
        for (int i = 0; i < 64; i++) {
            pool.write(pool.obtain());
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<DataBlock> waiting = executor.submit(pool::obtain);
            try {
                // No result within 200 ms is taken as proof that obtain is blocked.
                waiting.get(200, TimeUnit.MILLISECONDS);
                fail("obtain returned past the limit");
            } catch (TimeoutException expected) {
            }
            DataBlock first = pool.take();
            pool.recycle(first);
            // The waiting obtain receives exactly the block just recycled.
            assertSame(first, waiting.get(5, TimeUnit.SECONDS));

            Future<DataBlock> cancelled = executor.submit(pool::obtain);
            // Gives the second obtain time to start waiting. If close ran first, the test would
            // not cover waking a waiter.
            Thread.sleep(100);
            pool.close();
            try {
                cancelled.get(5, TimeUnit.SECONDS);
                fail("obtain returned after close");
            } catch (java.util.concurrent.ExecutionException expected) {
                assertEquals(CancelledException.class, expected.getCause().getClass());
            }
        } finally {
            executor.shutdownNow();
        }
        // 63 blocks are still queued (64 written, one taken), and after close take still returns
        // each of them.
        for (int i = 1; i < 64; i++) {
            pool.take();
        }
        try {
            pool.take();
            fail("take returned after close with nothing queued");
        } catch (CancelledException expected) {
        }
    }
}
