package com.ss.android.socialbase.downloader.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The facade's download job: Downloader.with(ctx)...download() through DownloadService against a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderFacadeTest {
    private HttpServer server;
    private final byte[] body = new byte[64 * 1024];

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null && range.startsWith("bytes=")) {
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : body.length - from);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, from, body.length - from);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadRunsThroughTheServiceAndAnswersQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Downloader.init(new DownloaderBuilder(app).httpService(new com.ss.android.socialbase.downloader.impls.OkHttpDownloadService()));
        File dir = new File(app.getFilesDir(), "dl");
        org.robolectric.shadows.ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
        final List<String> events = new ArrayList<>();
        int id = Downloader.with(app).url(url).name("f.bin").savePath(dir.getPath())
                .mainThreadListener(new AbsDownloadListener() {
                    @Override
                    public void onStart(DownloadInfo info) {
                        events.add("start");
                    }

                    @Override
                    public void onSuccessed(DownloadInfo info) {
                        events.add("success");
                    }
                }).download();
        Downloader downloader = Downloader.getInstance(app);

        // the processor asked for DownloadService; the host starts it
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 20000;
        while (!events.contains("success") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.contains("start") && events.contains("success"));
        assertEquals(-3, downloader.getStatus(id));
        assertFalse(downloader.isDownloading(id));
        assertEquals(id, downloader.getDownloadInfoList(url).get(0).getId());
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "f.bin").toPath()));
    }
}
