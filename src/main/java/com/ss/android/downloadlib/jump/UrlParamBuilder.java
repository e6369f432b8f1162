package com.ss.android.downloadlib.jump;

import org.json.JSONObject;

/**
 * Builds the extra string a download task carries (its notification and monitor see it): a JSON
 * object with the ad id, the URL a click on the notification opens, whether toasts are shown and
 * the model type.
 */
public class UrlParamBuilder {
    /**
     * id is a string even when it holds a numeric ad id; show_toast is stored as a JSON boolean.
     */
    public static String buildExtra(String id, String notificationJumpUrl, boolean showToast, String modelType) {
        JSONObject extra = new JSONObject();
        AppUtils.putJsonSafely(extra, "id", id);
        AppUtils.putJsonSafely(extra, "notification_jump_url", notificationJumpUrl);
        AppUtils.putJsonSafely(extra, "show_toast", showToast);
        AppUtils.putJsonSafely(extra, "model_type", modelType);
        return extra.toString();
    }
}
