package com.ss.android.socialbase.downloader.impls;

import static com.ss.android.socialbase.downloader.EngineTestHost.await;
import static com.ss.android.socialbase.downloader.EngineTestHost.initEngine;
import static com.ss.android.socialbase.downloader.EngineTestHost.saveDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ss.android.socialbase.downloader.EngineTestHost.FileServer;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.constants.SdkConstants;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** RetryScheduler: a failed download of the retried mime type runs again when the network comes up. */
@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {
    private static final String MIME = "application/x-retried";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;
    private String mimeBefore;

    @After
    public void restore() {
        // The settings provider and mime type are global to the process, so both are put back for
        // the tests after this one.
        DownloadConfig.setSettingsProvider(null);
        SdkConstants.init(mimeBefore);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aFailedDownloadRestartsWhenTheNetworkComesUp() throws Exception {
        Context ctx = initEngine();
        // Saved after initEngine, so that restore() puts back the value the engine set.
        mimeBefore = DownloadConstants.MIME_TYPE;
        SdkConstants.init(MIME);
        // the global setting that has the scheduler listen to the network; it reads it when made
        DownloadConfig.setSettingsProvider(() -> {
            try {
                return new JSONObject().put("use_network_callback", 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The singleton is cleared so that getInstance() builds a new scheduler that reads the
        // setting installed above.
        Field instance = RetryScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RetryScheduler.getInstance();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The scheduler has registered its network callback.
        assertTrue(await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty()));

        server = new FileServer(32 * 1024);
        // Only the first request fails with 500; the retry after the network comes up gets the
        // file.
        server.failNext(1, 500);
        final List<String> events = new CopyOnWriteArrayList<>();
        // retry_schedule in the download's own setting lets the scheduler retry it; the mime type
        // must match the one passed to SdkConstants.init.
        int id = Downloader.with(ctx).url(server.url("n.bin")).name("n.bin").savePath(saveDir(tmp.getRoot()).getPath())
                .mimeType(MIME).downloadSetting(new JSONObject().put("retry_schedule", 1))
                .mainThreadListener(new AbsDownloadListener() {
                    @Override
                    public void onFailed(DownloadInfo info, BaseException e) {
                        events.add("failed " + e.getErrorCode());
                    }

                    @Override
                    public void onSuccessed(DownloadInfo info) {
                        events.add("success");
                    }
                }).download();
        assertTrue(events.toString(), await(() -> !events.isEmpty()));
        // the runner hands its failure to the scheduler after the listeners hear it, then ends
        assertTrue(await(() -> !DownloadConfig.getTaskManager().getTaskIds().contains(id)));
        // -1 is the failed status, so the download waits for a retry.
        assertEquals(-1, Downloader.getInstance(ctx).getStatus(id));

        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Each registered callback is told by hand that a network is available.
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // Runs the main-looper work posted up to 2 s ahead, such as a delayed restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.toString(), await(() -> events.contains("success")));
        assertTrue(await(() -> DownloadConfig.getTaskManager().getTaskIds().isEmpty()));
    }
}
