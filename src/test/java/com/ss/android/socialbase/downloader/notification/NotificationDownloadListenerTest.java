package com.ss.android.socialbase.downloader.notification;

import static com.ss.android.socialbase.downloader.EngineTestHost.await;
import static com.ss.android.socialbase.downloader.EngineTestHost.initEngine;
import static com.ss.android.socialbase.downloader.EngineTestHost.notificationService;
import static com.ss.android.socialbase.downloader.EngineTestHost.saveDir;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.socialbase.downloader.EngineTestHost.FileServer;
import com.ss.android.socialbase.downloader.depend.NotificationDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A NotificationDownloadListener's notification, drawn by the caller's DownloadNotifyTask, is
 * posted through DownloadNotificationService while the download runs and when it has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDownloadListenerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;
    /**
     * Volatile so a read on another thread sees the id that download() returned.
     */
    private volatile int id;

    /** The caller's drawing of a download's notification: its status and bytes as the text. */
    private class StatusNotification extends DownloadNotifyTask {
        private final Context context;

        StatusNotification(Context context) {
            // Posts under the download id, so shownText finds it by the same id.
            super(id, "n");
            this.context = context;
        }

        @Override
        public void onError(BaseException baseException, boolean isSilent) {
            postNotification(new Notification.Builder(context, "downloads")
                    .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(getTitle())
                    .setContentText(getStatus() + " " + getDownloadedBytes() + "/" + getTotalBytes()).build());
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private String shownText() {
        NotificationManager manager = (NotificationManager) notificationService().get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(id);
        // Gives "" before anything is posted, so await keeps polling and the failure message stays
        // readable.
        return shown == null ? "" : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void postsAProgressNotificationAndAFinishedOne() throws Exception {
        final Context ctx = initEngine();
        server = new FileServer(128 * 1024);
        // The server stops at 32 KiB, keeping the download running until release.
        server.holdAt(32 * 1024);
        id = Downloader.with(ctx).url(server.url("n.bin")).name("n.bin").savePath(saveDir(tmp.getRoot()).getPath())
                .showNotification(true).notificationListener(new NotificationDownloadListener() {
                    @Override
                    protected DownloadNotifyTask createNotification() {
                        return new StatusNotification(ctx);
                    }
                }).download();

        // The message is the last text shown. While held, the status shown is 4.
        assertTrue(shownText(), await(() -> shownText().startsWith("4 ")));
        server.release();
        // 128 * 1024 = 131072 bytes, all of them read.
        assertTrue(shownText(), await(() -> shownText().equals("-3 131072/131072")));
    }
}
