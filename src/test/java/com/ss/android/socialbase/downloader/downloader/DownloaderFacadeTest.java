package com.ss.android.socialbase.downloader.downloader;

import static com.ss.android.socialbase.downloader.EngineTestHost.await;
import static com.ss.android.socialbase.downloader.EngineTestHost.initEngine;
import static com.ss.android.socialbase.downloader.EngineTestHost.saveDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ss.android.socialbase.downloader.EngineTestHost.FileServer;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The facade's jobs: Downloader.with(ctx)...download() through DownloadService against a local server, and its controls. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderFacadeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;
    /**
     * The listener adds events while await reads them from the test thread, so the list must
     * tolerate concurrent reads and writes.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AbsDownloadListener listener = new AbsDownloadListener() {
        @Override
        public void onStart(DownloadInfo info) {
            events.add("start");
        }

        @Override
        public void onPause(DownloadInfo info) {
            events.add("pause");
        }

        @Override
        public void onSuccessed(DownloadInfo info) {
            events.add("success");
        }

        @Override
        public void onFailed(DownloadInfo info, BaseException e) {
            events.add("failed");
        }

        @Override
        public void onCanceled(DownloadInfo info) {
            events.add("canceled");
        }
    };

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Every download in these tests saves into the same save dir under tmp, under its own file
     * name. The listener records the callbacks in events.
     */
    private int download(Context ctx, String name) {
        return Downloader.with(ctx).url(server.url(name)).name(name).savePath(saveDir(tmp.getRoot()).getPath())
                .mainThreadListener(listener).download();
    }

    @Test
    public void downloadRunsThroughTheServiceAndAnswersQueries() throws Exception {
        Context ctx = initEngine();
        server = new FileServer(64 * 1024);
        // The server stops sending at 16 KiB, so the running state can be checked before the
        // download can finish.
        server.holdAt(16 * 1024);
        int id = download(ctx, "f.bin");
        Downloader downloader = Downloader.getInstance(ctx);

        // Status 4 is a downloading status in DownloadStatusTest's table. With the server held, it
        // cannot turn into success while these queries run.
        assertTrue(await(() -> server.isHeld() && downloader.getStatus(id) == 4));
        assertTrue(downloader.isDownloading(id));
        assertEquals(id, downloader.getDownloadInfo(id).getId());
        assertEquals(id, downloader.getDownloadingDownloadInfosWithMimeType("application/octet-stream").get(0).getId());
        server.release();
        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertTrue(events.contains("start"));
        // -3 is the finished status: over, but not failed.
        assertEquals(-3, downloader.getStatus(id));
        assertTrue(DownloadConfig.getDefaultService().isServiceAlive());
        assertFalse(downloader.isDownloading(id));
        assertEquals(id, downloader.getDownloadInfoList(server.url("f.bin")).get(0).getId());
        assertArrayEquals(server.body, Files.readAllBytes(new File(saveDir(tmp.getRoot()), "f.bin").toPath()));
    }

    @Test
    public void pauseStopsTheDownloadAndResumeContinuesFromTheSavedOffset() throws Exception {
        Context ctx = initEngine();
        server = new FileServer(256 * 1024);
        server.holdAt(100 * 1024);
        int id = download(ctx, "p.bin");
        Downloader downloader = Downloader.getInstance(ctx);
        // This waits until the held 100 KiB are counted, so the pause has a nonzero offset to
        // keep.
        assertTrue(await(() -> downloader.getDownloadInfo(id) != null && downloader.getDownloadInfo(id).getCurBytes() >= 100 * 1024));
        downloader.pause(id);
        assertTrue(events.toString(), await(() -> events.contains("pause")));
        assertEquals(-2, downloader.getStatus(id));
        assertFalse(downloader.isDownloading(id));
        long saved = downloader.getDownloadInfo(id).getCurBytes();
        assertTrue(String.valueOf(saved), saved > 0);
        // The server is released before resume so the resumed request streams to the end.
        server.release();

        downloader.resume(id);
        assertTrue(events.toString(), await(() -> events.contains("success")));
        // The last request must start at the saved offset, so resuming does not fetch from 0
        // again. For example, a saved offset of 102400 gives "bytes=102400-".
        assertEquals("bytes=" + saved + "-", server.ranges.get(server.ranges.size() - 1));
        assertArrayEquals(server.body, Files.readAllBytes(new File(saveDir(tmp.getRoot()), "p.bin").toPath()));
    }

    @Test
    public void cancelStopsTheDownloadAndDropsItsRecordAndTempFile() throws Exception {
        Context ctx = initEngine();
        server = new FileServer(256 * 1024);
        server.holdAt(64 * 1024);
        int id = download(ctx, "c.bin");
        Downloader downloader = Downloader.getInstance(ctx);
        // The download writes into "<name>.tp" while it runs, and cancel must remove this file.
        File temp = new File(saveDir(tmp.getRoot()), "c.bin.tp");
        assertTrue(await(() -> temp.exists() && downloader.isDownloading(id)));

        downloader.cancel(id);
        assertTrue(events.toString(), await(() -> events.contains("canceled") && !temp.exists()));
        // The record may go after the canceled callback, so its removal is awaited separately.
        assertTrue(await(() -> downloader.getDownloadInfo(id) == null));
        assertFalse(downloader.isDownloading(id));
        assertFalse(events.contains("success"));
    }

    @Test
    public void clearDownloadDataDeletesAFinishedDownloadsFileAndRecord() throws Exception {
        Context ctx = initEngine();
        server = new FileServer(32 * 1024);
        int id = download(ctx, "d.bin");
        Downloader downloader = Downloader.getInstance(ctx);
        File target = new File(saveDir(tmp.getRoot()), "d.bin");
        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertTrue(target.exists());

        downloader.clearDownloadData(id);
        assertTrue(await(() -> !target.exists() && downloader.getDownloadInfo(id) == null));
    }

    @Test
    public void restartRunsAFailedDownloadAgain() throws Exception {
        Context ctx = initEngine();
        server = new FileServer(32 * 1024);
        server.failNext(100, 500);
        int id = download(ctx, "r.bin");
        Downloader downloader = Downloader.getInstance(ctx);
        assertTrue(events.toString(), await(() -> events.contains("failed")));
        // -1 is the failed status. Restart must then run the same id through to success.
        assertEquals(-1, downloader.getStatus(id));

        server.failNext(0, 500);
        downloader.restart(id);
        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertArrayEquals(server.body, Files.readAllBytes(new File(saveDir(tmp.getRoot()), "r.bin").toPath()));
    }
}
