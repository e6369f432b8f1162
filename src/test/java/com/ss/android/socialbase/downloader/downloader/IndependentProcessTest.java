package com.ss.android.socialbase.downloader.downloader;

import static com.ss.android.socialbase.downloader.EngineTestHost.await;
import static com.ss.android.socialbase.downloader.EngineTestHost.initEngine;
import static com.ss.android.socialbase.downloader.EngineTestHost.saveDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.EngineTestHost.FileServer;
import com.ss.android.socialbase.downloader.EngineTestHost.RemoteBinder;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.impls.DownloadEngineFactory;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task with needIndependentProcess(true) runs in IndependentProcessDownloadService, reached
 * through its binder as from another process (the hand-written IDownloadService's Proxy and Stub).
 * One JVM plays both processes: it is the downloader process (each side's store then stays
 * local, where the main process's would hand its writes to the other process's), and the main
 * process's side is its processor for the other process (DownloaderServiceProxy, binding
 * through IndependentDownloadConnection).
 */
@RunWith(RobolectricTestRunner.class)
public class IndependentProcessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;

    /**
     * This writes a static field by reflection, with a null target.
     */
    private static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * These statics outlive the test in the JVM. Clearing them keeps later tests single-process.
     * The null cache lets the process check be worked out again.
     */
    @After
    public void singleProcessAgain() throws Exception {
        set(DownloadConfig.class, "multiProcess", false);
        set(DownloadUtils.class, "cachedIsDownloaderProcess", null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aDownloadRunsThroughTheServiceBinderAndAnswersAcrossIt() throws Exception {
        Context ctx = initEngine();
        set(DownloadUtils.class, "cachedIsDownloaderProcess", true);
        DownloadConfig.startDownloadService();
        // the host binds the service of the other process: its binder as another process sees it
        Intent bind = new Intent(ctx, IndependentProcessDownloadService.class);
        IndependentProcessDownloadService service = Robolectric.buildService(IndependentProcessDownloadService.class, bind).create().get();
        // Binding now hands back the service's binder wrapped in RemoteBinder, so calls pass
        // through the Proxy and Stub as across processes.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, IndependentProcessDownloadService.class), new RemoteBinder(service.onBind(bind)));

        server = new FileServer(128 * 1024);
        // The hold at 32 KiB keeps the task running until it is stopped.
        server.holdAt(32 * 1024);
        final List<String> events = new CopyOnWriteArrayList<>();
        int id = Downloader.with(ctx).url(server.url("i.bin")).name("i.bin").savePath(saveDir(tmp.getRoot()).getPath())
                .needIndependentProcess(true).mainThreadListener(new AbsDownloadListener() {
                    @Override
                    public void onProgress(DownloadInfo info) {
                        events.add("progress");
                    }

                    @Override
                    public void onPause(DownloadInfo info) {
                        events.add("pause");
                    }

                    @Override
                    public void onSuccessed(DownloadInfo info) {
                        events.add("success");
                    }
                }).download();
        // This is the main process's side: the processor that binds to the other process's
        // service.
        DownloadProcessor mainSide = DownloadEngineFactory.getProcessor(true);

        // Waiting for a progress event ensures the service is bound and the task is running before
        // it is queried.
        assertTrue(events.toString(), await(() -> events.contains("progress")));
        assertTrue(mainSide.isServiceConnected());
        assertTrue(mainSide.isDownloading(id));
        assertEquals(server.url("i.bin"), mainSide.getDownloadInfo(id).getUrl());

        // stopTask pauses the task, so the pause callback and status -2 are expected.
        mainSide.stopTask(id);
        assertTrue(events.toString(), await(() -> events.contains("pause") && mainSide.getStatus(id) == -2));
        // The server is released before the restart so the restarted task can reach the end.
        server.release();
        mainSide.restartTask(id);
        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertEquals(-3, mainSide.getStatus(id));
        assertArrayEquals(server.body, Files.readAllBytes(new File(saveDir(tmp.getRoot()), "i.bin").toPath()));
    }
}
