/*
 * Persists DownloadAdInfo records as JSON strings in a private SharedPreferences file, keyed by ad
 * id, and reads them back. Writes and removals are queued on DownloadThreadManager's async pool
 * and committed with apply, so they are not visible when the call returns. loadAll skips entries
 * whose key is not a positive long or whose value fails to parse. A single instance comes from the
 * holder class.
 */
package com.ss.android.downloadlib.addownload.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdEventDispatcher {

    /**
     * Always returns a new map. For example, a key of "abc" throws NumberFormatException, which is
     * printed and skipped, and a key of "0" is dropped.
     */
    @NonNull
    ConcurrentHashMap<Long, DownloadAdInfo> loadAll() {
        ConcurrentHashMap<Long, DownloadAdInfo> dataMaps = new ConcurrentHashMap<>();
        Map<String, ?> allMap = getPrefs().getAll();
        if (allMap != null) {
            for (Map.Entry<String, ?> entry : allMap.entrySet()) {
                if (entry.getValue() != null) {
                    try {
                        long adId = Long.valueOf(entry.getKey());
                        // String.valueOf turns any stored value into text before JSON parsing.
                        DownloadAdInfo adInfo = DownloadAdInfo.fromJson(new JSONObject(String.valueOf(entry.getValue())));

                        if (adId > 0 && adInfo != null) {
                            dataMaps.put(adId, adInfo);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        }
        return dataMaps;
    }

    public void save(DownloadAdInfo downloadAdInfo) {
        List<DownloadAdInfo> list = new ArrayList<>();
        list.add(downloadAdInfo);
        saveAll(list);
    }

    private SharedPreferences getPrefs() {
        Context context = AdDownloadGlobals.getContext();
        // The file name comes from the table. MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(decrypt(0, 20, 7679), Context.MODE_PRIVATE);
    }

    /**
     * The lock covers only the empty check and the submission, not the write. The collection is
     * iterated later on the pool thread, so caller changes made after this returns affect what is
     * written. Null entries and ad id 0 are skipped, and a repeated id overwrites the earlier
     * value.
     */
    public void saveAll(final Collection<DownloadAdInfo> collection) {
        synchronized (this) {
            if (collection == null || collection.isEmpty()) {
                return;
            }

            DownloadThreadManager.getInstance().executeOnAsyncPool(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefs = getPrefs();

                    SharedPreferences.Editor editor = prefs.edit();
                    for (DownloadAdInfo adInfo : collection) {
                        if (adInfo != null && adInfo.getAdId() != 0) {
                            String entryName = String.valueOf(adInfo.getAdId());

                            editor.putString(entryName, adInfo.toJson().toString());
                        }
                    }
                    editor.apply();
                }
            }, true);
        }
    }

    /**
     * The keys must be ad ids in decimal text to match what saveAll wrote.
     */
    public void removeByKeys(final List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        DownloadThreadManager.getInstance().executeOnAsyncPool(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getPrefs();

                SharedPreferences.Editor editor = prefs.edit();
                for (String entryName : list) {
                    editor.remove(entryName);
                }

                editor.apply();
            }
        }, true);

    }

    /**
     * Class initialization creates the instance lazily on the first getInstance, and the JVM makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        private static AdEventDispatcher instance = new AdEventDispatcher();

    }

    private AdEventDispatcher() {}

    public static AdEventDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private static short[] stringTable = {7564, 7567, 7584, 7582, 7579, 7584, 7579, 7568, 7560, 7569, 7571, 7568, 7582, 7579, 7584, 7578, 7561, 7578, 7569, 7563};

    // Decodes an XOR-obfuscated string from the table
    private static String decrypt(int start, int end, int xorKey) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            data[i] = (char) (stringTable[start + i] ^ xorKey);
        }
        return new String(data);
    }
}
