package com.efs.sdk.base;

/**
 * Fetches the reporter's remote config; ConfigRefreshManager uses RemoteConfigRefresher unless
 * its caller sets another.
 */
public interface IConfigRefreshAction {

    /**
     * Returns the config JSON, or an empty string when there is none.
     */
    String refresh();
}
