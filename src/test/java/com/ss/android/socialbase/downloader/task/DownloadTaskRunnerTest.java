package com.ss.android.socialbase.downloader.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.EngineTestSupport;
import com.ss.android.socialbase.downloader.EngineTestSupport.FileServer;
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
import org.robolectric.RuntimeEnvironment;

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
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile BaseException failure;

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
        dir = EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
        EngineTestSupport.forgetProcess();
    }

    private DownloadTask task(String path, String name) {
        return new DownloadTask().url(server.url(path)).name(name).savePath(dir.getPath()).mainThreadListener(listener);
    }

    private byte[] file(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /** Chunks are used once the network was measured better than poor (the traffic monitor's samples). */
    private static void measureAFastNetwork() {
        for (int i = 0; i < 6; i++) {
            NetworkQualityMonitor.getInstance().recordSample(10_000_000, 1000);
        }
    }

    private boolean finished() throws InterruptedException {
        return EngineTestSupport.await(() -> events.contains("success") || events.contains("failed"));
    }

    @Test
    public void aFileDownloadsInOneConnectionWithProgressThenSuccess() throws Exception {
        server = new FileServer(200 * 1024);
        EngineTestSupport.start(task("/f.bin", "one.bin"));

        assertTrue(finished());
        assertEquals("success", events.get(events.size() - 1));
        assertEquals("progress", events.get(0));
        assertArrayEquals(server.body, file("one.bin"));
        assertEquals(Collections.singletonList("GET bytes=0-"), server.requests);
    }

    @Test
    public void aLargerFileDownloadsInChunksEachByRange() throws Exception {
        server = new FileServer(THREE_CHUNKS);
        measureAFastNetwork();
        EngineTestSupport.start(task("/f.bin", "three.bin"));

        assertTrue(finished());
        assertEquals("success", events.get(events.size() - 1));
        assertArrayEquals(server.body, file("three.bin"));
        // the first connection reads the head, then each chunk is fetched by its range
        assertEquals("GET bytes=0-", server.requests.get(0));
        assertEquals(Arrays.asList("GET bytes=0-873812", "GET bytes=1747626-", "GET bytes=873813-1747625"),
                sorted(server.requests.subList(1, server.requests.size())));
    }

    @Test
    public void aPausedDownloadResumesFromItsSavedOffsets() throws Exception {
        server = new FileServer(THREE_CHUNKS);
        server.hold = new CountDownLatch(1);
        measureAFastNetwork();
        int id = EngineTestSupport.start(task("/f.bin", "paused.bin"));
        DownloadBinderSource store = DownloadConfig.getBinderSource();
        // each chunk's server stops halfway: 436906 + 436906 + 436907 bytes
        assertTrue(EngineTestSupport.await(() -> store.getDownloadInfo(id) != null && store.getDownloadInfo(id).getCurBytes() == 1310719));

        DownloadConfig.getTaskManager().pauseTask(id);
        assertTrue(EngineTestSupport.await(() -> events.contains("pause")));
        CountDownLatch hold = server.hold;
        server.hold = null;
        hold.countDown();
        assertEquals(-2, store.getDownloadInfo(id).getStatus());
        List<Long> saved = new ArrayList<>();
        for (DownloadSegment chunk : store.getDownloadChunks(id)) {
            saved.add(chunk.getCurrentOffset());
        }
        assertEquals(Arrays.asList(436906L, 1310719L, 2184533L), saved);
        int before = server.requests.size();

        DownloadConfig.getTaskManager().restartTask(id);
        assertTrue(finished());
        assertEquals("success", events.get(events.size() - 1));
        assertEquals(1, Collections.frequency(events, "pause"));
        assertArrayEquals(server.body, file("paused.bin"));
        // the head read from the first unfinished byte, then each chunk from its saved offset
        assertEquals("GET bytes=436906-", server.requests.get(before));
        assertEquals(Arrays.asList("GET bytes=1310719-1747625", "GET bytes=2184533-", "GET bytes=436906-873812"),
                sorted(server.requests.subList(before + 1, server.requests.size())));
    }

    /** The connection breaks halfway each time: a retry goes on from the bytes saved; when none is left it fails. */
    @Test
    public void aDroppedConnectionIsRetriedPerRetryCount() throws Exception {
        server = new FileServer(64 * 1024);
        server.drops.set(2);
        EngineTestSupport.start(task("/f.bin", "dropped.bin").retryCount(2));
        assertTrue(finished());
        assertEquals(Arrays.asList("retry", "retry", "success"), withoutProgress());
        assertEquals(Arrays.asList("GET bytes=0-", "GET bytes=32768-", "GET bytes=49152-"), server.requests);
        assertArrayEquals(server.body, file("dropped.bin"));

        events.clear();
        server.requests.clear();
        server.drops.set(3);
        EngineTestSupport.start(task("/f.bin?again", "dropped-again.bin").retryCount(2));
        assertTrue(finished());
        assertEquals(Arrays.asList("retry", "retry", "failed"), withoutProgress());
        assertEquals(3, server.requests.size());
    }

    @Test
    public void aMissingFileFailsWithTheServersStatus() throws Exception {
        server = new FileServer(1024);
        EngineTestSupport.start(task("/missing", "missing.bin"));
        assertTrue(finished());
        assertEquals(Collections.singletonList("failed"), events);
        assertEquals(1004, failure.getErrorCode());
        assertEquals(404, ((HttpStatusException) failure).getStatusCode());
    }

    private List<String> withoutProgress() {
        List<String> list = new ArrayList<>(events);
        list.removeAll(Collections.singleton("progress"));
        return list;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
