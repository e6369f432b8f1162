package com.ss.android.socialbase.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.impls.DownloadEngineFactory;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadService;
import com.ss.android.socialbase.downloader.ipc.DownloadDatabase;
import com.ss.android.socialbase.downloader.ipc.DownloadDbHelper;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The engine's tests share one JVM, and its registry, store and processor are process singletons:
 * reset() gives each test the state of a fresh process (its Application, a new database), as a
 * host's start would. Also a file server on 127.0.0.1 and the waits the tests need.
 */
public final class EngineTestSupport {
    private EngineTestSupport() {
    }

    /** A new process: no registry, store, task manager or database yet. */
    public static void forgetProcess() throws Exception {
        for (String name : new String[]{"appContext", "binderSource", "taskManager", "entry", "entryService",
                "defaultService", "downloadReceiver", "downloadHttpService"}) {
            set(DownloadConfig.class, null, name, null);
        }
        for (String name : new String[]{"initialized", "multiProcess", "receiverRegistered", "httpServiceSet"}) {
            set(DownloadConfig.class, null, name, false);
        }
        set(DownloadEngineFactory.class, null, "localProcessor", null);
        set(ForegroundMonitor.class, ForegroundMonitor.getInstance(), "app", null);
        forgetDatabase();
    }

    /** The database as a new process opens it again. */
    public static void forgetDatabase() throws Exception {
        set(DownloadDatabase.class, null, "database", null);
        set(DownloadDbHelper.class, null, "instance", null);
    }

    /** A new process whose host configured the engine as its callers do; the save folder has room. */
    public static File startEngine(Application app) throws Exception {
        forgetProcess();
        Downloader.init(new DownloaderBuilder(app).httpService(new OkHttpDownloadService()));
        File dir = new File(app.getFilesDir(), "dl");
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        return dir;
    }

    /** What the download service does with a task the facade hands it. */
    public static int start(DownloadTask task) {
        task.getDownloadInfo().setId(DownloadConfig.findDownloadId(task.getDownloadInfo().getUrl(),
                task.getDownloadInfo().getSavePath()));
        DownloadConfig.getTaskManager().startDownloadTask(task);
        return task.getDownloadId();
    }

    /** Runs the main looper until the condition holds (20 s at most); answers whether it does. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * A file at /f.bin that answers byte ranges (206 with Content-Range) and records each request's
     * method and Range; /missing answers 404. A GET sends the first half of its range, then, while
     * drops are left, breaks off, else waits for hold (if set) before the rest.
     */
    public static final class FileServer {
        public final byte[] body;
        public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        public final AtomicInteger drops = new AtomicInteger();
        public volatile CountDownLatch hold;
        private final HttpServer server;

        public FileServer(int size) throws IOException {
            body = new byte[size];
            new Random(size).nextBytes(body);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/f.bin", this::serve);
            server.createContext("/missing", exchange -> {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public void stop() {
            if (hold != null) {
                hold.countDown();
            }
            server.stop(0);
        }

        private void serve(HttpExchange exchange) throws IOException {
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(exchange.getRequestMethod() + " " + range);
            int from = 0;
            int to = body.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", -1);
                from = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    to = Integer.parseInt(bounds[1]);
                }
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            int length = to - from + 1;
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) {
                    out.write(body, from, length / 2);
                    out.flush();
                    if (drops.getAndDecrement() > 0) {
                        return; // closing short of the length breaks the connection
                    }
                    CountDownLatch latch = hold;
                    if (latch != null) {
                        latch.await();
                    }
                    out.write(body, from + length / 2, length - length / 2);
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            } finally {
                exchange.close();
            }
        }
    }
}
