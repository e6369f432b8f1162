/*
 * Stores a list of AdInfo records in SharedPreferences as one JSON object string and reads it
 * back. saveEntries keys each record by its versionCode, so records that share a versionCode
 * collapse into one, and the later one in list order wins. loadEntries rebuilds a list from every
 * value that parses. clearEntry overwrites the value with an empty string, which loadEntries reads
 * as no data.
 */
package com.ss.android.downloadlib.addownload.install;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdInfo;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

class EntryStorage {
    /**
     * A null list leaves the stored value untouched. If building the JSON fails partway, the
     * entries added before the failure are still written.
     */
    void saveEntries(String prefsName, String key, CopyOnWriteArrayList<AdInfo> entries) {
        if (entries != null) {
            JSONObject json = new JSONObject();

            try {
                Iterator iterator = entries.iterator();

                while(iterator.hasNext()) {
                    AdInfo entry = (AdInfo)iterator.next();
                    if (entry != null) {
                        json.put(String.valueOf(entry.versionCode), entry.toJson());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Mode 0 is Context.MODE_PRIVATE. apply() commits the edit asynchronously, so a read
            // straight afterwards in the same process sees the new value.
            AdDownloadGlobals.getContext().getSharedPreferences(prefsName, 0).edit().putString(key, json.toString()).apply();
        }

    }

    @NonNull
    CopyOnWriteArrayList<AdInfo> loadEntries(String prefsName, String key) {
        // Never returns null. On a parse failure it returns whatever entries were collected before
        // the failure, possibly none. Order follows the JSON object's key iteration.
        CopyOnWriteArrayList entries = new CopyOnWriteArrayList();

        try {
            String stored = AdDownloadGlobals.getContext().getSharedPreferences(prefsName, 0).getString(key, "");
            if (!TextUtils.isEmpty(stored)) {
                JSONObject json = new JSONObject(stored);
                Iterator keys = json.keys();

                while(keys.hasNext()) {
                    String entryKey = (String)keys.next();
                    AdInfo entry = AdInfo.fromJson(json.optJSONObject(entryKey));
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entries;
    }

    void clearEntry(String prefsName, String key) {
        // Null or empty names are ignored without any write.
        if (!TextUtils.isEmpty(prefsName) && !TextUtils.isEmpty(key)) {
            AdDownloadGlobals.getContext().getSharedPreferences(prefsName, 0).edit().putString(key, "").apply();
        }

    }
}
