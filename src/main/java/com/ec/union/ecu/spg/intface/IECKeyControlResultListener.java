package com.ec.union.ecu.spg.intface;

import org.json.JSONObject;

public interface IECKeyControlResultListener {
    /**
     * The settings arrive as raw JSON for the caller to read.
     */
    void onSuccess(JSONObject jsonObject);

    void onFailure(String message);
}
