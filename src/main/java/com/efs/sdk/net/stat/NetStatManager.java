/*
 * Keeps process-wide maps of NetRecord and NetConfig objects keyed by string. The first lookup of
 * a key creates the entry, stamps it with its key and the current time, and stores it. Later
 * lookups return that same object until it is removed by key.
 */
package com.efs.sdk.net.stat;

import java.util.HashMap;

/**
 * 网络请求记录与计数的全局管理
 */
public final class NetStatManager {
    private static NetStatManager instance;
    private HashMap<String, NetRecord> records;
    private HashMap<String, NetConfig> counters;

    /**
     * The single instance is created lazily on the first call.
     */
    public static NetStatManager getInstance() {
        if (instance == null) {
            instance = new NetStatManager();
        }
        return instance;
    }

    /**
     * 获取记录，不存在时新建
     */
    public final synchronized NetRecord getRecord(String key) {
        // The constructor already creates the map; this guard only rebuilds it if it is null.
        if (records == null) {
            clearRecords();
        }
        NetRecord r = records.get(key);
        if (r == null) {
            r = new NetRecord();
            r.key = key;
            // createTime is set only when the record is created, so later lookups keep the first
            // time.
            r.createTime = System.currentTimeMillis();
            records.put(key, r);
        }
        return r;
    }

    /**
     * 清除历史记录
     */
    private void clearRecords() {
        if (records == null) {
            records = new HashMap<>();
        }
        records.clear();
    }

    public final NetConfig getCounter(String key) {
        if (counters == null) {
            counters = new HashMap<>();
        }
        NetConfig co;
        if (counters.containsKey(key)) {
            co = counters.get(key);
        } else {
            co = new NetConfig();
            co.key = key;
            // lastUpdate starts at creation time; this method never touches it for an existing
            // counter.
            co.lastUpdate = System.currentTimeMillis();
            counters.put(key, co);
        }
        return co;
    }

    public final synchronized void removeRecord(String key) {
        if (records != null && records.containsKey(key)) {
            records.remove(key);
        }
    }

    public final void removeCounter(String key) {
        if (counters != null && counters.containsKey(key)) {
            counters.remove(key);
        }
    }

    private NetStatManager() {
        clearRecords();
    }
}
