package com.ss.android.socialbase.downloader.network;

import java.util.Map;

/** Gets the headers a prefetched HEAD request answered (null when there is no url). */
public interface HeadersCallback {
    /**
     * Implementations must accept a null map; it comes when there is no url.
     */
    void onHeaders(Map<String, String> headers);
}
