package com.ec.union.ecu.spg.intface;

public interface IECUserDataEventResultListener {
    /**
     * Only acknowledges the report; no data comes back.
     */
    void onSuccess();

    void onFailure(String message);
}
