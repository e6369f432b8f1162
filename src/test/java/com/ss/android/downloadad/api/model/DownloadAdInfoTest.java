package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.model.DeepLink;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdInfoTest {

    /**
     * AdEventDispatcher stores toJson().toString() under the ad id and reads it back with
     * fromJson(new JSONObject(value)): the record after a restart is the record before, and it
     * rebuilds the model, event config and controller a restart of the download needs.
     */
    @Test
    public void theStoredFormRoundTripsTheRecord() throws Exception {
        AdDownloadModel model = new AdDownloadModel.Builder().setId(7001L).setIsAd(true).setLogExtra("log")
                .setDownloadUrl("https://cdn.example/game.apk").setPackageName("com.example.game").setName("Game")
                .setVersionCode(12).setVersionName("1.2").setDeepLink(new DeepLink("game://open", null))
                .setExtra(new JSONObject("{\"k\":1}")).setClickTrackUrl(Arrays.asList("https://t/1", "https://t/2"))
                .setModelType(3).build();
        AdDownloadEventConfig eventConfig = new AdDownloadEventConfig.Builder().setClickButtonTag("tag").setRefer("card")
                .setIsEnableV3Event(true).setDownloadScene(1).setExtraEventObject(new Object()).build();
        AdDownloadController controller = new AdDownloadController.Builder().setLinkMode(1).setDownloadMode(2)
                .setIsEnableBackDialog(true).build();
        DownloadAdInfo info = new DownloadAdInfo(model, eventConfig, controller, 42);
        info.setMode(2);
        // This package name differs from the model's, and the copy must keep the record's own.
        info.setPackageName("com.example.game.real");
        info.setStartTime(1000L);
        info.setOpenTag("x");
        // There is one increment here, so the copy must read back 1.
        info.incrementFailCount();
        info.setMovedToForeground(true);
        info.setCached(true);
        info.complianceChecked.set(true);

        // The record goes through a string, as the store keeps it, so only what toJson writes
        // survives.
        DownloadAdInfo copy = DownloadAdInfo.fromJson(new JSONObject(info.toJson().toString()));

        assertEquals(7001L, copy.getAdId());
        assertEquals(42, copy.getPosition());
        assertEquals(2, copy.getMode());
        // The create time is set by the constructor, not a setter, so the copy must keep the
        // stored time and not take a new one.
        assertEquals(info.getCreateTime(), copy.getCreateTime());
        assertEquals("com.example.game.real", copy.getPackageName());
        // The open URL is the deep link's first argument.
        assertEquals("game://open", copy.getOpenUrl());
        assertEquals(1, copy.getExtra().getInt("k"));
        assertEquals(Arrays.asList("https://t/1", "https://t/2"), copy.getClickTrackUrl());
        assertEquals("tag", copy.getClickButtonTag());
        assertTrue(copy.isEnableV3Event());
        assertEquals(2, copy.getDownloadMode());
        assertTrue(copy.isEnableBackDialog());
        assertEquals(1000L, copy.getStartTime());
        assertEquals("x", copy.getOpenTag());
        assertEquals(1, copy.getFailCount());
        assertTrue(copy.isMovedToForeground());
        assertTrue(copy.complianceChecked.get());
        // complianceShown was never set, so false here shows the two compliance flags are stored
        // apart.
        assertFalse(copy.complianceShown.get());
        // The polling flag and the event config's object live only in memory.
        assertFalse(copy.isCached());
        assertNull(copy.getExtraEventObject());

        assertEquals("https://cdn.example/game.apk", copy.getDownloadModel().getDownloadUrl());
        assertEquals(3, copy.getDownloadModel().getModelType());
        assertEquals(1, copy.getDownloadEventConfig().getDownloadScene());
        assertEquals(1, copy.getDownloadController().getLinkMode());
    }
}
