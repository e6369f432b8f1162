/*
 * Wraps a delegate HttpConnection so a pooled response can be checked for a 2xx status and age
 * before reuse, and forwards header, status, cancel and end calls to it. Every delegating method
 * treats a missing delegate as empty.
 */
package com.ss.android.socialbase.downloader.network.cache;

import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CachedResponse implements HttpConnection {

    private List<HttpHeader> responseItems;
    private InputStream stream;
    private long startTime;
    private HttpConnection delegate;
    protected Object lock;
    private boolean finished;
    /**
     * An IOException while reading the status is printed and counts as not valid.
     */
    public boolean hasValidResponse() {
        try {
            return delegate != null && isSuccessCode(delegate.getResponseCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public String getResponseHeaderField(String key) {
        return delegate != null ? delegate.getResponseHeaderField(key) : null;
    }

    @Override
    public void cancel() {
        if (delegate != null) {
            delegate.cancel();
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        // A missing delegate is reported as status 0, which is outside the 2xx range.
        return delegate != null ? delegate.getResponseCode() : 0;
    }

    @Override
    public void end() {
        if (delegate != null) {
            delegate.end();
        }
    }

    /**
     * Waits on lock only when finished is set and there is still no delegate; in every other state
     * it returns immediately.
     */
    public void await() throws InterruptedException {
        synchronized (lock) {
            if (finished && delegate==null) {
                lock.wait();
            }
        }
    }

    public boolean isExpired() {
        // True while the response is younger than ConnectionWorker.poolIdleTimeout; with the
        // default of 300000 ms, that window is five minutes from startTime.
        return System.currentTimeMillis() - startTime < ConnectionWorker.poolIdleTimeout;
    }

    public List<HttpHeader> getItems() {
        return responseItems;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return stream != null ? stream : null;
    }

}
