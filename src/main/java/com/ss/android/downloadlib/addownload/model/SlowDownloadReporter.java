/*
 * A lazily created singleton that sends a wait-time event for an ad when a per-position setting is
 * on and the measured wait exceeds a configurable threshold. getInstance uses double-checked
 * locking over a volatile field.
 */
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class SlowDownloadReporter {
    private static volatile SlowDownloadReporter instance;

    public static SlowDownloadReporter getInstance() {
        if (instance == null) {
            // Locks on InstalledAppCache's class monitor, so it contends with any code that
            // synchronizes on that class.
            synchronized (InstalledAppCache.class) {
                if (instance == null) {
                    instance = new SlowDownloadReporter();
                }
            }
        }
        return instance;
    }

    private SlowDownloadReporter() {

    }


    /**
     * Settings are looked up by the ad's position, not by a download id. For example, beforeWait
     * 1000 and afterWait 1700 give 700, which exceeds the default threshold of 500 and is reported
     * together with 1700 and a fixed 1. A beforeWait of zero or less never reports, and a null ad
     * info does nothing.
     */
    public void reportWaitTime(int beforeWait, int afterWait, DownloadAdInfo downloadAdInfo) {
        if (downloadAdInfo != null) {
            DownloadSettings settings = DownloadSettings.getById(downloadAdInfo.getPosition());
            // Any non-zero value enables the report.
            if (settings.getInt(decrypt(0, 17, 5562), 0) != 0) {
                int waitTime = afterWait - beforeWait;
                if (beforeWait > 0 && waitTime > settings.getInt(decrypt(17, 51, 7965), 500)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(decrypt(51, 68, 5416), waitTime);
                        jsonObject.put(decrypt(68, 90, 9761), afterWait);
                        jsonObject.put(decrypt(90, 101, 3032), 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdEventReporter.getInstance().sendEventWithJson(decrypt(101, 111, 3817), jsonObject, downloadAdInfo);
                }
            }
        }
    }

    /**
     * decrypt slices this table by [start, end) with per-call keys. Edits shift every later slice.
     */
    private static short[] stringTable = {5576, 5599, 5578, 5589, 5576, 5582, 5605, 5595, 5578, 5587, 5605, 5586, 5587, 5584, 5595, 5593, 5585, 8062, 8053, 8056, 8062, 8054, 8002, 8060, 8045, 8052, 8002, 8053, 8052, 8055, 8060, 8062, 8054, 8002, 8043, 8056, 8047, 8046, 8052, 8050, 8051, 8002, 8062, 8050, 8057, 8056, 8002, 8057, 8052, 8059, 8059, 5470, 5453, 5466, 5467, 5441, 5447, 5446, 5495, 5451, 5447, 5452, 5453, 5495, 5452, 5441, 5454, 5454, 9800, 9807, 9810, 9813, 9792, 9805, 9805, 9796, 9797, 9854, 9815, 9796, 9811, 9810, 9800, 9806, 9807, 9854, 9794, 9806, 9797, 9796, 2992, 2993, 2994, 3001, 3003, 2995, 2951, 2988, 2977, 2984, 3005, 3720, 3737, 3712, 3766, 3713, 3712, 3715, 3720, 3722, 3714};

    // Decodes an XOR-obfuscated string from the table
    private static String decrypt(int start, int end, int xorKey) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            data[i] = (char) (stringTable[start + i] ^ xorKey);
        }
        return new String(data);
    }
}
