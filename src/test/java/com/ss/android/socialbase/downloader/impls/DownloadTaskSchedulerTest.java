package com.ss.android.socialbase.downloader.impls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.ss.android.socialbase.downloader.EngineTestHost;
import com.ss.android.socialbase.downloader.EngineTestHost.FileServer;
import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.ipc.DownloadDbHelper;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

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

/**
 * The task manager (DownloadTaskScheduler, as the registry makes it) and the status handler of its
 * runners: statuses reach the listeners of each type, tasks of one id merge, pause and cancel
 * reach the runner. Against a file server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskSchedulerTest {
    /**
     * The body is 256 KiB, so the server's halfway hold stops each transfer at 128 * 1024 bytes,
     * the count startHeld waits for.
     */
    private FileServer server;
    private File dir;

    /** Records each status as "name" and whether it came on the main thread ("name@main"). */
    private static final class Recorder implements IDownloadListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        private void add(String name) {
            // A thread without a looper gets null from myLooper(), which is never the main looper,
            // so its events are recorded without "@main".
            events.add(Looper.myLooper() == Looper.getMainLooper() ? name + "@main" : name);
        }

        boolean has(String name) {
            // Matches the event whichever thread it came on.
            return events.contains(name) || events.contains(name + "@main");
        }

        @Override public void onPrepare(DownloadInfo info) { add("prepare"); }
        @Override public void onStart(DownloadInfo info) { add("start"); }
        @Override public void onFirstStart(DownloadInfo info) { add("firstStart"); }
        @Override public void onProgress(DownloadInfo info) { add("progress"); }
        @Override public void onPause(DownloadInfo info) { add("pause"); }
        @Override public void onRetry(DownloadInfo info, BaseException e) { add("retry"); }
        @Override public void onRetryDelay(DownloadInfo info, BaseException e) { add("retryDelay"); }
        @Override public void onSuccessed(DownloadInfo info) { add("success"); }
        @Override public void onFirstSuccess(DownloadInfo info) { add("firstSuccess"); }
        @Override public void onFailed(DownloadInfo info, BaseException e) { add("failed"); }
        @Override public void onCanceled(DownloadInfo info) { add("cancel"); }
        @Override public void onExtraStatus(DownloadInfo info) { add("extra"); }
    }

    @Before
    public void start() throws Exception {
        dir = EngineTestHost.saveDir(EngineTestHost.initEngine().getFilesDir());
        server = new FileServer(256 * 1024);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        EngineTestHost.newProcess();
    }

    private DownloadTask task(String path, String name, Recorder main) {
        return new DownloadTask().url(server.url(path)).name(name).savePath(dir.getPath()).mainThreadListener(main);
    }

    /** The download of a task started as the download service starts it, held halfway by the server. */
    private int startHeld(DownloadTask task) throws Exception {
        // A new latch for each held start; every request the server serves while it is set stops
        // at half the body.
        server.holdHalfway = new CountDownLatch(1);
        int id = EngineTestHost.start(task);
        DownloadBinderSource store = DownloadConfig.getBinderSource();
        // Once the stored info reads 128 KiB, the runner is blocked in the body read, so a later
        // pause or cancel reaches a download that is running.
        assertTrue(EngineTestHost.await(() -> store.getDownloadInfo(id) != null && store.getDownloadInfo(id).getCurBytes() == 128 * 1024));
        return id;
    }

    private void release() {
        // The field is cleared before the count down, so the latch is released and the field no
        // longer holds it.
        CountDownLatch hold = server.holdHalfway;
        server.holdHalfway = null;
        hold.countDown();
    }

    /** The statuses but progress and prepare (which the handler reports from another thread, so it may come after start). */
    private static List<String> withoutProgress(List<String> events) {
        List<String> list = new ArrayList<>();
        for (String event : events) {
            // startsWith also drops the "@main" forms; stripping "@main" lets the main and sub
            // lists be compared as equal lists.
            if (!event.startsWith("progress") && !event.startsWith("prepare")) {
                list.add(event.replace("@main", ""));
            }
        }
        return list;
    }

    @Test
    public void statusesReachMainListenersOnTheMainThreadAndSubListenersAtOnce() throws Exception {
        Recorder main = new Recorder();
        Recorder sub = new Recorder();
        DownloadBinderSource store = DownloadConfig.getBinderSource();
        // With 2 steps a run and a 60 s interval that never passes, the main listener's progress
        // is bounded by the count: at most 2 × 2 runs = 4.
        int id = startHeld(task("f.bin", "s.bin", main).maxProgressCount(2).minProgressTimeMsInterval(60000)
                .addDownloadListener(sub.hashCode(), sub, DownloadEventType.SUB, false));
        DownloadConfig.getTaskManager().pauseTask(id);
        assertTrue(EngineTestHost.await(() -> main.has("pause")));
        // -2 is a status that statusInPause() answers true for, as DownloadInfoTest checks.
        assertEquals(-2, store.getDownloadInfo(id).getStatus());
        // Released before the restart, so the paused request can end and the restarted one is not
        // held.
        release();
        DownloadConfig.getTaskManager().restartTask(id);
        assertTrue(EngineTestHost.await(() -> main.has("success")));
        assertEquals(-3, store.getDownloadInfo(id).getStatus());
        assertEquals(256 * 1024, store.getDownloadInfo(id).getCurBytes());
        // Integer.MAX_VALUE makes every later request fail with 404, retries included, so the
        // download must end as failed.
        server.failNext(Integer.MAX_VALUE, 404);
        int missing = EngineTestHost.start(task("missing", "m.bin", main)
                .addDownloadListener(sub.hashCode(), sub, DownloadEventType.SUB, false));
        assertTrue(EngineTestHost.await(() -> main.has("failed")));
        assertEquals(-1, store.getDownloadInfo(missing).getStatus());

        // Each of the three runs reports firstStart then start; pause, success and failed close
        // them in turn.
        List<String> expected = Arrays.asList("firstStart", "start", "pause", "firstStart", "start", "success",
                "firstStart", "start", "failed");
        assertEquals(expected, withoutProgress(main.events));
        assertEquals(expected, withoutProgress(sub.events));
        // One prepare per run: the paused run, the restart and the missing file.
        assertEquals(3, Collections.frequency(main.events, "prepare@main"));
        assertEquals(3, Collections.frequency(sub.events, "prepare"));
        for (String event : main.events) {
            assertTrue(event, event.endsWith("@main"));
        }
        for (String event : sub.events) {
            assertFalse(event, event.endsWith("@main"));
        }
        // every read reaches the sub listeners; the main ones get at most 2 steps a run (maxProgressCount)
        int mainProgress = Collections.frequency(main.events, "progress@main");
        assertTrue(main.events.toString(), mainProgress > 0 && mainProgress <= 4);
        assertTrue(sub.events.toString(), Collections.frequency(sub.events, "progress") >= 16);
    }

    /** ENQUEUE_NONE (the default): a second task of a download that runs only adds its listeners to it. */
    @Test
    public void aSecondTaskOfARunningDownloadOnlyAddsItsListeners() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        startHeld(task("f.bin", "same.bin", first));
        EngineTestHost.start(task("f.bin", "same.bin", second));
        release();
        assertTrue(EngineTestHost.await(() -> first.has("success") && second.has("success")));
        // A single range request shows that the second task opened no connection of its own.
        assertEquals(1, server.ranges.size());
        assertArrayEquals(server.body, Files.readAllBytes(new File(dir, "same.bin").toPath()));
    }

    /** ENQUEUE_TAIL: a task waits behind the queued download that runs, and starts when it ends. */
    @Test
    public void aTaskEnqueuedAtTheTailWaitsForTheRunningOne() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        startHeld(task("f.bin?1", "first.bin", first).enqueueType(EnqueueType.ENQUEUE_TAIL));
        EngineTestHost.start(task("f.bin?2", "second.bin", second).enqueueType(EnqueueType.ENQUEUE_TAIL));
        // Gives the second task time to start if it were going to.
        Thread.sleep(300);
        assertEquals(1, server.ranges.size());
        assertFalse(second.has("start"));
        release();
        assertTrue(EngineTestHost.await(() -> first.has("success") && second.has("success")));
        // The second download makes its own request only after the first ends.
        assertEquals(2, server.ranges.size());
    }

    /** A cancel (the facade's cancel: pauseDownload(id, false)) stops the runner and drops the download's data. */
    @Test
    public void aCancelReachesTheRunningDownload() throws Exception {
        Recorder main = new Recorder();
        int id = startHeld(task("f.bin", "c.bin", main));
        DownloadInfo info = DownloadConfig.getBinderSource().getDownloadInfo(id);
        File temp = new File(info.getTempPath(), info.getTempName());
        assertTrue(temp.exists());

        DownloadConfig.getTaskManager().pauseDownload(id, false);
        // The cancel also deletes the temp file that the pause would keep.
        assertTrue(EngineTestHost.await(() -> main.has("cancel") && !temp.exists()));
        release();
        // Waits, then runs the main looper, so that any success or pause posted after the release
        // is delivered before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.events.toString(), main.has("success") || main.has("pause"));
        assertEquals(1, server.ranges.size());
        assertFalse(DownloadConfig.getTaskManager().hasTask(id));
        // The cancel also removes the download's row from the "downloader" table.
        assertEquals(0, DatabaseUtils.queryNumEntries(DownloadDbHelper.getInstance().getReadableDatabase(), "downloader",
                "_id = ?", new String[]{String.valueOf(id)}));
    }
}
