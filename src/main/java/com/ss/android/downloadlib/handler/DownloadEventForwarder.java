/*
 * Receives the downloader's monitor callbacks and forwards them as ad events. It does so only for
 * downloads that map to a cached ad model. Each call looks up the `DownloadInfo` by id, then the
 * ad model. Calls with an unknown download or no ad model are dropped silently. For one specific
 * event tag, the status data is copied, filled with download details and tagged with the ad id
 * before sending. All other status tags pass their data through unchanged.
 */
package com.ss.android.downloadlib.handler;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadActionTracker;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.monitor.IDownloadMonitorCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

/**
 * 将下载事件转发到广告事件
 */

public class DownloadEventForwarder implements IDownloadMonitorCallback {
    /**
     * XOR-encoded characters for the matched event tag and the ad-id key. Slices [0, 19) and [19,
     * 27) are used.
     */
    private static short[] ENCODED_STRINGS = {5907, 5908, 5897, 5902, 5915, 5910, 5910, 5925, 5900, 5907, 5919, 5901,
            5925, 5896, 5919, 5897, 5903, 5910, 5902, 3629, 3631, 3620, 3621, 3628, 3615, 3625, 3620};

    @Override
    public void onMonitorStatus(int downloadId, String eventTag, JSONObject data) {
        JSONObject eventObj;
        // A download id that the downloader no longer knows ends the call with no event.
        DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadId);
        if (downloadInfo == null) {
            return;
        }
        DownloadAdInfo model = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        if (model != null) {
            // Only this one tag gets the enriched form. Cloning `data` first keeps the caller's
            // JSON object from being modified.
            if (decode(0, 19, 6010).equals(eventTag)) {
                eventObj = AppUtils.cloneJson(data);
                DownloadActionTracker.fillDownloadInfo(eventObj, downloadInfo);
                // The ad id is boxed as a `Long` before being added to the copied object.
                AppUtils.putJsonSafely(eventObj, decode(19, 27, 3648), Long.valueOf(model.getAdId()));
            } else {
                // Other tags send the caller's own object, which is not copied.
                eventObj = data;
            }

            AdEventReporter.getInstance().sendEventWithJson(eventTag, eventObj, model);
        }
    }

    @Override
    public void onMonitorEvent(int downloadId, String eventTag, JSONObject data) {
        DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadId);
        if (downloadInfo == null) {
            return;
        }
        DownloadAdInfo model = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        if (model != null) {
            // Plain monitor events go out as label events, with no extra fields added.
            AdEventReporter.getInstance().sendLabelEvent(eventTag, data, model);
        }
    }

    // 解码字符串表中 [start, end) 的一段
    private static String decode(int start, int end, int key) {
        // Builds `end - start` characters, each being a table entry XOR `key`.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }

}
