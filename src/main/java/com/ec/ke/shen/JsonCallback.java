package com.ec.ke.shen;

import org.json.JSONObject;

/**
 * Hears a parsed JSON answer, or a failure message when none could be had.
 */
public interface JsonCallback {
    void onSuccess(JSONObject jsonObject);

    void onFailure(String message);
}
