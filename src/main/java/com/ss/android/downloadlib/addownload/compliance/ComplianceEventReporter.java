/*
 * Static helpers that send compliance events through the shared ad event reporter. Status codes
 * are wrapped in a JSON extra under one key, and the download bundle is either passed in directly
 * or looked up from the download cache by id.
 */
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.event.AdEventReporter;

import org.json.JSONObject;

class ComplianceEventReporter {

    private static short[] $ = {};

    /**
     * The status goes into a new JSON extra; a failure while adding it is only printed, and the
     * event is still sent.
     */
    public static void sendStatusEvent(int status, AdDownloadBundle bundle) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt($(29, 39, 403), status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventReporter.getInstance().sendEventWithJson($(39, 58, 8568), extra, bundle);
    }

    /**
     * Same status event as sendStatusEvent, but the bundle is looked up from the download cache by
     * id.
     */
    public static void sendStatusById(int status, long id) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt($(0, 10, 8516), status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventReporter.getInstance().sendEventWithJson($(10, 29, 2665), extra, AdDownloadCache.getInstance().getBundle(id));
    }

    public static void sendEventWithExtra(String event, JSONObject extra, long downloadId) {
        AdEventReporter.getInstance().sendEventWithJson(event, extra, AdDownloadCache.getInstance().getBundle(downloadId));
    }

    public static void sendEvent(String event, AdDownloadBundle bundle) {
        AdEventReporter.getInstance().sendEventWithLabel(event, bundle);
    }

    /**
     * Sends the event with no extra JSON.
     */
    public static void sendEventById(String event, long id) {
        sendEventWithExtra(event, null, id);
    }

    /**
     * Sets the refer on the bundle's event config and sends the event only when the bundle is
     * valid; otherwise nothing happens.
     */
    public static void setReferAndSend(String refer, long downloadId) {
        AdDownloadBundle bundle = AdDownloadCache.getInstance().getBundle(downloadId);
        if (!bundle.isInvalid()) {
            bundle.eventConfig.setRefer(refer);
            AdEventReporter.getInstance().sendEventWithLabel($(58, 77, 4261), bundle);
        }
    }

    // 解码混淆的字符串
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) ($[start + i] ^ key);
        }
        return new String(chars);
    }

}
