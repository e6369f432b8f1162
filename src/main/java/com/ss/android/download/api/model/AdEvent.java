package com.ss.android.download.api.model;

import org.json.JSONObject;

import java.util.List;

/**
 * One ad download event as the library hands it to the host's DownloadConfig.
 */
public class AdEvent {
    private final String tag;
    private final String label;
    private final boolean isAd;
    private final long adId;
    private final String logExtra;
    private final long extValue;
    private final String refer;
    private final List<String> clickTrackUrls;
    private final JSONObject extJson;
    private final JSONObject paramsJson;
    private final Object extraObject;
    private final int eventSource;
    private final boolean v3;

    /**
     * Fields are copied once, so later builder changes do not reach a built event. The list and
     * JSON objects are shared, not copied.
     */
    private AdEvent(Builder builder) {
        tag = builder.tag;
        label = builder.label;
        isAd = builder.isAd;
        adId = builder.adId;
        logExtra = builder.logExtra;
        extValue = builder.extValue;
        refer = builder.refer;
        clickTrackUrls = builder.clickTrackUrls;
        extJson = builder.extJson;
        paramsJson = builder.paramsJson;
        extraObject = builder.extraObject;
        eventSource = builder.eventSource;
        v3 = builder.v3;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAd() {
        return isAd;
    }

    public long getAdId() {
        return adId;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public long getExtValue() {
        return extValue;
    }

    public String getRefer() {
        return refer;
    }

    public List<String> getClickTrackUrls() {
        return clickTrackUrls;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public JSONObject getParamsJson() {
        return paramsJson;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    /** 1 a button click, 2 any other event. */
    public int getEventSource() {
        return eventSource;
    }

    public boolean isV3() {
        return v3;
    }

    /**
     * Every field starts at its Java default: null, false or 0. build() checks nothing, so a tag
     * never set stays null.
     */
    public static class Builder {
        private String tag;
        private String label;
        private boolean isAd;
        private long adId;
        private String logExtra;
        private long extValue;
        private String refer;
        private List<String> clickTrackUrls;
        private JSONObject extJson;
        private JSONObject paramsJson;
        private Object extraObject;
        private int eventSource;
        private boolean v3;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setIsAd(boolean isAd) {
            this.isAd = isAd;
            return this;
        }

        public Builder setAdId(long adId) {
            this.adId = adId;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        public Builder setExtValue(long extValue) {
            this.extValue = extValue;
            return this;
        }

        public Builder setRefer(String refer) {
            this.refer = refer;
            return this;
        }

        /**
         * The list is stored as given, so later changes to it show in the event.
         */
        public Builder setClickTrackUrls(List<String> clickTrackUrls) {
            this.clickTrackUrls = clickTrackUrls;
            return this;
        }

        public Builder setExtJson(JSONObject extJson) {
            this.extJson = extJson;
            return this;
        }

        public Builder setParamsJson(JSONObject paramsJson) {
            this.paramsJson = paramsJson;
            return this;
        }

        public Builder setExtraObject(Object extraObject) {
            this.extraObject = extraObject;
            return this;
        }

        /**
         * Use 1 for a button click and 2 otherwise; the value stays 0 if never set.
         */
        public Builder setEventSource(int eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        /**
         * The V3 flag decides whether DownloadConfig gets the event in onV3Event or onEvent.
         */
        public Builder setV3(boolean v3) {
            this.v3 = v3;
            return this;
        }

        /**
         * Each build() makes a new event from the builder's current values, so the builder can be
         * reused.
         */
        public AdEvent build() {
            return new AdEvent(this);
        }
    }
}
