/*
 * Forwards analytics events to the AdEventListener held by AdDownloadGlobals, tagging each with a
 * numeric type of 3, 2 or 6. When no listener is registered, the event is dropped without any
 * error.
 */
package com.ss.android.downloadlib.jump;

import com.ss.android.download.api.config.AdEventListener;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;

import org.json.JSONObject;

public class EventLogger {

    public static void sendEventType3(String event, String tag, JSONObject extra) {
        AdEventListener executor =
                AdDownloadGlobals.getDownloadExecutor();
        if (executor != null) {
            executor.onEvent(3, event, tag, extra);
        }
    }

    public static void sendEventType2(String event, String tag, JSONObject extra) {
        AdEventListener executor =
                AdDownloadGlobals.getDownloadExecutor();
        if (executor != null) {
            executor.onEvent(2, event, tag, extra);
        }
    }

    public static void sendEventType6(String event, String tag, JSONObject extra) {
        AdEventListener executor =
                AdDownloadGlobals.getDownloadExecutor();
        if (executor != null) {
            executor.onEvent(6, event, tag, extra);
        }
    }

    public static void sendEvent(String tag, String label) {
        // The tag argument is passed as the event name and label as the tag, with no extra JSON,
        // as a type-6 event.
        sendEventType6(tag, label, null);
    }
}
