package com.ss.android.download.api.config;

/**
 * Told when the library asks the host to free storage for a waiting download.
 */
public interface AppEventListener {
    /**
     * There are no arguments, so this does not say which download waits.
     */
    void onCleanSpace();
}
