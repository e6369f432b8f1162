package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.impls.SegmentOffsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /** The fluent chain fills the task's DownloadInfo; listeners stay apart per event type. */
    @Test
    public void fluentTaskCarriesItsOptionsAndListenersPerEventType() {
        IDownloadListener main = new AbsDownloadListener() { };
        IDownloadListener notification = new AbsDownloadListener() { };
        DownloadTask task = new DownloadTask().url("http://127.0.0.1/game.apk").name("game.apk").savePath("/sdcard/dl")
                .backUpUrls(Collections.singletonList("http://127.0.0.1/b.apk")).retryCount(3).backUpUrlRetryCount(2)
                .showNotification(true).retryDelayTimeArray("1000,5000").mainThreadListener(main)
                .notificationListener(notification);

        DownloadInfo info = task.getDownloadInfo();
        assertEquals("http://127.0.0.1/game.apk", info.getUrl());
        // The target path is the save path and the name joined by "/".
        assertEquals("/sdcard/dl/game.apk", info.getTargetFilePath());
        // The total is 5: the retry count of 3 plus the backup-url retry count of 2.
        assertEquals(5, info.getTotalRetryCount());
        // Listeners are kept per event type, keyed by the listener's hashCode.
        assertSame(main, task.getDownloadListeners(DownloadEventType.MAIN).get(main.hashCode()));
        assertSame(notification, task.getDownloadListeners(DownloadEventType.NOTIFICATION).get(notification.hashCode()));
        assertEquals(0, task.getDownloadListeners(DownloadEventType.SUB).size());

        // A pending task's listeners move over; a notification listener bound to install at once marks the info.
        DownloadTask pending = new DownloadTask(info).addDownloadListener(7, main, DownloadEventType.SUB, false)
                .addDownloadListener(8, notification, DownloadEventType.NOTIFICATION, true);
        // After this, MAIN is empty. SUB keeps the pending task's listener under its own key 7,
        // not under a hash code.
        task.copyListenerFromPendingTask(pending).removeDownloadListener(0, main, DownloadEventType.MAIN, false);
        assertSame(main, task.getDownloadListeners(DownloadEventType.SUB).get(7));
        assertEquals(0, task.getDownloadListeners(DownloadEventType.MAIN).size());
        assertTrue(info.isAutoInstallWithoutNotification());
        // The task's delay array becomes the retry-delay calculator the runner uses (1-based, clamped).
        SegmentOffsets delays = new SegmentOffsets(info.getRetryDelayTimeArray());
        // A retry index of 1 takes the first delay in "1000,5000".
        assertEquals(1000L, delays.calculateRetryDelay(1, 2));
        // An index past the end of the array takes the last delay, 5000.
        assertEquals(5000L, delays.calculateRetryDelay(9, 2));
    }
}
