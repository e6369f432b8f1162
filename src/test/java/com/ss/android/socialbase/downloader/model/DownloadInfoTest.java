package com.ss.android.socialbase.downloader.model;

import android.os.Parcel;

import com.ss.android.socialbase.downloader.constants.AsyncHandleStatus;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.constants.RetryDelayStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadInfoTest {

    private static DownloadInfo.Builder apk(String url) {
        return new DownloadInfo.Builder(url).name("game.apk").savePath("/sdcard/dl");
    }

    /** The builder fills the task's options; a parcel carries them and the progress across. */
    @Test
    public void builderFillsTheFieldsAndAParcelCarriesThem() throws Exception {
        DownloadInfo info = apk("https://cdn.example/game.apk").title("Game").mimeType("application/vnd.android.package-archive")
                .backUpUrls(Arrays.asList("https://b1/game.apk")).retryCount(3).backUpUrlRetryCount(2)
                .extraHeaders(Collections.singletonList(new HttpHeader("Referer", "r"))).onlyWifi(true)
                .downloadSetting(new JSONObject("{\"k\":1}")).extraMonitorStatus(new int[]{-3}).enqueueType(EnqueueType.ENQUEUE_TAIL)
                .build();
        info.setId(42);
        info.setStatus(4);
        info.setTotalBytes(1000);
        // Counts from 0, so 250 bytes are done of 1000.
        info.increaseCurBytes(250);
        // The parcel must carry the backup url now in use.
        info.trySwitchToNextBackupUrl();
        // A waiting async status is what lets the copy restart its async task.
        info.setAsyncHandleStatus(AsyncHandleStatus.ASYNC_HANDLE_WAITING);
        info.safePutToDBJsonData("uri", "content://x");

        // The target path is savePath + "/" + name.
        assertEquals("/sdcard/dl/game.apk", info.getTargetFilePath());
        // 5 = retryCount 3 + backUpUrlRetryCount 2.
        assertEquals(5, info.getTotalRetryCount());
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The parcel is rewound to the start before it is read back.
        parcel.setDataPosition(0);
        DownloadInfo copy = DownloadInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(42, copy.getId());
        assertEquals("Game", copy.getTitle());
        assertEquals("https://b1/game.apk", copy.getConnectionUrl());
        assertEquals("r", copy.getExtraHeaders().get(0).getValue());
        assertTrue(copy.isOnlyWifi());
        assertEquals("{\"k\":1}", copy.getDownloadSettingString());
        assertArrayEquals(new int[]{-3}, copy.getExtraMonitorStatus());
        assertEquals(EnqueueType.ENQUEUE_TAIL, copy.getEnqueueType());
        assertEquals(4, copy.getStatus());
        assertEquals(250, copy.getCurBytes());
        assertEquals(1000, copy.getTotalBytes());
        assertTrue(copy.canReStartAsyncTask());
        assertEquals("content://x", copy.getDBJsonString("uri"));
    }

    /** Retries use the url, then each backup url in turn; the https-to-http retry rewrites the one in use. */
    @Test
    public void backupUrlsAreWalkedAndTheConnectionUrlFollows() {
        DownloadInfo info = apk("https://main/game.apk").backUpUrls(Arrays.asList("https://b1/game.apk", "https://b2/game.apk"))
                .retryCount(3).backUpUrlRetryCount(2).needHttpsToHttpRetry(true).build();
        assertEquals("https://main/game.apk", info.getConnectionUrl());
        info.updateCurRetryTime(2);
        // 1 = retryCount 3 - 2 given.
        assertEquals(1, info.getCurRetryTime());

        assertTrue(info.trySwitchToNextBackupUrl());
        assertTrue(info.isBackUpUrlUsed());
        // Index 0 is the first backup url.
        assertEquals(0, info.getCurBackUpUrlIndex());
        assertEquals("https://b1/game.apk", info.getConnectionUrl());
        info.updateCurRetryTime(1);
        // 1 = backUpUrlRetryCount 2 - 1 given.
        assertEquals(1, info.getCurRetryTime());
        assertEquals(2, info.getCurRetryTimeInTotal());

        assertTrue(info.trySwitchToNextBackupUrl());
        assertEquals("https://b2/game.apk", info.getConnectionUrl());
        assertFalse(info.hasNextBackupUrl());
        // At the last backup url the switch fails and the url in use stays.
        assertFalse(info.trySwitchToNextBackupUrl());
        assertEquals("https://b2/game.apk", info.getConnectionUrl());

        assertTrue(info.canReplaceHttpForRetry());
        info.setHttpsToHttpRetryUsed(true);
        assertFalse(info.canReplaceHttpForRetry());
        // The https-to-http retry rewrites only the scheme of the url in use, and only once.
        assertEquals("http://b2/game.apk", info.getConnectionUrl());

        // The urls the forbidden handler gives go before the backup urls.
        info.setForbiddenBackupUrls(Collections.singletonList("http://allowed/game.apk"), false);
        assertEquals("http://allowed/game.apk", info.getConnectionUrl());
    }

    /** Per status: over, paused, resumable after a restart, waiting out a retry delay. */
    @Test
    public void statusHelpersAnswerPerStatus() {
        DownloadInfo info = apk("https://main/game.apk").showNotification(true).build();
        // Each letter marks one helper: O over, P paused, R resumable, D retry delay can start.
        int[] statuses = {0, 1, 4, 7, 11, -1, -2, -3, -4, -5};
        String[] expected = {"....", "....", "..R.", "..RD", "....", "O...", ".P..", "O...", "O...", "...."};
        for (int i = 0; i < statuses.length; i++) {
            info.setStatus(statuses[i]);
            String got = "" + (info.isDownloadOverStatus() ? 'O' : '.') + (info.statusInPause() ? 'P' : '.')
                    + (info.isCanResumeFromBreakPointStatus() ? 'R' : '.') + (info.canStartRetryDelayTask() ? 'D' : '.');
            assertEquals("status " + statuses[i], expected[i], got);
        }
        // The loop left status -5; the notified delay state makes the helper true anyway.
        info.setRetryDelayStatus(RetryDelayStatus.DELAY_RETRY_NOTIFIED);
        assertTrue(info.canStartRetryDelayTask());

        // An auto-resumed download shows its notification only when that is allowed too.
        assertTrue(info.canShowNotification());
        info.setAutoResumed(true);
        assertFalse(info.canShowNotification());
        info.setShowNotificationForNetworkResumed(true);
        assertTrue(info.canShowNotification());

        // A download stays new until bytes are counted.
        assertTrue(info.isNewTask());
        info.increaseCurBytes(10);
        assertFalse(info.isNewTask());
        info.erase();
        assertEquals(0, info.getStatus());
        assertEquals(0, info.getCurBytes());
        // A download built with only a url is invalid.
        assertTrue(new DownloadInfo.Builder("https://main/game.apk").build().isEntityInvalid());
    }
}
