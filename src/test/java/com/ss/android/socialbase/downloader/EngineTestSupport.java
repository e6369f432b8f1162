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
import com.ss.android.socialbase.downloader.network.NetworkQuality;
import com.ss.android.socialbase.downloader.network.NetworkQualityMonitor;

import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The engine's tests share one JVM, and its registry, store and processor are process singletons:
 * reset() gives each test the state of a fresh process (its Application, a new database), as a
 * host's start would. Also a file server on 127.0.0.1 and the waits the tests need.
 */
public final class EngineTestSupport {
    private EngineTestSupport() {
    }

    /** A new process: no registry, store, task manager or database yet, the network not measured. */
    @SuppressWarnings("unchecked")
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
        set(NetworkQualityMonitor.class, NetworkQualityMonitor.getInstance(), "isSwitching", false);
        Field quality = NetworkQualityMonitor.class.getDeclaredField("currentQuality");
        quality.setAccessible(true);
        ((AtomicReference<NetworkQuality>) quality.get(NetworkQualityMonitor.getInstance())).set(NetworkQuality.UNKNOWN);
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
     * A file at /f.bin (any query) that answers byte ranges (206 with Content-Range) and records each request's
     * method and Range; any other path answers 404. A GET sends the first half of its range, then,
     * while drops are left, closes the connection, else waits for hold (if set) before the rest.
     */
    public static final class FileServer {
        public final byte[] body;
        public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        public final AtomicInteger drops = new AtomicInteger();
        public volatile CountDownLatch hold;
        private final ServerSocket socket;

        public FileServer(int size) throws IOException {
            body = new byte[size];
            new Random(size).nextBytes(body);
            socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        new Thread(() -> serve(client)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }

        public void stop() throws IOException {
            if (hold != null) {
                hold.countDown();
            }
            socket.close();
        }

        private void serve(Socket client) {
            try (Socket connection = client) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] request = in.readLine().split(" ");
                String range = null;
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("range:")) {
                        range = line.substring(6).trim();
                    }
                }
                requests.add(request[0] + " " + range);
                OutputStream out = connection.getOutputStream();
                if (!request[1].startsWith("/f.bin")) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                int from = 0;
                int to = body.length - 1;
                StringBuilder head = new StringBuilder(range == null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\n");
                if (range != null) {
                    String[] bounds = range.substring(6).split("-", -1);
                    from = Integer.parseInt(bounds[0]);
                    if (!bounds[1].isEmpty()) {
                        to = Integer.parseInt(bounds[1]);
                    }
                    head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(body.length).append("\r\n");
                }
                int length = to - from + 1;
                head.append("Accept-Ranges: bytes\r\nContent-Type: application/octet-stream\r\nContent-Length: ")
                        .append(length).append("\r\nConnection: close\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                if ("HEAD".equals(request[0])) {
                    return;
                }
                out.write(body, from, length / 2);
                out.flush();
                if (drops.getAndDecrement() > 0) {
                    return;
                }
                CountDownLatch latch = hold;
                if (latch != null) {
                    latch.await();
                }
                out.write(body, from + length / 2, length - length / 2);
                out.flush();
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        }
    }
}
