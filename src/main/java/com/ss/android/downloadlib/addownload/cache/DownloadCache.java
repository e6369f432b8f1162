/*
 * Keeps one shared cache of keyed entries and per-key counts, plus static helpers that delete a
 * download's file from disk. Deletion can start from an ad model or from a download record. An ad
 * model is first resolved to a record through the downloader. The file is then removed only when a
 * per-download setting, read under a name decoded from the table, is nonzero. The singleton also
 * holds a timestamp that package code can set and read.
 */
package com.ss.android.downloadlib.addownload.cache;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadCache {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile DownloadCache sInstance;
    private static short[] encodedStrings = {4739, 4738, 4747, 4738, 4755, 4738, 4792, 4737, 4750, 4747, 4738, 4792,
            4742, 4737, 4755, 4738, 4757, 4792, 4750, 4745, 4756, 4755, 4742, 4747, 4747};
    private long lastUpdateMillis = 0;
    private ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();
    private HashMap<String, Integer> counts = new HashMap<>();
    private List<String> keys = new CopyOnWriteArrayList<>();

    @WorkerThread
    public static void deleteFileByAdModel(DownloadAdInfo adModel) {
        // Ad ids of zero or below are rejected before any lookup; the record is then looked up by
        // the model's position, not by its ad id.
        if (adModel == null || adModel.getAdId() <= 0) return;
        DownloadInfo info = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(adModel.getPosition());
        if (info == null) return;
        deleteFileByInfo(info);
    }

    @WorkerThread
    public static void deleteFileByInfo(DownloadInfo info) {
        if (info == null) return;
        // The setting defaults to 0 when absent, so a download's file is kept unless its own
        // settings turn this on.
        if (DownloadSettings.getById(info.getId()).getInt(decode(0, 25, 4839), 0) == 0)
            return;
        try {
            // Joins the save directory and the file name with the platform separator.
            String fileStr = info.getSavePath() + File.separator + info.getName();
            if (TextUtils.isEmpty(fileStr)) return;
            File file = new File(fileStr);
            // Only a regular file is removed, so a directory at that path stays; the result of
            // delete is not checked.
            if (file != null && file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void removeEntry(String key) {
        if (!TextUtils.isEmpty(key)) entries.remove(key);
    }

    /**
     * Returns 0 for an empty key or a key with no stored count.
     */
    public int getCount(String key) {
        int count = 0;
        if (!TextUtils.isEmpty(key)) {
            if (counts == null) {
                counts = new HashMap<>();
            }
            if (counts.containsKey(key)) {
                count = counts.get(key);
            }
        }
        return count;
    }

    public void putEntry(String key, CacheEntry entry) {
        if (!TextUtils.isEmpty(key)) {
            entries.put(key, entry);
        }
    }

    /**
     * The first check skips the lock once the instance exists; the second, under the lock, stops
     * two threads from both creating one.
     */
    public static DownloadCache getInstance() {
        if (sInstance == null) {
            synchronized (DownloadCache.class) {
                if (sInstance == null) {
                    sInstance = new DownloadCache();
                }
            }
        }
        return sInstance;
    }

    void updateTimestamp() {
        lastUpdateMillis = System.currentTimeMillis();
    }

    long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        // The result has end - start chars, so start must be at least 0 and end at most the table
        // length; decode(0, 25, 4839) reads all 25 entries here.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

}
