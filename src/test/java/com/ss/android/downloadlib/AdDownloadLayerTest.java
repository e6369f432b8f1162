package com.ss.android.downloadlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ks.jndnw.R;

import com.ss.android.download.api.config.DownloadConfig;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.impl.DefaultAppConfig;
import com.ss.android.download.api.model.AdEvent;
import com.ss.android.download.api.model.DeepLink;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.socialbase.appdownloader.AppDownloadManagerTest;
import com.ss.android.socialbase.downloader.EngineTestHost;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.cache.DownloadWaitTask;
import com.ss.android.downloadlib.addownload.compliance.AppDetailInfoActivity;
import com.ss.android.downloadlib.addownload.compliance.AppInfoDialog;
import com.ss.android.downloadlib.addownload.compliance.AppPrivacyPolicyActivity;
import com.ss.android.downloadlib.addownload.compliance.ComplianceInfoCache;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.guide.InstallGuideChecker;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppJumper;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ad download layer's jobs, through the calls its caller (the ad SDK core) makes, against a file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadLayerTest {
    /**
     * Callback names in arrival order; tests only check whether a name is present, so repeats do
     * not matter, and download clears the list to start fresh.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /** The engine's settings, as the host's provider answers them (the engine keeps the first provider it is given). */
    private static JSONObject settings;
    /**
     * Every DownloadAlertDialogInfo the layer asked the host to show; tests click through its
     * clickListener, since no real dialog is built.
     */
    private final List<DownloadAlertDialogInfo> dialogs = Collections.synchronizedList(new ArrayList<DownloadAlertDialogInfo>());
    private final List<AdEvent> events = Collections.synchronizedList(new ArrayList<AdEvent>());
    private EngineTestHost.FileServer server;
    private Application app;
    private DownloadExecutorFactory lib;

    @Before
    public void setUp() throws Exception {
        server = new EngineTestHost.FileServer(256 * 1024);
        settings = new JSONObject();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        // Registers 100000 total, free and available blocks for the downloads folder so downloads
        // have room; the cleaner test lowers free and available to 1.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 100000, 100000, 100000);
        // Called before getInstance here and again in tearDown, so each test builds the layer on a
        // freshly reset engine.
        EngineTestHost.newProcess();
        lib = DownloadExecutorFactory.getInstance(app);
        AdDownloadGlobals.setAppConfig(new DefaultAppConfig() {
            @Override
            public Dialog showDialog(DownloadAlertDialogInfo info) {
                dialogs.add(info);
                // Returning null builds no dialog; only the info is kept.
                return null;
            }
        });
        lib.getDownloadApi().setConfigProvider(new DownloadConfig() {
            @Override
            public void onEvent(AdEvent event) {
                events.add(event);
            }

            @Override
            public void onV3Event(AdEvent event) {
                events.add(event);
            }
        }).setFileProviderAuthority("com.ks.jndnw.fileprovider")
                .setDownloaderBuilder(new DownloaderBuilder(app).httpService(new OkHttpDownloadService()).downloadSetting(() -> settings)).init();
    }

    @After
    public void tearDown() throws Exception {
        // no download, activity count, engine part or pool of the layer runs on into the next class
        Downloader.getInstance(app).pauseAll();
        server.stop();
        EngineTestHost.newProcess();
    }

    @Test
    public void buttonDownloadsTheAdsAppWithProgressThenFinished() throws Exception {
        // Holding at 128 KiB, half the body, lets the test see active before any finished.
        server.holdAt(128 * 1024);
        AdDownloadModel model = model(7, "game.apk");
        lib.bindListener(app, 1, listener, model);
        click(model);
        assertTrue(seen.toString(), EngineTestHost.await(() -> seen.contains("active")));
        assertTrue(seen.toString(), !seen.contains("finished"));
        server.release();
        assertTrue(seen.toString(), EngineTestHost.await(() -> seen.contains("finished")));
        File file = new File(lib.getDownloadInfo(model.getDownloadUrl()).getTargetFilePath());
        // The finished file must match the served body byte for byte.
        assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void secondAndThirdClicksPauseAndResume() throws Exception {
        // 64 KiB is a quarter of the body, so the download is still running when the second click
        // pauses it.
        server.holdAt(64 * 1024);
        AdDownloadModel model = model(8, "paused.apk");
        lib.bindListener(app, 1, listener, model);
        click(model);
        // paused once the bytes before the hold are written
        assertTrue(EngineTestHost.await(() -> seen.contains("active") && lib.getDownloadInfo(model.getDownloadUrl()).getCurBytes() >= 64 * 1024));
        // A click on an active download pauses it, and the third click below resumes it.
        click(model);
        assertTrue(seen.toString(), EngineTestHost.await(() -> seen.contains("paused")));
        int id = lib.getDownloadInfo(model.getDownloadUrl()).getId();
        assertEquals(-2, Downloader.getInstance(app).getStatus(id));
        server.release();
        click(model);
        assertTrue(seen.toString(), EngineTestHost.await(() -> seen.contains("finished")));
        // The last request must resume from a nonzero offset: "bytes=65536-" matches, "bytes=0-"
        // does not.
        assertTrue(server.ranges.toString(), server.ranges.get(server.ranges.size() - 1).matches("bytes=[1-9][0-9]*-.*"));
    }

    @Test
    public void downloadDialogsPositiveButtonStartsTheDownload() throws Exception {
        AdDownloadModel model = model(9, "dialog.apk");
        // Opening the dialog only records one request, titled with the model's name; nothing
        // reaches the file server until the positive click.
        AdDownloadDialogManagerImpl.getInstance().openDownloadDialog(app, "card", false, model, null, null, listener, 1);
        assertEquals(1, dialogs.size());
        assertEquals("Game", dialogs.get(0).title);
        assertTrue(server.ranges.isEmpty());
        // This click passes a real AlertDialog, unlike the Wi-Fi test, which passes null.
        dialogs.get(0).clickListener.onPositiveClick(new AlertDialog.Builder(app).create());
        assertTrue(seen.toString(), EngineTestHost.await(() -> seen.contains("finished")));
    }

    @Test
    public void clickOnAnInstalledAppOpensItsDeepLinkElseItsLaunchIntent() throws Exception {
        ComponentName game = install("com.example.game");
        // The installed game also takes VIEW intents with the game scheme, which the deep link
        // further down relies on.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "game"));

        AdDownloadModel model = model(10, "installed.apk");
        lib.bindListener(app, 1, listener, model);
        // The package is installed and the model has no deep link, so the click opens its launcher
        // activity instead of downloading.
        click(model);
        assertTrue(EngineTestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());

        AdDownloadModel linked = new AdDownloadModel.Builder().setId(11).setIsAd(true).setDownloadUrl(server.url("linked.apk"))
                .setPackageName(game.getPackageName()).setDeepLink(new DeepLink("game://level/1", null)).build();
        lib.bindListener(app, 1, listener, linked);
        click(linked);
        assertTrue(EngineTestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals("game://level/1", shadowOf(app).getNextStartedActivity().getDataString());
        // Nothing is recorded in server.ranges across both clicks, so neither click fetched the
        // file.
        assertTrue(server.ranges.isEmpty());
    }

    @Test
    public void clickInMarketModeOnAnAppNotInstalledOpensItsMarketPage() throws Exception {
        String scheme = AppDownloadManagerTest.hidden(AppJumper.class, 0, 6, 4863);
        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        // The market activity answers VIEW intents with the scheme that
        // AppDownloadManagerTest.hidden gives for AppJumper, and nothing installs com.example.game
        // in this test.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, scheme));
        AdDownloadModel model = model(12, "market.apk");
        lib.bindListener(app, 1, listener, model);
        // With controller download mode 2, the start sends the click to the market page instead of
        // to the file server.
        lib.startDownload(model.getDownloadUrl(), model.getId(), 2, new AdDownloadEventConfig.Builder().build(),
                new AdDownloadController.Builder().setDownloadMode(2).build());
        assertTrue(EngineTestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(scheme, opened.getScheme());
        // The page's data ends with the model's package name as its last parameter value.
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("=com.example.game"));
        assertTrue(server.ranges.isEmpty());
    }

    @Test
    public void clickEventReachesTheHostsOnEventWithItsExtras() throws Exception {
        AdDownloadModel model = model(13, "event.apk");
        lib.bindListener(app, 1, listener, model);
        // clickEvents turns on the click event with the tag "button", which clicks() filters on.
        lib.startDownload(model.getDownloadUrl(), model.getId(), 2, clickEvents(), new AdDownloadController.Builder().build());
        AdEvent click = clicks().get(0);
        assertEquals(13, click.getAdId());
        assertEquals(model.getLogExtra(), click.getLogExtra());
        assertEquals(2, click.getExtJson().getInt(AppDownloadManagerTest.hidden(AdEventReporter.class, 184, 203, 7024)));
    }

    @Test
    public void clickSeenTwiceIsCountedOnce() throws Exception {
        settings.put(AppDownloadManagerTest.hidden(com.ss.android.downloadlib.event.DownloadSettings.class, 102, 120, 4912), 1);
        server.holdAt(64 * 1024);
        AdDownloadModel model = new AdDownloadModel.Builder().setId(14).setIsAd(true).setDownloadUrl(server.url("twice.apk"))
                .setLogExtra(new JSONObject().put(AppDownloadManagerTest.hidden(com.ss.android.downloadlib.event.DownloadSettings.class, 120, 126, 8795), "r1").toString())
                .setPackageName("com.example.game").build();
        lib.bindListener(app, 1, listener, model);
        lib.startDownload(model.getDownloadUrl(), model.getId(), 2, clickEvents(), new AdDownloadController.Builder().build());
        // Waiting until the server holds keeps the second start from arriving before the download
        // is active.
        assertTrue(EngineTestHost.await(() -> server.isHeld()));
        lib.startDownload(model.getDownloadUrl(), model.getId(), 2, clickEvents(), new AdDownloadController.Builder().build());
        assertTrue(EngineTestHost.await(() -> seen.contains("paused")));
        server.release();
        lib.startDownload(model.getDownloadUrl(), model.getId(), 2, clickEvents(), new AdDownloadController.Builder().build());
        assertTrue(EngineTestHost.await(() -> seen.contains("finished")));
        // Three starts on one model, the first one, the pause while held and the resume, must
        // yield a single click event.
        assertEquals(1, clicks().size());
    }

    private static AdDownloadEventConfig clickEvents() {
        return new AdDownloadEventConfig.Builder().setClickButtonTag("button").setIsEnableClickEvent(true).build();
    }

    @Test
    public void cleanerRemovesFinishedFilesPastTheirAgeWhenADownloadLacksSpace() throws Exception {
        File old = download(model(15, "old.apk"));
        File recent = download(model(16, "recent.apk"));
        // 8 × 24 × 3600 × 1000 = 691200000 ms, eight days back; the L keeps the product a long.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
        settings.put(AppDownloadManagerTest.hidden(DownloadWaitTask.class, 0, 28, 1172), 1);
        // With one free and one available block the next download lacks space, which is what runs
        // the cleaner.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 100000, 1, 1);
        AdDownloadModel model = model(17, "big.apk");
        lib.bindListener(app, 1, listener, model);
        click(model);
        assertTrue(EngineTestHost.await(() -> !old.exists()));
        // The other finished file keeps its fresh timestamp and must survive.
        assertTrue(recent.exists());
    }

    @Test
    public void installBroadcastOfTheAdsAppIsReportedAndShownAsInstalled() throws Exception {
        // a package of its own: the tracker finds the ad by its package
        download(new AdDownloadModel.Builder().setId(18).setIsAd(true).setDownloadUrl(server.url("install.apk"))
                .setPackageName("com.example.installed").setMimeType("application/vnd.android.package-archive").build());
        // Events are counted before the broadcast, so the await below only accepts a newer event.
        int before = events.size();
        // the guide's check says no guide (its switch is off), so the ad's app is opened, the fallback being on
        settings.put(AppDownloadManagerTest.hidden(InstallGuideChecker.class, 72, 98, 7031), 1);
        ComponentName installed = install("com.example.installed");
        // The package:com.example.installed data matches the tracked ad by its package.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")));
        assertTrue(seen.toString(), EngineTestHost.await(() -> seen.contains("installed")));
        assertTrue(EngineTestHost.await(() -> events.size() > before && events.get(events.size() - 1).getAdId() == 18));
        // Each poll takes the next started activity off the queue, so earlier starts are passed
        // over until the launcher one appears.
        assertTrue(EngineTestHost.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && installed.equals(started.getComponent());
        }));
    }

    /** Installs the package with a launcher activity, as the system would. */
    private ComponentName install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.addActivityIfNotPresent(main);
        // A MAIN and LAUNCHER filter with no scheme makes this activity the package's launch
        // target.
        packages.addIntentFilterForActivity(main, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
        return main;
    }

    @Test
    public void cachedComplianceInfoShowsTheAppInfoDialogWithItsDetailAndPrivacyPages() throws Exception {
        ComplianceAppInfo info = new ComplianceAppInfo();
        info.id = 19;
        info.appName = "Game";
        info.versionName = "1.2";
        info.developerName = "Maker";
        info.privacyPolicyUrl = server.url("privacy.html");
        info.permissions.add(Pair.create("Camera", "Takes photos"));
        ComplianceInfoCache.getInstance().cacheInfo(info);
        TTDelegateActivity.startComplianceDialog(19);
        // Building TTDelegateActivity from the intent that startComplianceDialog queued is what
        // shows the dialog.
        Activity host = Robolectric.buildActivity(TTDelegateActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // each line shows its value alone after its label; the labels and the fallback text are the dialog's own
        String versionLabel = AppDownloadManagerTest.hidden(AppInfoDialog.class, 2, 6, 1383);
        String developerLabel = AppDownloadManagerTest.hidden(AppInfoDialog.class, 8, 12, 1880);
        assertEquals("Game", text(dialog.findViewById(R.id.tv_app_name)));
        assertEquals(versionLabel + "1.2", text(dialog.findViewById(R.id.tv_app_version)));
        assertEquals(developerLabel + "Maker", text(dialog.findViewById(R.id.tv_app_developer)));

        dialog.findViewById(R.id.tv_app_detail).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(AppDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(AppDetailInfoActivity.class, detail).setup().visible().get();
        RecyclerView list = details.findViewById(R.id.permission_list);
        list.measure(0, 0);
        // The list is measured and laid out at 320 × 470 before counting; one row is expected for
        // the single permission pair.
        list.layout(0, 0, 320, 470);
        assertEquals(1, list.getAdapter().getItemCount());

        dialog.findViewById(R.id.tv_app_privacy).performClick();
        Intent privacy = shadowOf(host).getNextStartedActivity();
        assertEquals(AppPrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(AppPrivacyPolicyActivity.class, privacy).setup().get();
        WebView web = policy.findViewById(R.id.privacy_webview);
        // The policy page must load exactly the privacy URL from the cached info.
        assertEquals(info.privacyPolicyUrl, shadowOf(web).getLastLoadedUrl());

        // an info without a developer shows the fallback text in its place
        ComplianceAppInfo noDeveloper = new ComplianceAppInfo();
        noDeveloper.id = 21;
        noDeveloper.appName = "Game";
        ComplianceInfoCache.getInstance().cacheInfo(noDeveloper);
        TTDelegateActivity.startComplianceDialog(21);
        Robolectric.buildActivity(TTDelegateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(developerLabel + AppDownloadManagerTest.hidden(AppInfoDialog.class, 12, 21, 9101),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_app_developer)));
    }

    private static String text(View view) {
        // String.valueOf turns the CharSequence into a String, and gives "null" when there is no
        // text.
        return String.valueOf(((TextView) view).getText());
    }

    /** Downloads the file through the button and answers it once finished. */
    private File download(AdDownloadModel model) throws Exception {
        // Cleared first so that a finished from an earlier download cannot end this wait.
        seen.clear();
        lib.bindListener(app, 1, listener, model);
        click(model);
        assertTrue(EngineTestHost.await(() -> seen.contains("finished")));
        return new File(lib.getDownloadInfo(model.getDownloadUrl()).getTargetFilePath());
    }

    /** The click events: the button's tag and the reporter's own click label. */
    private List<AdEvent> clicks() throws Exception {
        String label = AppDownloadManagerTest.hidden(AdEventReporter.class, 179, 184, 4812);
        List<AdEvent> clicks = new ArrayList<>();
        // Iterates a copy, since events is a synchronized list that other threads may still append
        // to.
        for (AdEvent event : new ArrayList<>(events)) {
            if ("button".equals(event.getTag()) && label.equals(event.getLabel())) {
                clicks.add(event);
            }
        }
        return clicks;
    }

    private static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // Launcher filters pass null and get no data scheme.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    @Test
    public void pauseOnMobileDataWaitsForWifiWhenTheHostAgrees() throws Exception {
        settings.put(AppDownloadManagerTest.hidden(AdInfoUtils.class, 97, 118, 5983), 1);
        network(ConnectivityManager.TYPE_MOBILE);
        server.holdAt(64 * 1024);
        AdDownloadModel model = model(20, "wifi.apk");
        lib.bindListener(app, 1, listener, model);
        click(model);
        assertTrue(EngineTestHost.await(() -> server.isHeld() && seen.contains("active")));
        // Clicking again on mobile data while held starts TTDelegateActivity rather than pausing
        // at once; building it leads to the dialog answered below.
        click(model);
        assertTrue(EngineTestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Robolectric.buildActivity(TTDelegateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // A positive answer to the last dialog, given a null dialog, pauses the download and
        // reserves it for Wi-Fi.
        dialogs.get(dialogs.size() - 1).clickListener.onPositiveClick(null);
        // Fetched once; its id is reused for the status check at the end.
        DownloadInfo info = lib.getDownloadInfo(model.getDownloadUrl());
        assertTrue(EngineTestHost.await(() -> seen.contains("paused")));
        assertTrue(info.isPauseReserveOnWifi());

        // back on Wi-Fi: the system's broadcasts that the engine's receivers registered for (their actions are hidden)
        server.release();
        network(ConnectivityManager.TYPE_WIFI);
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = registered.getIntentFilter();
            // Only DownloadReceiver filters with no data scheme are fired, one plain broadcast per
            // action, which leaves out the package broadcasts.
            if (registered.getBroadcastReceiver().getClass().getSimpleName().equals("DownloadReceiver") && filter.countDataSchemes() == 0) {
                for (int i = 0; i < filter.countActions(); i++) {
                    app.sendBroadcast(new Intent(filter.getAction(i)));
                }
            }
        }
        // Back on Wi-Fi, the reserved download must move on to status -3.
        assertTrue(EngineTestHost.await(() -> Downloader.getInstance(app).getStatus(info.getId()) == -3));
    }

    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type with subtype 0 becomes the active
        // network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The ad's download button, as the caller binds it: action 2 starts, pauses or resumes by status. */
    private void click(AdDownloadModel model) {
        lib.startDownload(model.getDownloadUrl(), model.getId(), 2, new AdDownloadEventConfig.Builder().build(),
                new AdDownloadController.Builder().build());
    }

    private AdDownloadModel model(long id, String name) {
        // The name Game is what the dialog title checks expect, and com.example.game is the
        // package the market and launcher checks use.
        return new AdDownloadModel.Builder().setId(id).setIsAd(true).setLogExtra("{}").setDownloadUrl(server.url(name))
                .setName("Game").setPackageName("com.example.game").setMimeType("application/vnd.android.package-archive").build();
    }

    /**
     * Shared by every test; each callback appends one fixed name to seen and does nothing else.
     */
    private final DownloadStatusChangeListener listener = new DownloadStatusChangeListener() {
            @Override
            public void onIdle() {
                seen.add("idle");
            }

            @Override
            public void onDownloadStart(DownloadModel model, DownloadController controller) {
                seen.add("start");
            }

            @Override
            public void onDownloadActive(DownloadShortInfo info, int percent) {
                seen.add("active");
            }

            @Override
            public void onDownloadPaused(DownloadShortInfo info, int percent) {
                seen.add("paused");
            }

            @Override
            public void onDownloadFailed(DownloadShortInfo info) {
                seen.add("failed");
            }

            @Override
            public void onDownloadFinished(DownloadShortInfo info) {
                seen.add("finished");
            }

            @Override
            public void onInstalled(DownloadShortInfo info) {
                seen.add("installed");
            }
        };
}
