package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdDownloadModelTest {

    /**
     * What the download flow branches on when the host sets nothing: the engine's own task
     * defaults (a notification, install when done), a button that can pause, no Wi-Fi wait; the
     * default scene (a click starts the download itself); plain link and download modes.
     */
    @Test
    public void unsetBuildersGiveTheDefaultsTheFlowBranchesOn() {
        // Only the URL is set, so every assertion below reads a builder default; changing a
        // builder's starting value changes what an unconfigured ad does.
        DownloadModel model = new AdDownloadModel.Builder().setDownloadUrl("https://cdn.example/game.apk").build();
        DownloadEventConfig eventConfig = new AdDownloadEventConfig.Builder().build();
        DownloadController controller = new AdDownloadController.Builder().build();

        assertTrue(model.isShowNotification());
        assertTrue(model.isAutoInstall());
        assertTrue(model.enablePause());
        assertFalse(model.isNeedWifi());
        // isAd starts false, so a caller that never calls setIsAd(true) gets a model that is not
        // an ad.
        assertFalse(model.isAd());
        assertEquals(0, model.getModelType());
        assertEquals(0, eventConfig.getDownloadScene());
        assertFalse(eventConfig.isEnableClickEvent());
        assertEquals(0, controller.getLinkMode());
        assertEquals(0, controller.getDownloadMode());
        assertFalse(controller.enableShowComplianceDialog());
    }
}
