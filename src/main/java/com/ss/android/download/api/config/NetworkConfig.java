package com.ss.android.download.api.config;

import java.util.Map;

/**
 * The host's network stack for the library's own requests. The library calls it off the main
 * thread and reads the answer when request returns, so the callback is answered before that.
 */
public interface NetworkConfig {
    void request(String method, String url, Map<String, Object> headers, RequestCallback callback);

    /**
     * As with request, answer the callback before post returns, because the answer is read at that
     * point.
     */
    void post(String url, byte[] body, String contentType, int flags, RequestCallback callback);
}
