package com.ss.android.download.api.model;

/**
 * An ad's deep link: the URL that opens the installed app, and the web page behind it. The
 * library stamps it with the model's id and package name when it caches the model.
 */
public class DeepLink {
    private final String openUrl;
    private final String webUrl;
    /**
     * id and packageName are not final because the library sets them when it caches the model.
     * They are 0 and null until then.
     */
    private long id;
    private String packageName;

    public DeepLink(String openUrl, String webUrl) {
        this.openUrl = openUrl;
        this.webUrl = webUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
