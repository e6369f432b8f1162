package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

import org.json.JSONObject;

import java.util.List;

/**
 * One ad as the library's events, settings and guides see it: either a live bundle of model,
 * event config and controller, or the kept DownloadAdInfo record.
 */
public interface AdDataSource {
    long getAdId();

    boolean isAd();

    String getLogExtra();

    long getExtraValue();

    String getDownloadUrl();

    String getPackageName();

    String getOpenUrl();

    String getClickButtonTag();

    String getRefer();

    boolean isEnableV3Event();

    JSONObject getExtra();

    JSONObject getExtraJson();

    /**
     * DownloadAdInfo always answers null here.
     */
    JSONObject getDownloadExtraJson();

    JSONObject getParamsJson();

    JSONObject getDownloadSettings();

    Object getExtraEventObject();

    List<String> getClickTrackUrl();

    int getDownloadScene();

    int getDownloadMode();

    int getFunnelType();

    int getModelType();

    /** The download engine's id of the ad's download, 0 before it started (or unknown). */
    int getPosition();

    boolean enableNewActivity();

    /**
     * DownloadAdInfo answers true to all three, so for a kept record only the settings checked
     * beside them decide.
     */
    boolean isEnabled();

    boolean isDialogAllowed();

    boolean isSilentInstallEnabled();

    /**
     * DownloadAdInfo builds a new object on each call of these three, so changes made to one are
     * lost.
     */
    DownloadModel getDownloadModel();

    DownloadEventConfig getDownloadEventConfig();

    DownloadController getDownloadController();
}
