/*
 * Holds prefetched connections and responses keyed by URL so a download can reuse work done ahead
 * of time. takeConnection and takeResponse remove the entry before checking it, so each cached
 * object is handed out at most once. The entry is returned only if the request headers match, any
 * in-flight work has finished, and the age and status checks pass. Otherwise the object is
 * cancelled or ended so its resources are released.
 */
package com.ss.android.socialbase.downloader.network.cache;

import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectionPool {

    private static final class ConnectionPoolHolder {
        private static final ConnectionPool instance = new ConnectionPool();
    }


    /**
     * Both maps are locked on their own monitors in the take and put methods.
     */
    private final Map<String, CachedConnection> pendingConnections;
    private final Map<String, CachedResponse> pendingResponses;

    public static ConnectionPool getInstance() {
        return ConnectionPoolHolder.instance;
    }

    /**
     * Defaults to 3 and is overwritten from settings by ConnectionWorker.initConfig.
     */
    protected int maxCachedConnections;

    private ConnectionPool() {
        pendingConnections = new HashMap<>();
        pendingResponses = new LinkedHashMap<>(3);
        maxCachedConnections = 3;
    }


    public CachedConnection takeConnection(String url, List<HttpHeader> items) {
        CachedConnection connection;
        //首先从缓存中获取
        synchronized (pendingConnections) {
            // Removing before validation means a rejected connection never goes back into the
            // pool.
            connection = pendingConnections.remove(url);
        }
        if (connection == null) return null;

        // Header lists are compared with DownloadUtils.isHeaderListEqual; a connection prefetched
        // with different request headers is discarded.
        if (DownloadUtils.isHeaderListEqual(connection.getRequestItems(), items)) {
            //尝试获取请求结果
            try {
                // Blocks until an in-flight load finishes, so a caller never gets a connection
                // whose headers are still being filled in.
                connection.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (connection.isExpired() && connection.isReady()) {
                return connection;
            }
        }
        //如果请求头不一致，则直接释放
        try {
            connection.cancel();
        } catch (Throwable ignored){}

        return null;
    }
    void putConnection(String url, CachedConnection connection) {
        synchronized (pendingConnections) {
            pendingConnections.put(url, connection);
        }
    }

    /**
     * Unlike takeConnection, this does not remove the entry. It counts a connection that is still
     * loading as available, so the caller can then wait in takeConnection.
     */
    public boolean hasConnection(String url) {
        CachedConnection connection = pendingConnections.get(url);
        return connection != null &&
                (connection.isLoadingInProgress() || (connection.isExpired() && connection.isReady()));
    }

    public CachedResponse takeResponse(String url,  List<HttpHeader> items) {
        CachedResponse response;
        //首先从缓存中获取
        synchronized (pendingResponses) {
            response = pendingResponses.remove(url);
        }
        if (response == null) return null;

        if (DownloadUtils.isHeaderListEqual(response.getItems(), items)) {
            //尝试获取请求结果
            try {
                response.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The response must still be within the idle timeout and report a 2xx status;
            // otherwise end is called on it.
            if (response.isExpired() && response.hasValidResponse()) {
                return response;
            }
        }
        try {
            response.end();
        } catch (Throwable ignored){}

        return null;
    }

    void setMaxCachedConnections(int maxCachedConnections) {
        this.maxCachedConnections = maxCachedConnections;
    }
}
