package com.ss.android.download.api.download;

import org.json.JSONObject;

/**
 * How a download's events are reported: the tags and labels of its clicks, its refer and scene.
 */
public interface DownloadEventConfig {
    String getClickButtonTag();

    String getClickItemTag();

    String getClickLabel();

    String getClickStartLabel();

    String getClickPauseLabel();

    String getClickContinueLabel();

    String getClickInstallLabel();

    String getStorageDenyLabel();

    String getRefer();

    /**
     * refer and the download scene are the only members with setters, so they can change after the
     * config is built.
     */
    void setRefer(String refer);

    int getDownloadScene();

    void setDownloadScene(int downloadScene);

    boolean isEnableClickEvent();

    boolean isEnableV3Event();

    boolean enableAM();

    JSONObject getExtraJson();

    JSONObject getParamsJson();

    Object getExtraEventObject();
}
