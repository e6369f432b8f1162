/*
 * Drives whole downloads through EngineTestHost.start against an EngineTestHost.FileServer. It
 * checks the listener's events, the saved file's bytes and the Range headers the server recorded.
 * One shared listener appends event names to `events` and keeps the last failure, and finished()
 * waits until a success or a failure is recorded. Chunked tests call measureAFastNetwork() before
 * the start. The pause test holds each chunk's response halfway on the server's latch until the
 * pause is taken. After each test the server is stopped and EngineTestHost.newProcess runs.
 */
package com.ss.android.socialbase.downloader.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.EngineTestHost;
import com.ss.android.socialbase.downloader.EngineTestHost.FileServer;
import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.HttpStatusException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.network.NetworkQualityMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Downloads against a file server on 127.0.0.1, started as the download service starts them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskRunnerTest {
    /** 2.5 MiB: three chunks of 873813, 873813 and 873814 bytes. */
    private static final int THREE_CHUNKS = 2560 * 1024;
    private FileServer server;
    private File dir;
    /**
     * Callbacks arrive on threads other than the test's, so the list is synchronized; tests check
     * its order, expecting success or failed last.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Written by onFailed on a callback thread and read by the test after finished(), hence
     * volatile.
     */
    private volatile BaseException failure;

    /**
     * Records only the five event kinds the tests check, by name; other callbacks keep
     * AbsDownloadListener's behaviour.
     */
    private final AbsDownloadListener listener = new AbsDownloadListener() {
        @Override
        public void onProgress(DownloadInfo info) {
            events.add("progress");
        }

        @Override
        public void onPause(DownloadInfo info) {
            events.add("pause");
        }

        @Override
        public void onRetry(DownloadInfo info, BaseException e) {
            events.add("retry");
        }

        @Override
        public void onSuccessed(DownloadInfo info) {
            events.add("success");
        }

        @Override
        public void onFailed(DownloadInfo info, BaseException e) {
            failure = e;
            events.add("failed");
        }
    };

    @Before
    public void start() throws Exception {
        // Initialises the engine and takes the save directory from EngineTestHost.saveDir under
        // the app's files dir.
        dir = EngineTestHost.saveDir(EngineTestHost.initEngine().getFilesDir());
    }

    @After
    public void stop() throws Exception {
        // The server is null when a test failed before making one.
        if (server != null) {
            server.stop();
        }
        EngineTestHost.newProcess();
    }

    private DownloadTask task(String path, String name) {
        // mainThreadListener attaches the shared listener, so every task made here reports into
        // `events`.
        return new DownloadTask().url(server.url(path)).name(name).savePath(dir.getPath()).mainThreadListener(listener);
    }

    private byte[] file(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /** Chunks are used once the network was measured better than poor (the traffic monitor's samples). */
    private static void measureAFastNetwork() {
        // Called before EngineTestHost.start in both chunked tests, so the six samples are
        // recorded when the download begins.
        for (int i = 0; i < 6; i++) {
            NetworkQualityMonitor.getInstance().recordSample(10_000_000, 1000);
        }
    }

    private boolean finished() throws Exception {
        // True once either outcome has been heard within EngineTestHost.await's wait; callers then
        // check which one came last.
        return EngineTestHost.await(() -> events.contains("success") || events.contains("failed"));
    }

    @Test
    public void aFileDownloadsInOneConnectionWithProgressThenSuccess() throws Exception {
        // 200 KiB goes over one connection: the server sees a single request, bytes=0-, and
        // progress is the first event heard.
        server = new FileServer(200 * 1024);
        EngineTestHost.start(task("f.bin", "one.bin"));

        assertTrue(finished());
        assertEquals("success", events.get(events.size() - 1));
        assertEquals("progress", events.get(0));
        assertArrayEquals(server.body, file("one.bin"));
        assertEquals(Collections.singletonList("bytes=0-"), server.ranges);
    }

    @Test
    public void aLargerFileDownloadsInChunksEachByRange() throws Exception {
        server = new FileServer(THREE_CHUNKS);
        measureAFastNetwork();
        EngineTestHost.start(task("f.bin", "three.bin"));

        assertTrue(finished());
        assertEquals("success", events.get(events.size() - 1));
        assertArrayEquals(server.body, file("three.bin"));
        // the first connection reads the head, then each chunk is fetched by its range
        assertEquals("bytes=0-", server.ranges.get(0));
        // For 2621440 bytes the chunk ranges are 0-873812, 873813-1747625 and an open-ended
        // 1747626-. They arrive from parallel connections in any order, so they are sorted as
        // strings, which puts "bytes=1747626-" before "bytes=873813-1747625".
        assertEquals(Arrays.asList("bytes=0-873812", "bytes=1747626-", "bytes=873813-1747625"),
                sorted(server.ranges.subList(1, server.ranges.size())));
    }

    @Test
    public void aPausedDownloadResumesFromItsSavedOffsets() throws Exception {
        server = new FileServer(THREE_CHUNKS);
        // A set latch makes the server stop each chunk's body halfway and wait; the held
        // connections are released only after the pause has been taken.
        server.holdHalfway = new CountDownLatch(1);
        measureAFastNetwork();
        int id = EngineTestHost.start(task("f.bin", "paused.bin"));
        DownloadBinderSource store = DownloadConfig.getBinderSource();
        // each chunk's server stops halfway: 436906 + 436906 + 436907 bytes
        assertTrue(EngineTestHost.await(() -> store.getDownloadInfo(id) != null && store.getDownloadInfo(id).getCurBytes() == 1310719));

        // Pauses once 1310719 bytes, the three halves together, are recorded in the store.
        DownloadConfig.getTaskManager().pauseTask(id);
        assertTrue(EngineTestHost.await(() -> events.contains("pause")));
        // The field is cleared before the latch is released, so responses served from then on, the
        // resumed ones included, are not held.
        CountDownLatch hold = server.holdHalfway;
        server.holdHalfway = null;
        hold.countDown();
        assertEquals(-2, store.getDownloadInfo(id).getStatus());
        List<Long> saved = new ArrayList<>();
        for (DownloadSegment chunk : store.getDownloadChunks(id)) {
            saved.add(chunk.getCurrentOffset());
        }
        // Saved offsets are each chunk's start plus its half: 0+436906, 873813+436906 and
        // 1747626+436907.
        assertEquals(Arrays.asList(436906L, 1310719L, 2184533L), saved);
        // Ranges before this index belong to the first run; the resumed run's requests start here.
        int before = server.ranges.size();

        // Resumes the same id; the file must match the server body byte for byte, and only the one
        // pause is heard.
        DownloadConfig.getTaskManager().restartTask(id);
        assertTrue(finished());
        assertEquals("success", events.get(events.size() - 1));
        assertEquals(1, Collections.frequency(events, "pause"));
        assertArrayEquals(server.body, file("paused.bin"));
        // the head read from the first unfinished byte, then each chunk from its saved offset
        assertEquals("bytes=436906-", server.ranges.get(before));
        // Each resumed chunk asks from its saved offset to its old end, and the last stays
        // open-ended; they are sorted as strings as above.
        assertEquals(Arrays.asList("bytes=1310719-1747625", "bytes=2184533-", "bytes=436906-873812"),
                sorted(server.ranges.subList(before + 1, server.ranges.size())));
    }

    /**
     * A SUB listener hears progress on the download thread inside the runner's monitor, before the
     * task manager would be told of it; a pause taken then holds the task manager's monitor while
     * it waits for the runner's, so the download thread must not wait for the task manager's.
     */
    @Test
    public void aPauseDuringAProgressReportDoesNotDeadlock() throws Exception {
        server = new FileServer(200 * 1024);
        // An array, so the anonymous listener can store the thread it starts.
        final Thread[] pauser = new Thread[1];
        // no main listener, so each progress goes to the task manager directly
        DownloadTask task = new DownloadTask().url(server.url("f.bin")).name("locked.bin").savePath(dir.getPath());
        task.addDownloadListener(1, new AbsDownloadListener() {
            @Override
            public void onProgress(final DownloadInfo info) {
                // Only the first progress call starts the pausing thread; later calls do nothing.
                if (pauser[0] == null) {
                    pauser[0] = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadConfig.getTaskManager().pauseTask(info.getId());
                        }
                    });
                    pauser[0].start();
                    // Spins on the download thread until the pauser is BLOCKED on a monitor or has
                    // ended, so the callback returns while the pause already holds the task
                    // manager's monitor.
                    while (pauser[0].getState() != Thread.State.BLOCKED && pauser[0].isAlive()) {
                        Thread.yield();
                    }
                }
            }
        }, DownloadEventType.SUB, false);
        EngineTestHost.start(task);
        assertTrue(EngineTestHost.await(() -> pauser[0] != null));
        // If the two threads deadlocked, the pauser would still be alive after ten seconds and the
        // next assertion fails.
        pauser[0].join(10_000);
        assertFalse(pauser[0].isAlive());
    }

    /** The connection breaks halfway each time: a retry goes on from the bytes saved; when none is left it fails. */
    @Test
    public void aDroppedConnectionIsRetriedPerRetryCount() throws Exception {
        // 64 KiB with two drops: the first GET breaks at 32768, the retry from there breaks
        // halfway through the rest at 32768 + 16384 = 49152, and the third request finishes.
        server = new FileServer(64 * 1024);
        server.drops.set(2);
        EngineTestHost.start(task("f.bin", "dropped.bin").retryCount(2));
        assertTrue(finished());
        assertEquals(Arrays.asList("retry", "retry", "success"), withoutProgress());
        // Each retry's range starts at the bytes already saved, never back at 0.
        assertEquals(Arrays.asList("bytes=0-", "bytes=32768-", "bytes=49152-"), server.ranges);
        assertArrayEquals(server.body, file("dropped.bin"));

        events.clear();
        server.ranges.clear();
        // Three drops with a retry count of 2: the third break has no retry left, so it fails
        // after three requests; the ?again query gives a url different from the first task's.
        server.drops.set(3);
        EngineTestHost.start(task("f.bin?again", "dropped-again.bin").retryCount(2));
        assertTrue(finished());
        assertEquals(Arrays.asList("retry", "retry", "failed"), withoutProgress());
        assertEquals(3, server.ranges.size());
    }

    @Test
    public void aMissingFileFailsWithTheServersStatus() throws Exception {
        server = new FileServer(1024);
        // Every request answers 404, so failed is the only event, with no retry or progress before
        // it.
        server.failNext(Integer.MAX_VALUE, 404);
        EngineTestHost.start(task("missing", "missing.bin"));
        assertTrue(finished());
        assertEquals(Collections.singletonList("failed"), events);
        // The failure is an HttpStatusException carrying the server's 404, with error code 1004.
        assertEquals(1004, failure.getErrorCode());
        assertEquals(404, ((HttpStatusException) failure).getStatusCode());
    }

    private List<String> withoutProgress() {
        // Progress can come any number of times between the other events, so it is removed before
        // their order is compared.
        List<String> list = new ArrayList<>(events);
        list.removeAll(Collections.singleton("progress"));
        return list;
    }

    /**
     * Sorts a copy, so server.ranges itself keeps arrival order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
