package com.ss.android.socialbase.downloader.depend;

import java.util.List;

/** Takes the urls a ForbiddenHandler resolved; isResolved tells whether they came already. */
public abstract class ForbiddenUrlCallback {
    private volatile boolean resolved;

    /**
     * A subclass that overrides this must call super, or isResolved stays false.
     */
    public void onUrlsResolved(List<String> urls) {
        this.resolved = true;
    }

    public boolean isResolved() {
        return this.resolved;
    }
}
