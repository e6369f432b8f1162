/*
 * Runs whole downloads through the engine against two local FileServer instances that serve the
 * same SIZE-byte body, one as the url and one as the backup url. Listener callbacks append to the
 * shared events list, which the tests poll with await. Each server's ranges list records the Range
 * headers it received, which shows which host served which part and from what offset. Each test
 * creates both servers, and stopServers stops them after it.
 */
package com.ss.android.socialbase.downloader.worker;

import static com.ss.android.socialbase.downloader.EngineTestHost.await;
import static com.ss.android.socialbase.downloader.EngineTestHost.initEngine;
import static com.ss.android.socialbase.downloader.EngineTestHost.saveDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.android.socialbase.downloader.EngineTestHost.FileServer;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The segmented mode (a task whose settings hold segment_config): ChunkCoordinator downloads one
 * file over several connections, one host per url (the url and its backup url, two local servers
 * of the same file), hands a slow host's range to the fast one, and saves the ranges so that a
 * restart goes on from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentedDownloadTest {
    /**
     * 10 × 1,048,576 = 10,485,760 bytes; with segment_min_init_mb 5 this is two segments of
     * 5,242,880 bytes.
     */
    private static final int SIZE = 10 * 1024 * 1024;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer main;
    private FileServer backup;
    /**
     * Written from listener callbacks while the test thread polls it; a copy-on-write list lets
     * those reads run alongside writes without ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void stopServers() {
        main.stop();
        backup.stop();
    }

    private int download(Context ctx, JSONObject segmentConfig) throws Exception {
        return download(ctx, segmentConfig, false);
    }

    /**
     * Returns the id the engine assigns; the restart test uses it to pause, query and resume the
     * task. The backup url points at the second server, which gives the engine a second host.
     */
    private int download(Context ctx, JSONObject segmentConfig, boolean onlyWifi) throws Exception {
        return Downloader.with(ctx).url(main.url("s.bin")).onlyWifi(onlyWifi).backUpUrls(Collections.singletonList(backup.url("s.bin")))
                .name("s.bin").savePath(saveDir(tmp.getRoot()).getPath())
                .downloadSetting(new JSONObject().put("segment_config", segmentConfig))
                .mainThreadListener(new AbsDownloadListener() {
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
                        // Code and message go into one entry so a failure shows up readably in
                        // assertion messages that print events.
                        events.add("failed " + e.getErrorCode() + " " + e.getErrorMessage());
                    }
                }).download();
    }

    private void assertDownloaded() throws Exception {
        // Both servers serve the same body, so a byte-for-byte match shows that ranges from either
        // host were written at the right offsets.
        assertArrayEquals(main.body, Files.readAllBytes(new File(saveDir(tmp.getRoot()), "s.bin").toPath()));
    }

    @Test
    public void aFileDownloadsOverOneConnectionPerUrl() throws Exception {
        Context ctx = initEngine();
        main = new FileServer(SIZE);
        backup = new FileServer(SIZE);
        // initial segments of at least 5 MiB: two for the file, one worker per url
        download(ctx, new JSONObject().put("segment_min_init_mb", 5));

        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertDownloaded();
        // Each host must have received at least one range request, so each url got a connection.
        assertFalse(main.ranges.isEmpty());
        assertFalse(backup.ranges.isEmpty());
    }

    @Test
    public void aSlowRangeIsSplitAndTakenOverByTheFastConnection() throws Exception {
        Context ctx = initEngine();
        main = new FileServer(SIZE);
        backup = new FileServer(SIZE);
        backup.holdAt(0); // the backup host trickles 10 KiB/s: its 5 MiB alone would take minutes
        download(ctx, new JSONObject().put("segment_min_init_mb", 5));

        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertDownloaded();
        // The slow backup did get its request; success even so means the rest of its range came
        // from elsewhere.
        assertFalse(backup.ranges.isEmpty());
    }

    @Test
    public void aRestartContinuesFromTheSavedRanges() throws Exception {
        Context ctx = initEngine();
        main = new FileServer(SIZE);
        backup = new FileServer(SIZE);
        // Offsets are taken from the file's start: main slows after SIZE/10 = 1,048,576 bytes, and
        // backup slows after SIZE/2 + SIZE/10 = 6,291,456, which is 1 MiB into its own segment.
        main.holdAt(SIZE / 10);
        backup.holdAt(SIZE / 2 + SIZE / 10);
        int id = download(ctx, new JSONObject().put("segment_min_init_mb", 5));
        Downloader downloader = Downloader.getInstance(ctx);
        assertTrue(await(() -> main.isHeld() && backup.isHeld()));
        // SIZE/5 = 2,097,152 is the first MiB of both segments, so both connections have written
        // their part before the pause.
        assertTrue(await(() -> downloader.getDownloadInfo(id).getCurBytes() >= SIZE / 5));

        downloader.pause(id);
        assertTrue(events.toString(), await(() -> events.contains("pause")));
        // The pause leaves chunk records in the binder source; resume reads them instead of
        // starting over.
        assertFalse(DownloadConfig.getBinderSource().getChunkInfos(id).isEmpty());
        // Request counts are taken before release so that only requests made after resume are
        // checked.
        int mainBefore = main.ranges.size();
        int backupBefore = backup.ranges.size();
        main.release();
        backup.release();
        downloader.resume(id);
        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertDownloaded();
        List<String> resumed = new ArrayList<>(main.ranges.subList(mainBefore, main.ranges.size()));
        resumed.addAll(backup.ranges.subList(backupBefore, backup.ranges.size()));
        assertFalse(resumed.isEmpty());
        // Every range requested after resume starts past byte 0, so the first segment did not
        // restart from the beginning of the file.
        assertTrue(resumed.toString(), resumed.stream().allMatch(r -> start(r) > 0));
    }

    @Test
    public void aWifiOnlyDownloadCompletesOnWifi() throws Exception {
        Context ctx = initEngine();
        // Grants ACCESS_NETWORK_STATE and gives the shadow ConnectivityManager a connected
        // TYPE_WIFI network, so the onlyWifi task sees Wi-Fi when the engine checks the network.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(DownloadUtils.getConnectivityManager(ctx)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main = new FileServer(SIZE);
        backup = new FileServer(SIZE);
        download(ctx, new JSONObject().put("segment_min_init_mb", 5), true);

        // Waits for the first event of any kind and then requires it to be exactly success, so a
        // pause or failure from the Wi-Fi rule fails the test.
        assertTrue(await(() -> !events.isEmpty()));
        assertEquals("[success]", events.toString());
        assertDownloaded();
    }

    /**
     * Reads the start offset from a header such as "bytes=5242880-", giving 5242880; it expects
     * the bytes= prefix and a dash.
     */
    private static long start(String range) {
        return Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
    }
}
