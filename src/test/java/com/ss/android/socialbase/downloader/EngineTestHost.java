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

import android.support.v4.content.FileProvider;

import com.ss.android.downloadlib.DownloadExecutorFactory;
import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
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
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The engine's, the app download layer's and the ad download layer's tests share one JVM, and their registry, store,
 * executors and managers are process singletons: newProcess() gives each test the state of a new
 * process, and each test inits the engine the way its callers do, under a save folder of its own.
 * Also a file server on 127.0.0.1 and the waits the tests need.
 */
public final class EngineTestHost {
    private static ServiceController<DownloadNotificationService> notifications;
    private static Application notificationsApp;

    private EngineTestHost() {
    }

    /** A new process: no registry, store, task manager, executors or database yet, the network not measured. */
    @SuppressWarnings("unchecked")
    public static void newProcess() throws Exception {
        // the old process's threads end first, so none of them reads or writes the new state
        endPools(DownloadConfig.class, null, "cpuExecutor", "ioExecutor", "mixDefaultExecutor", "mixFrequentExecutor",
                "mixApkExecutor", "dbExecutor", "chunkExecutor", "okHttpDispatcherExecutor");
        endPools(DownloadThreadManager.class, DownloadThreadManager.getInstance(), "asyncPool", "downloadPool", "scheduledPool");
        for (String name : new String[]{"appContext", "binderSource", "taskManager", "entry", "entryService",
                "defaultService", "downloadReceiver", "downloadHttpService", "okHttpClient"}) {
            set(DownloadConfig.class, null, name, null);
        }
        for (String name : new String[]{"initialized", "multiProcess", "receiverRegistered", "httpServiceSet"}) {
            set(DownloadConfig.class, null, name, false);
        }
        set(DownloadEngineFactory.class, null, "localProcessor", null);
        set(DownloadEngineFactory.class, null, "independentProcessor", null);
        set(ForegroundMonitor.class, ForegroundMonitor.getInstance(), "app", null);
        set(ForegroundMonitor.class, ForegroundMonitor.getInstance(), "currentActivityId", 0);
        set(ForegroundMonitor.class, ForegroundMonitor.getInstance(), "foregroundState", -1);
        set(NetworkQualityMonitor.class, NetworkQualityMonitor.getInstance(), "isSwitching", false);
        Field quality = NetworkQualityMonitor.class.getDeclaredField("currentQuality");
        quality.setAccessible(true);
        ((AtomicReference<NetworkQuality>) quality.get(NetworkQualityMonitor.getInstance())).set(NetworkQuality.UNKNOWN);
        set(DownloadNotificationManager.class, null, "instance", null);
        set(AppDownloadManager.class, null, "INSTANCE", null);
        set(AppDownloadManager.class, null, "initialized", false);
        set(AppDownloadManager.class, null, "receiverRegistered", false);
        set(DownloadExecutorFactory.class, null, "sInstance", null);
        set(FileProvider.class, null, "sCache", new HashMap<>());
        notifications = null;
        forgetDatabase();
    }

    /** The database as a new process opens it again. */
    public static void forgetDatabase() throws Exception {
        set(DownloadDatabase.class, null, "database", null);
        set(DownloadDbHelper.class, null, "instance", null);
    }

    /** Shuts the owner's pools down, forgets them and waits for their threads to end. */
    private static void endPools(Class<?> type, Object owner, String... names) throws Exception {
        List<ExecutorService> pools = new ArrayList<>();
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            ExecutorService pool = (ExecutorService) field.get(owner);
            if (pool != null) {
                pool.shutdownNow();
                pools.add(pool);
            }
            field.set(owner, null);
        }
        for (ExecutorService pool : pools) {
            pool.awaitTermination(10, TimeUnit.SECONDS);
        }
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** In a new process, Downloader.init with the OkHttp service, as the engine's callers make it; answers the engine's context. */
    public static Context initEngine() throws Exception {
        newProcess();
        Downloader.init(new DownloaderBuilder(RuntimeEnvironment.getApplication()).httpService(new OkHttpDownloadService()));
        return DownloadConfig.getAppContext();
    }

    /** A save folder with free space on Robolectric's StatFs. */
    public static File saveDir(File root) {
        File dir = new File(root, "dl");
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
     * take the Stub's Proxy and each call crosses a Parcel to the target's onTransact, which runs
     * on a binder thread, as in the other process.
     */
    public static class RemoteBinder extends Binder {
        private static final ExecutorService BINDER_THREADS = Executors.newCachedThreadPool();
        private final IBinder target;

        public RemoteBinder(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                return BINDER_THREADS.submit(() -> target.transact(code, data, reply, flags)).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new RemoteException(String.valueOf(e.getCause()));
            }
        }
    }

    /**
     * A file on 127.0.0.1 with Range support (HEAD and GET). It records each GET's Range header,
     * can fail the next requests with a status, can slow a GET down from a byte offset on until
     * released, and can stop a GET halfway through its range: while drops are left it closes the
     * connection there, else it waits there for holdHalfway (if set).
     */
    public static class FileServer {
        public final byte[] body;
        public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        public final AtomicInteger drops = new AtomicInteger();
        public volatile CountDownLatch holdHalfway;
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
            CountDownLatch halfway = holdHalfway;
            if (drops.get() > 0 || halfway != null) {
                out.write(body, from, (end - from) / 2);
                out.flush();
                from += (end - from) / 2;
                if (drops.getAndDecrement() > 0) {
                    throw new IOException("dropped");
                }
                if (halfway != null) {
                    halfway.await();
                }
            }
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
            if (holdHalfway != null) {
                holdHalfway.countDown();
            }
            release();
            server.stop(0);
        }
    }
}
