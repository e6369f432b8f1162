package com.ss.android.download.api.download;

import org.json.JSONObject;

/**
 * Stands where no event config was given: no tags or labels, events off. The library replaces it
 * with its defaults where it starts a download.
 */
public class EmptyDownloadEventConfig implements DownloadEventConfig {
    /**
     * Tags and labels are null, not empty, so callers must null-check them before use.
     */
    @Override
    public String getClickButtonTag() {
        return null;
    }

    @Override
    public String getClickItemTag() {
        return null;
    }

    @Override
    public String getClickLabel() {
        return null;
    }

    @Override
    public String getClickStartLabel() {
        return null;
    }

    @Override
    public String getClickPauseLabel() {
        return null;
    }

    @Override
    public String getClickContinueLabel() {
        return null;
    }

    @Override
    public String getClickInstallLabel() {
        return null;
    }

    @Override
    public String getStorageDenyLabel() {
        return null;
    }

    @Override
    public String getRefer() {
        return null;
    }

    /**
     * Setters discard their value; getRefer and getDownloadScene keep returning null and 0.
     */
    @Override
    public void setRefer(String refer) {
    }

    @Override
    public int getDownloadScene() {
        return 0;
    }

    @Override
    public void setDownloadScene(int downloadScene) {
    }

    @Override
    public boolean isEnableClickEvent() {
        return false;
    }

    @Override
    public boolean isEnableV3Event() {
        return false;
    }

    @Override
    public boolean enableAM() {
        return false;
    }

    /**
     * The JSON getters return null, not an empty object.
     */
    @Override
    public JSONObject getExtraJson() {
        return null;
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public Object getExtraEventObject() {
        return null;
    }
}
