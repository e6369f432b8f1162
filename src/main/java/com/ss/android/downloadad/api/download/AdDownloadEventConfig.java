package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadEventConfig;

import org.json.JSONObject;

/**
 * The library's DownloadEventConfig, built with its Builder. Unset, its scene is 0 (the default
 * scene, where a click starts the download itself) and click and V3 events are off.
 */
public class AdDownloadEventConfig implements DownloadEventConfig {
    /**
     * Tags and labels may stay null; nothing here fills in a default.
     */
    private String clickButtonTag;
    private String clickItemTag;
    private String clickLabel;
    private String clickStartLabel;
    private String clickPauseLabel;
    private String clickContinueLabel;
    private String clickInstallLabel;
    private String clickOpenLabel;
    private String storageDenyLabel;
    private String refer;
    private int downloadScene;
    private boolean isEnableClickEvent;
    private boolean isEnableNoChargeClickEvent;
    private boolean isEnableV3Event;
    private boolean enableAM;
    /**
     * Both JSON objects are held by reference, not copied. A DownloadAdInfo made from this config
     * shares them, so later edits by the host show in the record and in what it stores.
     */
    private JSONObject extraJson;
    private JSONObject paramsJson;
    /**
     * DownloadAdInfo keeps this only in memory, so on a record loaded after a restart it reads
     * null.
     */
    private Object extraEventObject;

    @Override
    public String getClickButtonTag() {
        return clickButtonTag;
    }

    @Override
    public String getClickItemTag() {
        return clickItemTag;
    }

    @Override
    public String getClickLabel() {
        return clickLabel;
    }

    @Override
    public String getClickStartLabel() {
        return clickStartLabel;
    }

    @Override
    public String getClickPauseLabel() {
        return clickPauseLabel;
    }

    @Override
    public String getClickContinueLabel() {
        return clickContinueLabel;
    }

    @Override
    public String getClickInstallLabel() {
        return clickInstallLabel;
    }

    @Override
    public String getStorageDenyLabel() {
        return storageDenyLabel;
    }

    @Override
    public String getRefer() {
        return refer;
    }

    /**
     * Refer and scene stay settable after build; a DownloadAdInfo made before keeps the values it
     * copied.
     */
    @Override
    public void setRefer(String refer) {
        this.refer = refer;
    }

    @Override
    public int getDownloadScene() {
        return downloadScene;
    }

    @Override
    public void setDownloadScene(int downloadScene) {
        this.downloadScene = downloadScene;
    }

    /**
     * Of these switches DownloadAdInfo keeps only the V3 one. Click events and enableAM read false
     * on a config it rebuilds, and the labels read null.
     */
    @Override
    public boolean isEnableClickEvent() {
        return isEnableClickEvent;
    }

    @Override
    public boolean isEnableV3Event() {
        return isEnableV3Event;
    }

    @Override
    public boolean enableAM() {
        return enableAM;
    }

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }

    @Override
    public JSONObject getParamsJson() {
        return paramsJson;
    }

    @Override
    public Object getExtraEventObject() {
        return extraEventObject;
    }

    public static class Builder {
        /**
         * Every setter writes into this one config and build returns it each time, so use a new
         * Builder per config.
         */
        private final AdDownloadEventConfig config = new AdDownloadEventConfig();

        public Builder setClickButtonTag(String clickButtonTag) {
            config.clickButtonTag = clickButtonTag;
            return this;
        }

        public Builder setClickItemTag(String clickItemTag) {
            config.clickItemTag = clickItemTag;
            return this;
        }

        public Builder setClickLabel(String clickLabel) {
            config.clickLabel = clickLabel;
            return this;
        }

        public Builder setClickStartLabel(String clickStartLabel) {
            config.clickStartLabel = clickStartLabel;
            return this;
        }

        public Builder setClickPauseLabel(String clickPauseLabel) {
            config.clickPauseLabel = clickPauseLabel;
            return this;
        }

        public Builder setClickContinueLabel(String clickContinueLabel) {
            config.clickContinueLabel = clickContinueLabel;
            return this;
        }

        public Builder setClickInstallLabel(String clickInstallLabel) {
            config.clickInstallLabel = clickInstallLabel;
            return this;
        }

        public Builder setClickOpenLabel(String clickOpenLabel) {
            config.clickOpenLabel = clickOpenLabel;
            return this;
        }

        public Builder setStorageDenyLabel(String storageDenyLabel) {
            config.storageDenyLabel = storageDenyLabel;
            return this;
        }

        public Builder setRefer(String refer) {
            config.refer = refer;
            return this;
        }

        public Builder setDownloadScene(int downloadScene) {
            config.downloadScene = downloadScene;
            return this;
        }

        public Builder setIsEnableClickEvent(boolean isEnableClickEvent) {
            config.isEnableClickEvent = isEnableClickEvent;
            return this;
        }

        public Builder setIsEnableNoChargeClickEvent(boolean isEnableNoChargeClickEvent) {
            config.isEnableNoChargeClickEvent = isEnableNoChargeClickEvent;
            return this;
        }

        public Builder setIsEnableV3Event(boolean isEnableV3Event) {
            config.isEnableV3Event = isEnableV3Event;
            return this;
        }

        public Builder setEnableAM(boolean enableAM) {
            config.enableAM = enableAM;
            return this;
        }

        public Builder setExtraJson(JSONObject extraJson) {
            config.extraJson = extraJson;
            return this;
        }

        public Builder setParamsJson(JSONObject paramsJson) {
            config.paramsJson = paramsJson;
            return this;
        }

        public Builder setExtraEventObject(Object extraEventObject) {
            config.extraEventObject = extraEventObject;
            return this;
        }

        public AdDownloadEventConfig build() {
            return config;
        }
    }
}
