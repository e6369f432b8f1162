package com.ss.android.socialbase.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadService;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Engine tests' shared setup. The engine's registry is set once per JVM (the first test's
 * Application stays its context), so each test inits it the way its callers do and works under a
 * save folder and url of its own.
 */
public final class EngineTestHost {
    private static ServiceController<DownloadNotificationService> notifications;
    private static Application notificationsApp;

    private EngineTestHost() {
    }

    /** Downloader.init with the OkHttp service, as the engine's callers make it; answers the engine's context. */
    public static Context initEngine() {
        Downloader.init(new DownloaderBuilder(RuntimeEnvironment.getApplication()).httpService(new OkHttpDownloadService()));
        return DownloadConfig.getAppContext();
    }

    /** A save folder with free space on Robolectric's StatFs. */
    public static File saveDir(File root) {
        File dir = new File(root, "dl");
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        return dir;
    }

    /**
     * Plays the host for the services the engine asked for: DownloadService is created and
     * started; the notification intents go to one DownloadNotificationService of the test.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (DownloadService.class.getName().equals(name)) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            } else if (DownloadNotificationService.class.getName().equals(name)) {
                notificationService().withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** The test's DownloadNotificationService (made on first use in each test's Application). */
    public static ServiceController<DownloadNotificationService> notificationService() {
        if (notifications == null || notificationsApp != RuntimeEnvironment.getApplication()) {
            notifications = Robolectric.buildService(DownloadNotificationService.class).create();
            notificationsApp = RuntimeEnvironment.getApplication();
        }
        return notifications;
    }

    /**
     * Runs the main looper, 20 ms of the clock at a time (the services' delayed posts need it),
     * and starts asked-for services until the condition holds or 20 s pass.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A binder reached as from another process: queryLocalInterface answers nothing, so callers
     * take the Stub's Proxy and each call crosses a Parcel to the target's onTransact.
     */
    public static class RemoteBinder extends Binder {
        private final IBinder target;

        public RemoteBinder(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }

    /**
     * A file on 127.0.0.1 with Range support (HEAD and GET). It records each GET's Range header,
     * can fail the next requests with a status, and can slow a GET down from a byte offset on
     * until released.
     */
    public static class FileServer {
        public final byte[] body;
        public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        private final HttpServer server;
        private volatile int failures;
        private volatile int failStatus;
        private volatile long holdAt = -1;
        private volatile CountDownLatch held = new CountDownLatch(1);
        private volatile CountDownLatch release = new CountDownLatch(1);

        public FileServer(int size) throws IOException {
            body = new byte[size];
            new Random(size).nextBytes(body);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try {
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    boolean head = "HEAD".equals(exchange.getRequestMethod());
                    if (!head) {
                        ranges.add(range == null ? "" : range);
                    }
                    if (failures > 0) {
                        failures--;
                        exchange.sendResponseHeaders(failStatus, -1);
                        return;
                    }
                    long from = 0;
                    long to = body.length - 1;
                    if (range != null && range.startsWith("bytes=")) {
                        String[] parts = range.substring(6).split("-", -1);
                        from = Long.parseLong(parts[0]);
                        if (!parts[1].isEmpty()) {
                            to = Math.min(to, Long.parseLong(parts[1]));
                        }
                    }
                    exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                    exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
                    if (range != null) {
                        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                    }
                    exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : to - from + 1);
                    if (!head) {
                        write(exchange.getResponseBody(), (int) from, (int) to + 1);
                    }
                } catch (IOException | InterruptedException ignored) {
                    // the client went away (a pause or cancel)
                } finally {
                    exchange.close();
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        private void write(OutputStream out, int from, int end) throws IOException, InterruptedException {
            long hold = holdAt;
            if (hold >= 0 && hold < end) {
                if (hold > from) {
                    out.write(body, from, (int) hold - from);
                    out.flush();
                    from = (int) hold;
                }
                held.countDown();
                // past the hold a KiB trickles every 100 ms, so a stopped reader sees the stop soon
                while (!release.await(100, TimeUnit.MILLISECONDS) && from < end) {
                    out.write(body, from, Math.min(1024, end - from));
                    out.flush();
                    from += Math.min(1024, end - from);
                }
            }
            out.write(body, from, end - from);
            out.close();
        }

        public String url(String name) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        }

        /** The next GETs send the file up to offset at once (0: none), then a trickle until release(). */
        public void holdAt(long offset) {
            held = new CountDownLatch(1);
            release = new CountDownLatch(1);
            holdAt = offset;
        }

        /** True once a GET reached the hold offset. */
        public boolean isHeld() {
            return held.getCount() == 0;
        }

        public void release() {
            holdAt = -1;
            release.countDown();
        }

        public void failNext(int count, int status) {
            failStatus = status;
            failures = count;
        }

        public void stop() {
            release();
            server.stop(0);
        }
    }
}
