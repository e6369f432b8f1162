/*
 * Performs a HEAD-style request once and keeps a snapshot of its status and a fixed set of
 * response headers, so a later download can reuse them. load creates the delegate connection
 * through DownloadConfig and copies the headers listed in headerKeys under lock. It then wakes any
 * thread blocked in await. Readiness means a 2xx status. isExpired and the request headers let
 * ConnectionPool decide whether a cached instance still applies.
 */
package com.ss.android.socialbase.downloader.network.cache;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpResponseHead;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedConnection implements HttpResponseHead {
    private static short[] encodedChars={1564, 1584, 1585, 1579, 1594, 1585, 1579, 1650, 1555, 1594, 1585, 1592, 1579, 1591, 3862, 3898, 3899, 3873, 3888, 3899, 3873, 3960, 3847, 3892, 3899, 3890, 3888, 292, 258, 273, 286, 259, 278, 277, 258, 349, 309, 286, 275, 287, 276, 281, 286, 279, 3118, 3084, 3084, 3082, 3103, 3099, 3138, 3133, 3086, 3073, 3080, 3082, 3100, 11235, 11218, 11207, 11201, 783, 803, 802, 824, 809, 802, 824, 865, 776, 805, 831, 828, 803, 831, 805, 824, 805, 803, 802};
    /**
     * Rebuilds a header name by XOR-ing the codes in encodedChars from start (inclusive) to end
     * (exclusive) with secret.
     */
    private static String decode(int start,int end,int secret) {
        char[] charArray = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            charArray[i] = (char) (encodedChars[start+i] ^ secret);
        }
        return new String(charArray);
    }

    /**
     * The six header names captured at load time; only these are answered from the snapshot
     * afterwards.
     */
    private final static ArrayList<String> headerKeys = new ArrayList<String>(6);
    static {
        headerKeys.add(decode(0,14,1631));
        headerKeys.add(decode(14,27,3925));
        headerKeys.add(decode(27,44,368));
        headerKeys.add(decode(44,57,3183));
        headerKeys.add(decode(57,61,11174));
        headerKeys.add(decode(61,80,844));
    }

    protected final String url;
    protected List<HttpHeader> requestItems;
    protected final long timeoutMillis;
    /**
     * Shared by load and await: load notifies on it once loading ends, even when creating the
     * delegate fails.
     */
    protected final Object lock = new Object();
    private int responseCode;
    private HttpResponseHead delegate;
    private long createdTime;
    private boolean isReady;
    private Map<String, String> headers = null;
    private boolean isLoading;
    public CachedConnection(String url, List<HttpHeader> items, long timeoutMillis) {
        this.url = url;
        this.requestItems = items;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Does nothing once headers exist, so a connection is only loaded once. The finally block
     * still clears isLoading and wakes waiters if createHeadConnection throws. In that case no
     * snapshot is made and the exception propagates.
     */
    public void load() throws Exception {
        if (headers != null) return;
        try {
            isLoading = true;
            delegate = DownloadConfig.createHeadConnection(url, requestItems);
        } finally {
            synchronized (lock) {
                if (delegate != null) {
                    headers = new HashMap<>();
                    copyHeaders(delegate, headers);
                    responseCode = delegate.getResponseCode();
                    createdTime = System.currentTimeMillis();
                    // A 304 or 404 still records headers and a code, but it leaves isReady false,
                    // so ConnectionPool will not hand this connection out.
                    isReady =     isSuccessCode(responseCode);
                }
                isLoading = false;
                lock.notifyAll();
            }
        }
    }

    public boolean isReady() {
        return isReady;
    }
    public boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    private void copyHeaders(HttpResponseHead delegate, Map<String, String> dest) {
        if (delegate == null || dest == null) return;
        for (String key : headerKeys) {
            // A name the delegate reports as null is still stored, with a null value.
            dest.put(key, delegate.getResponseHeaderField(key));
        }
    }

    @Override
    public String getResponseHeaderField(String key) {
        // Once the snapshot exists, any name outside headerKeys yields null. Before loading
        // completes, the query goes to the live delegate instead.
        if (headers != null) {
            return headers.get(key);
        }
        return delegate != null ? delegate.getResponseHeaderField(key) : null;
    }

    // True while the connection is younger than the configured maximum age
    public boolean isExpired() {
        // With the default poolMaxAge of 300000 ms, a connection created 200 s ago passes and one
        // created 400 s ago does not.
        return System.currentTimeMillis() - createdTime < ConnectionWorker.poolMaxAge;
    }



    @Override
    public int getResponseCode() throws IOException {
        // Returns 0 until load has produced a delegate.
        return responseCode;
    }

    @Override
    public void cancel() {
        if (delegate != null) {
            delegate.cancel();
        }
    }

    public boolean isLoadingInProgress() {
        return isLoading;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Blocks only if a load is running and has not yet produced headers; otherwise it returns at
     * once, including when load was never called.
     */
    public void await() throws InterruptedException {
        synchronized (lock) {
            if (isLoading && headers == null) {
                lock.wait();
            }
        }
    }

    public List<HttpHeader> getRequestItems() {
        return requestItems;
    }
}
