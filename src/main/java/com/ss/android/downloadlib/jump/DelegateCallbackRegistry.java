/*
 * Holds pending callbacks keyed by a string id while a permission request runs in a separate
 * delegate activity, then hands the outcome back. requestWithCallback stores the callback and
 * starts the request under a new id. completeCallback or dispatchResult later removes the callback
 * by that id and invokes it, so a second call with the same id finds nothing. The map is wrapped
 * with Collections.synchronizedMap, which makes each single put or remove atomic.
 */
package com.ss.android.downloadlib.jump;

import android.text.TextUtils;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DelegateCallbackRegistry {

    private static Map<String, Callback> callbacks =
            Collections.synchronizedMap(new HashMap<String, Callback>());

    public static boolean handleUrl(String uri) {
        // Delegates the check for uri to the global download settings, using the global context.
        return AdDownloadGlobals.getDownloadSettings()
                .hasPermission(AdDownloadGlobals.getContext(), uri);
    }

    public static void completeCallback(String id) {
        if (!TextUtils.isEmpty(id)) {
            // Removing the callback before invoking it means each callback runs at most once.
            Callback callback = removeCallback(id);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public static void dispatchResult(String id, String result) {
        if (!TextUtils.isEmpty(id)) {
            Callback callback = removeCallback(id);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    public static void requestWithCallback(String[] permissions, Callback callback) {
        if (permissions != null && permissions.length > 0) {
            // The id is the current time in milliseconds, so two requests started in the same
            // millisecond share a key and the later callback replaces the earlier one.
            String key = String.valueOf(System.currentTimeMillis());
            // The callback is registered before the activity starts, so it is already in the map
            // when results arrive. A null callback is not stored, but the request still starts.
            putCallback(key, callback);
            TTDelegateActivity.startPermissionRequest(key, permissions);
        }
    }

    private static Callback removeCallback(String key) {
        return !TextUtils.isEmpty(key) ? callbacks.remove(key) : null;
    }

    private static void putCallback(String key, Callback callback) {
        if (!TextUtils.isEmpty(key) && callback != null) {
            callbacks.put(key, callback);
        }
    }

    public interface Callback {
        void onComplete();
        void onResult(String result);
    }
}
