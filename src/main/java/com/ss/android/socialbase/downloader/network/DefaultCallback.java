/*
 * Abstract base for HttpConnection in which each listed callback is an empty no-op and each listed
 * string getter returns an empty string.
 */
package com.ss.android.socialbase.downloader.network;

import org.json.JSONObject;

public abstract class DefaultCallback implements HttpConnection {
    public void onProgress(long progress) {}
    public String getContent() { return ""; }
    public void onJsonResult(JSONObject json, boolean success) {}
    public String getDescription() { return ""; }
    public String getContentEncoding() { return ""; }
    public void onError(Throwable error) {}
}
