package com.ec.ke.shen;

import com.ec.union.ecu.spg.model.DetailedPayInfo;

/**
 * Hears the outcome of a detailed pay query: the info on success, or a failure message.
 */
public interface DetailedPayCallback {
    void onSuccess(DetailedPayInfo detailedPayInfo);

    void onFailure(String message);
}
