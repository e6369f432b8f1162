package com.ss.android.downloadlib.addownload.clean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one CleanListener per download URL: registered when a clean-space start is handed to the
 * host, dropped when a new request for the URL begins.
 */
public class CleanManager {
    /**
     * Concurrent map, so register and unregister may be called from any thread without locking.
     */
    private final Map<String, CleanListener> listeners = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance is built on the first getInstance, once, through class loading.
     */
    private static class Holder {
        private static final CleanManager INSTANCE = new CleanManager();
    }

    public static CleanManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null URL or listener is ignored, as ConcurrentHashMap takes no nulls. A second register
     * for a URL replaces the first.
     */
    public void register(String url, CleanListener listener) {
        if (url != null && listener != null) {
            listeners.put(url, listener);
        }
    }

    public void unregister(String url) {
        if (url != null) {
            listeners.remove(url);
        }
    }
}
