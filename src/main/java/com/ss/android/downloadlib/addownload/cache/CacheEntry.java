package com.ss.android.downloadlib.addownload.cache;

/**
 * A finished download's entry in DownloadCache, kept under its URL until removeEntry.
 */
public interface CacheEntry {
}
