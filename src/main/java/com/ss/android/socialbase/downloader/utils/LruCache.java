/*
 * Turns LinkedHashMap into a size-bounded map that drops its eldest entry after an insert pushes
 * it past maxEntries. The default constructor uses access order, so the entry dropped is the least
 * recently used one.
 */
package com.ss.android.socialbase.downloader.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, T> extends LinkedHashMap<K, T> {
    private int maxEntries;

    public LruCache(int initialCapacity, int maxConcurrentThreads) {
        this(initialCapacity, maxConcurrentThreads, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
        // LinkedHashMap calls this after every put, so with maxEntries 4 the fifth distinct key
        // evicts the eldest entry.
        return size() > this.maxEntries;
    }

    public LruCache(int initialCapacity, int maxConcurrentThreads, boolean accessOrder) {
        super(initialCapacity, 0.75f, accessOrder);
        setMaxEntries(maxConcurrentThreads);
    }

    public void setMaxEntries(int i) {
        this.maxEntries = i;
    }

    public LruCache() {
        // Capacity 4, limit 4 and access order through the three-argument constructor.
        this(4, 4);
    }
}
