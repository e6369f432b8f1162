/*
 * Keeps up to 16 parsed compliance app entries in an LRU cache, keyed by each entry's own id.
 */
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.socialbase.downloader.utils.LruCache;

public class ComplianceInfoCache extends LruCache<Long, ComplianceAppInfo> {

    public static ComplianceInfoCache getInstance() {
        return ComplianceInfoCacheHolder.instance;
    }

    private static class ComplianceInfoCacheHolder {
        private static ComplianceInfoCache instance = new ComplianceInfoCache();
    }

    private ComplianceInfoCache() {
        super(16, 16);
    }

    /**
     * The ad id takes priority; the download id is tried only when nothing is cached under the ad
     * id.
     */
    public ComplianceAppInfo getByEitherId(long adId, long downloadId) {
        return get(adId) != null ? get(adId) : get(downloadId);
    }

    public ComplianceAppInfo getById(long id) {
        return get(id);
    }

    /**
     * Null entries are ignored, and a new entry replaces any older one with the same id.
     */
    public void cacheInfo(ComplianceAppInfo adInfo) {
        if (adInfo != null) {
            put(adInfo.getId(), adInfo);
        }
    }

}
