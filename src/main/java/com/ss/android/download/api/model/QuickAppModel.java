package com.ss.android.download.api.model;

/**
 * A quick app that a click opens instead of downloading.
 */
public class QuickAppModel {
    /**
     * Fixed at construction and never checked, so it may be null.
     */
    private final String openUrl;

    public QuickAppModel(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }
}
