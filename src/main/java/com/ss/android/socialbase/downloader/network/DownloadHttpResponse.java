package com.ss.android.socialbase.downloader.network;

/** A connection that knows the address it reached (empty when unknown); the monitor logs it. */
public interface DownloadHttpResponse extends HttpConnection {
    /**
     * Returns an empty string, not null, when the address is unknown.
     */
    String getHostIp();
}
