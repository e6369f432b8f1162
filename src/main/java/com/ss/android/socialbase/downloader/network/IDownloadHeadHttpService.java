/*
 * Declares the HEAD-request sender whose result is a status-and-header view, letting callers probe
 * a URL before downloading it.
 */
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

/** Sends a HEAD request with the given headers. */
public interface IDownloadHeadHttpService {
    HttpResponseHead downloadHead(String url, List<HttpHeader> headers) throws IOException;
}
