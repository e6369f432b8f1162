/*
 * Exposes only the status code, header lookup and cancel, so callers can inspect a reply without
 * reading any body.
 */
package com.ss.android.socialbase.downloader.network;

import java.io.IOException;

/** An answered HTTP request as far as its status line and headers (a HEAD request's whole answer). */
public interface HttpResponseHead {
    int getResponseCode() throws IOException;

    String getResponseHeaderField(String name);

    void cancel();
}
