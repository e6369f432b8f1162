package com.ss.android.socialbase.downloader.depend;

/**
 * Asked once per download when the server forbids the url (1047): answers whether it takes the
 * case on, and hands the urls to try to the callback, at once or later.
 */
public interface ForbiddenHandler {
    /**
     * True means the callback will get urls; false leaves the forbidden url unhandled here.
     */
    boolean handleForbidden(ForbiddenUrlCallback callback);
}
