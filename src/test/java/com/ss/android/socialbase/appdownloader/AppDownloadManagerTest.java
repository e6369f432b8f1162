/*
 * Runs the app download layer end to end under Robolectric against a local HttpServer that serves
 * a fixed random body at /game.apk with byte-range support. setUp starts that server, starts the
 * downloader engine with an OkHttp service and points AppDownloadManager at an apk folder under
 * the app's files dir. Each test starts a download through startDownload, then polls with await,
 * which advances the main looper and hands the services the app starts to Robolectric controllers,
 * so notifications and service commands really run. The shared fields hold and down let a test
 * stall the server halfway through a body or make it answer 503, while requests and headers record
 * what each GET carried. The helpers read the posted notification back by applying its remote
 * view, so tests can check its texts and its progress bar.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.ss.android.socialbase.appdownloader.interfaces.ActivityDialogCallback;
import com.ss.android.socialbase.appdownloader.intents.PackageUriIntentProvider;
import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionDialog;
import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ks.jndnw.R;
import com.ss.android.socialbase.downloader.EngineTestHost;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadService;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The app download layer's jobs, as its callers make them, against a file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {
    /**
     * 256 * 1024 = 262144 bytes, so the server's halfway point is 131072.
     */
    private final byte[] body = new byte[256 * 1024];
    /**
     * Volatile because the server's pool threads read it; null means the body is sent without a
     * pause, so a test sets it before startDownload.
     */
    private volatile CountDownLatch hold;
    /**
     * While true, every request, HEAD included, gets a bodiless 503 and is not recorded.
     */
    private volatile boolean down;
    /**
     * The X-Channel value of each GET in arrival order, null where absent; synchronized because
     * server threads add while the test thread reads.
     */
    private final List<String> headers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The Range header of each GET, null for a request from byte 0; a resumed download shows up
     * here as an open-ended range.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private Application app;
    private File dir;
    /**
     * One controller per service class, so a later start intent reaches the same created service
     * through startCommand instead of building a new one.
     */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run, so failures repeat exactly.
        new Random(3).nextBytes(body);
        // Port 0 lets the system choose a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps a handler blocked on hold from stopping other requests, such as a
        // HEAD or the resumed range request, from being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the start offset is read: "bytes=131072-" gives from = 131072, and no Range
            // header gives 0.
            int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // Checked before anything is recorded, so refused requests never appear in requests or
            // headers.
            if (down) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            if (!head) {
                requests.add(range);
                headers.add(exchange.getRequestHeaders().getFirst("X-Channel"));
            }
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            // Only partial replies get Content-Range: from 131072 gives "bytes
            // 131072-262143/262144" with status 206 and length 131072.
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // A length of -1 tells HttpServer there is no body, which is what a HEAD reply needs.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                int half = body.length / 2;
                // From 0 this writes 131072 bytes and flushes them, so the client can report
                // progress before the wait; a resume past the halfway point skips this part.
                if (!head && from < half) {
                    // the first half, then (while hold is set) a wait before the rest
                    out.write(body, from, half - from);
                    out.flush();
                    // Read into a local once, so the handler waits on the latch that was set when
                    // it got here.
                    CountDownLatch latch = hold;
                    if (latch != null) {
                        latch.await(20, TimeUnit.SECONDS);
                    }
                }
                if (!head) {
                    // Math.max keeps the two writes from overlapping: from 0 sends 131072 to the
                    // end, while from 200000 sends 200000 to the end, so the total always equals
                    // the declared body.length - from.
                    out.write(body, Math.max(from, half), body.length - Math.max(from, half));
                }
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        EngineTestHost.newProcess();
        Downloader.init(new DownloaderBuilder(app).httpService(new OkHttpDownloadService()));
        dir = new File(app.getFilesDir(), "apk");
        // Registers block counts for the target dir, so free-space queries on that path report
        // 100000 total, free and available blocks.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        AppDownloadManager.getInstance().initDownloader(app, dir.getPath(), null, null, null);
        AppDownloadManager.getInstance().setDownloadDir("com.ks.jndnw.fileprovider");
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting on the latch, so its thread ends before the server
        // stops with no delay.
        if (hold != null) {
            hold.countDown();
        }
        server.stop(0);
    }

    @Test
    public void downloadShowsProgressThenCompletionAndItsTapInstalls() throws Exception {
        // The server stalls after the first half, so the notification can be caught mid-download.
        hold = new CountDownLatch(1);
        int id = AppDownloadManager.getInstance().startDownload(new DownloadTaskConfig(app, url())
                .title("Game").name("game.apk").setTargetDir(dir.getPath()).showNotification(true));
        assertTrue(await(() -> halfwayShown(id)));
        assertEquals(app.getString(R.string.tt_appdownloader_notification_downloading), text(id, R.id.tt_appdownloader_download_status));
        hold.countDown();
        String done = app.getString(R.string.tt_appdownloader_notification_download_complete_with_install);
        assertTrue(await(() -> done.equals(text(id, R.id.tt_appdownloader_download_success_status))));
        // Once the download completes, the progress bar is no longer visible.
        assertEquals(-1, progressShown(id));

        // Sending the content intent stands in for the user's tap; the install activity starts
        // asynchronously, so the test waits for it.
        notification(id).contentIntent.send();
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.ks.jndnw.fileprovider/" + "files/apk/game.apk", install.getData().toString());
    }

    @Test
    public void finishedDownloadsNotificationCanBeSwipedAway() throws Exception {
        int id = AppDownloadManager.getInstance().startDownload(new DownloadTaskConfig(app, url())
                .title("Game").name("game.apk").setTargetDir(dir.getPath()).showNotification(true));
        String done = app.getString(R.string.tt_appdownloader_notification_download_complete_with_install);
        assertTrue(await(() -> done.equals(text(id, R.id.tt_appdownloader_download_success_status))));
        // Without hold the download runs straight through; the finished notification must lack
        // FLAG_ONGOING_EVENT so the user can dismiss it.
        assertEquals(0, notification(id).flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void aPermissionAnswerReachesOnlyTheDownloadsWaitingForIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] answers = new int[2];
        // Two dialogs are shown and cancelled one after the other; the counts must come out {1,
        // 1}, so each answer ran exactly its own callback once.
        for (int i = 0; i < 2; i++) {
            final int request = i;
            NotificationPermissionDialog.showDialog(activity, new ActivityDialogCallback() {
                @Override
                public void onConfirm() {
                    answers[request]++;
                }

                @Override
                public void onCancel() {
                    answers[request]++;
                }
            });
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the work posted by the click before the next dialog is shown.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new int[]{1, 1}, answers);
    }

    @Test
    public void notificationButtonPausesAndResumes() throws Exception {
        // The stall keeps the download running, so the pause click lands mid-transfer.
        hold = new CountDownLatch(1);
        int id = AppDownloadManager.getInstance().startDownload(new DownloadTaskConfig(app, url())
                .title("Game").name("game.apk").setTargetDir(dir.getPath()).showNotification(true));
        assertTrue(await(() -> halfwayShown(id)));
        assertEquals(app.getString(R.string.tt_appdownloader_notification_download_pause), text(id, R.id.tt_appdownloader_action));

        // shown() applies a fresh copy of the remote view on every call, so the button is looked
        // up again for each click.
        shown(id).findViewById(R.id.tt_appdownloader_action).performClick();
        String paused = app.getString(R.string.tt_appdownloader_notification_pausing);
        assertTrue(await(() -> paused.equals(text(id, R.id.tt_appdownloader_download_status))));
        assertEquals(-2, Downloader.getInstance(app).getStatus(id));
        assertEquals(app.getString(R.string.tt_appdownloader_notification_download_resume), text(id, R.id.tt_appdownloader_action));

        // Releasing the stalled first connection before the resume click lets it end, so the
        // resume is served by a new range request.
        hold.countDown();
        shown(id).findViewById(R.id.tt_appdownloader_action).performClick();
        assertTrue(await(() -> Downloader.getInstance(app).getStatus(id) == -3));
        // The last GET must start at a non-zero offset, which shows the download resumed from its
        // partial file instead of starting over; the whole list is the failure message.
        assertTrue(requests.toString(), requests.get(requests.size() - 1).matches("bytes=[1-9][0-9]*-"));
        // The saved file matches the body byte for byte, so the two parts joined with no gap or
        // overlap.
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        String done = app.getString(R.string.tt_appdownloader_notification_download_complete_with_install);
        assertTrue(await(() -> done.equals(text(id, R.id.tt_appdownloader_download_success_status))));
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void receiverRestartsAFailedDownloadWhenTheNetworkComesBack() throws Exception {
        // Set before the start, and with retryCount(0) the first 503 moves the task to the failed
        // status without retrying.
        down = true;
        int id = AppDownloadManager.getInstance().startDownload(new DownloadTaskConfig(app, url())
                .title("Game").name("game.apk").setTargetDir(dir.getPath()).retryCount(0).showNotification(true));
        assertTrue(await(() -> Downloader.getInstance(app).getStatus(id) == -1));

        // the system broadcasts initDownloader registered the receiver for (their actions are hidden)
        down = false;
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = registered.getIntentFilter();
            if (registered.getBroadcastReceiver() instanceof DownloadReceiver && filter.countDataSchemes() == 0) {
                for (int i = 0; i < filter.countActions(); i++) {
                    app.sendBroadcast(new Intent(filter.getAction(i)));
                }
            }
        }
        assertTrue(await(() -> Downloader.getInstance(app).getStatus(id) == -3));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "game.apk").toPath()));
    }

    @Test
    public void installWithoutUnknownSourcesJumpsToTheGuideAndInstallsOnceAllowed() throws Exception {
        // the host's settings, under the keys the code asks for (its own decode methods answer them):
        // installs jump through UnknownSourceJumpHelper; one install-list entry of the guide's type,
        // with a prompt interval and the guide screen on
        JSONObject entry = new JSONObject().put(hidden(InstallHelper.class, 393, 397, 4366), hidden(InstallHelper.class, 455, 461, 4538))
                .put(hidden(InstallHelper.class, 200, 213, 2218), 1).put(hidden(InstallHelper.class, 283, 309, 6845), 1);
        JSONObject settings = new JSONObject().put(hidden(DownloadUtils.class, 1090, 1110, 345), 1)
                .put(hidden(InstallHelper.class, 536, 544, 3641), new JSONArray().put(entry));
        int id = AppDownloadManager.getInstance().startDownload(new DownloadTaskConfig(app, url())
                .title("Game").name("game.apk").setTargetDir(dir.getPath()).showNotification(true).setExtra(settings));
        String done = app.getString(R.string.tt_appdownloader_notification_download_complete_with_install);
        assertTrue(await(() -> done.equals(text(id, R.id.tt_appdownloader_download_success_status))));

        notification(id).contentIntent.send();
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent guide = shadowOf(app).getNextStartedActivity();
        // With these settings, the tap opens JumpUnknownSourceActivity instead of the installer.
        assertEquals(JumpUnknownSourceActivity.class.getName(), guide.getComponent().getClassName());

        // the guide's yes opens this app's install-sources settings screen
        Intent settingsScreen = new PackageUriIntentProvider(app).buildIntent();
        // Registers an activity for the settings intent, so package manager queries for it find a
        // match.
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settingsScreen, screen);
        ActivityController<JumpUnknownSourceActivity> guideScreen = Robolectric.buildActivity(JumpUnknownSourceActivity.class, guide).setup();
        // The guide's positive button; idling the looper runs the activity start it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settingsScreen.getData(), shadowOf(app).getNextStartedActivity().getData());

        // there the user allows installs, and the app comes back
        guideScreen.pause().stop();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.ks.jndnw.fileprovider/files/apk/game.apk", install.getData().toString());
    }

    @Test
    public void taskConfigReachesTheEnginesTask() throws Exception {
        // BigInteger drops leading zeros, so a digest starting with byte 0x0a prints 31 hex
        // digits, and the loop pads it back to 32.
        String md5 = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(body)).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        // only on Wi-Fi: the manifest's network-state permission is granted, as on a device, and Wi-Fi is up
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int id = AppDownloadManager.getInstance().startDownload(new DownloadTaskConfig(app, url())
                .title("Game").name("renamed.apk").setTargetDir(dir.getPath()).md5(md5).retryCount(4).onlyWifi(true)
                .extraHeaders(Collections.singletonList(new HttpHeader("X-Channel", "test"))));
        // Waited for rather than read at once, because the engine's task may not exist yet when
        // startDownload returns.
        assertTrue(await(() -> Downloader.getInstance(app).getDownloadInfo(id) != null));
        DownloadInfo info = Downloader.getInstance(app).getDownloadInfo(id);
        assertEquals(url(), info.getUrl());
        assertEquals("renamed.apk", info.getName());
        assertEquals(dir.getPath(), info.getSavePath());
        assertEquals(md5, info.getMd5());
        assertEquals(4, info.getRetryCount());
        assertTrue(info.isOnlyWifi());
        assertTrue(await(() -> Downloader.getInstance(app).getStatus(id) == -3));
        // The first recorded GET carried the extra header, so extraHeaders reach the wire.
        assertEquals("test", headers.get(0));
        // name() sets the saved file name regardless of the URL's last segment.
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "renamed.apk").toPath()));
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The download's notification as it shows, null without one. */
    private View shown(int id) {
        Notification n = notification(id);
        // apply inflates a new View each time, so a view from an earlier call never shows later
        // updates.
        return n == null || n.contentView == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    /** The progress bar's value in the download's notification, -1 when it shows none. */
    private int progressShown(int id) {
        View view = shown(id);
        ProgressBar bar = view == null ? null : view.findViewById(R.id.tt_appdownloader_download_progress);
        // A bar that exists but is hidden counts as -1, the same as a missing one.
        return bar == null || bar.getVisibility() != View.VISIBLE ? -1 : bar.getProgress();
    }

    /**
     * Whether the notification shows a progress of the download held halfway by the server: the
     * engine throttles its progress posts, so the last one before the hold may be skipped.
     */
    private boolean halfwayShown(int id) {
        int progress = progressShown(id);
        return progress > 0 && progress <= 50;
    }

    private String text(int id, int viewId) {
        View view = shown(id);
        return view == null ? null : String.valueOf(((TextView) view.findViewById(viewId)).getText());
    }

    /** Runs the main looper and the services the app starts until the condition holds (20 s at most). */
    private boolean await(BooleanSupplier condition) throws InterruptedException {
        // A 20000 ms deadline; the loop ends earlier as soon as the condition holds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the clock moves as it would: delayed posts (the notification service's) come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started;
            // Drains every start intent queued since the last pass, so a service started by
            // another service is started too.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                startService(started);
            }
            // Gives the engine's and the server's threads real time to make progress between
            // passes.
            Thread.sleep(10);
        }
        // Checked once more, so the result reflects the state at the deadline.
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            // The service class comes from the intent's component; an unknown name fails the test
            // with an AssertionError.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<?> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            // Every command is delivered with flags 0 and startId 1.
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A hidden text of the class, from its own decode method. */
    public static String hidden(Class<?> owner, int start, int end, int key) throws Exception {
        // Takes the first static method that returns String and takes three ints;
        // getDeclaredMethods has no fixed order, so this assumes the owner declares only one such
        // method.
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getReturnType() == String.class && Arrays.equals(method.getParameterTypes(), new Class<?>[]{int.class, int.class, int.class}) && Modifier.isStatic(method.getModifiers())) {
                // Needed because the method may be private.
                method.setAccessible(true);
                return (String) method.invoke(null, start, end, key);
            }
        }
        // Reached only when the owner declares no matching method.
        throw new NoSuchMethodException(owner + ".decode");
    }
}
