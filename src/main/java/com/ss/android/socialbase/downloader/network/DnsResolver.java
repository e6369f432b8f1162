/*
 * Resolves a URL's host to addresses off the calling thread and keeps the results in a small
 * per-host cache. resolveAsync posts to the ConnectionWorker thread, where resolveHost first
 * serves a fresh cache entry. Otherwise it queries the configured custom DNS, then the default
 * DNS, and stores any non-empty answer through storeHosts. A delayed runnable on the
 * RepeatingTaskHandler thread reports the previous cached addresses if the lookup takes longer
 * than the timeout. hostCache is shared by both paths and is only touched while synchronized on
 * itself.
 */
package com.ss.android.socialbase.downloader.network;

import android.net.Uri;
import android.os.Handler;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.network.cache.ConnectionWorker;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.RepeatingTaskHandler;
import com.ss.android.socialbase.downloader.utils.LruCache;

import java.net.InetAddress;
import java.util.List;

public class DnsResolver {
    private static class DnsResolverHolder {
        private static final DnsResolver instance = new DnsResolver();
    }

    private static short[] encodedChars={428, 422, 443, 407, 429, 432, 440, 417, 442, 429, 407, 421, 417, 422, 5920, 5926, 5936, 5898, 5949, 5946, 5926, 5921, 5898, 5937, 5947, 5926};
    /**
     * Rebuilds a settings key by XOR-ing each code in encodedChars from start (inclusive) to end
     * (exclusive) with secret, so the result has end minus start characters.
     */
    private static String decode(int start,int end,int secret) {
        char[] charArray = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            charArray[i] = (char) (encodedChars[start+i] ^ secret);
        }
        return new String(charArray);
    }

    public interface DnsCallback {
        void onResolved(String url, List<InetAddress> addresses);
    }


    /**
     * One cached lookup result: the addresses plus the wall-clock time they were stored, which
     * drives the freshness check in resolveHost.
     */
    private static class CacheEntry {
        List<InetAddress> addresses;
        long timestamp;
    }

    private final LruCache<String, CacheEntry> hostCache = new LruCache<>(4, 16, false);
    /**
     * Lookups run on the ConnectionWorker looper, so they queue behind that thread's header
     * fetches.
     */
    private final Handler networkHandler = new Handler(ConnectionWorker.getLooper());
    /**
     * Used only for the timeout fallback, so it can fire while the worker thread is still blocked
     * in a lookup.
     */
    private final Handler mainHandler = new Handler(RepeatingTaskHandler.getLooper());

    public static DnsResolver getInstance() {
        return DnsResolverHolder.instance;
    }

    private DnsResolver() {
    }


    /**
     * The lookup runs on the ConnectionWorker thread; the callback may run there or, on timeout,
     * on the RepeatingTaskHandler thread.
     */
    public void resolveAsync(final String url, final DnsCallback callback, final long durationMillis) {
        networkHandler.post(new Runnable() {
            @Override
            public void run() {
                resolveHost(url, callback, durationMillis);
            }
        });
    }

    private void resolveHost(final String url, final DnsCallback callback, final long timeoutMillis) {
        try {
            // Cache entries are keyed by host, so different URLs on the same host share one entry.
            final String host = Uri.parse(url).getHost();
            CacheEntry entry;
            synchronized (hostCache) {
                entry = hostCache.get(host);
            }
            if (entry != null) {
                // The freshness window comes from a setting in minutes, defaulting to 10. With the
                // default, the limit is 600000 ms, so an entry stored 5 minutes ago is returned
                // without any lookup.
                int minutes = DownloadSettings.getEmpty().getInt(decode(0,14,456), 10);
                if (System.currentTimeMillis() - entry.timestamp < minutes * 60 * 1000) {
                    if (callback != null) {
                        callback.onResolved(url, entry.addresses);
                    }
                    return;
                }
            }
            // The anonymous runnable can only capture a final variable, so the possibly stale
            // entry is copied here. A null entry makes the fallback report null addresses.
            final CacheEntry finalEntry = entry;
            // Falls back to the cached addresses if the lookup takes longer than the timeout
            final Runnable captured = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResolved(url, finalEntry == null ? null : finalEntry.addresses);
                    }
                }
            };
            // If the lookup below finishes first, removeCallbacks cancels this fallback before it
            // runs.
            mainHandler.postDelayed(captured, timeoutMillis);

            List<InetAddress> resolved = null;
            // The custom resolver is only consulted when this setting equals 1, which is also its
            // default. Its exceptions are printed and then treated as no result.
            if (DownloadSettings.getEmpty().getInt(decode(14,26,5973), 1) == 1) {
                IDownloadDns customDns = DownloadConfig.getDownloadDns();
                if (customDns != null) {
                    try {
                        resolved = customDns.lookup(host);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            // The default resolver runs when the custom one is disabled, missing, returned null or
            // empty, or threw.
            if (resolved == null || resolved.isEmpty()) {
                IDownloadDns defaultDns = DownloadConfig.getDefaultDns();
                try {
                    resolved = defaultDns.lookup(host);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Only a non-empty answer refreshes the cache. On failure, the expired cached
            // addresses are reported rather than nothing, and the result is null only when no
            // entry existed.
            if (resolved != null && !resolved.isEmpty()) {
                storeHosts(host, resolved);
            } else if (entry != null) {
                resolved = entry.addresses;
            }
            mainHandler.removeCallbacks(captured);
            if (callback != null) {
                callback.onResolved(url, resolved);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an existing entry object if one is present and overwrites its addresses and
     * timestamp, so a refresh never adds a second entry for the same host.
     */
    private void storeHosts(final String host, final List<InetAddress> addresses) {
        synchronized (hostCache) {
            CacheEntry entry = hostCache.get(host);
            if (entry == null) {
                entry = new CacheEntry();
                hostCache.put(host, entry);
            }
            entry.addresses = addresses;
            entry.timestamp = System.currentTimeMillis();
        }
    }

}
