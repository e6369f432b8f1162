package com.ss.android.download.api.config;

/**
 * Answer of a NetworkConfig request.
 */
public interface RequestCallback {
    void onResponse(String body);

    /**
     * This is called instead of onResponse when the request fails.
     */
    void onError(Throwable error);
}
