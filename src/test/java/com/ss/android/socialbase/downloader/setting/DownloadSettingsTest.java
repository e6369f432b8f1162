package com.ss.android.socialbase.downloader.setting;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest {

    @After
    public void dropGlobalSettings() {
        // The settings provider is global. Clearing it keeps this JSON out of later tests.
        DownloadConfig.setSettingsProvider(null);
    }

    /** The host's global settings JSON (through the builder) answers per key; a task's own JSON wins for its keys. */
    @Test
    public void taskValuesWinOverGlobalOnes() throws Exception {
        JSONObject global = new JSONObject("{\"retries\":3,\"buffer\":8192,\"host\":\"g\",\"ratio\":0.5}");
        Downloader.initOrCover(new DownloaderBuilder(RuntimeEnvironment.getApplication()).downloadSetting(() -> global), true);
        DownloadInfo info = Downloader.with(RuntimeEnvironment.getApplication()).url("http://127.0.0.1/s.apk")
                .savePath("/sdcard/dl").name("s.apk").downloadSetting(new JSONObject("{\"retries\":5,\"host\":\"t\"}"))
                .getDownloadInfo();
        info.setId(90_001);

        DownloadSettings task = DownloadSettings.forDownload(info);
        // "retries" and "host" come from the task's JSON. "buffer" and "ratio" fall through to the
        // global JSON.
        assertEquals(5, task.getIntValue("retries"));
        assertEquals("t", task.getString("host", ""));
        assertEquals(8192L, task.getLong("buffer", 0));
        assertEquals(0.5, task.getDouble("ratio", 0), 0);
        // A key in neither JSON gives the default passed in.
        assertEquals(7, task.getInt("absent", 7));
        // Both empty settings and a null info read only the global JSON.
        assertEquals(3, DownloadSettings.getEmpty().getIntValue("retries"));
        assertEquals(3, DownloadSettings.forDownload(null).getIntValue("retries"));
    }
}
