package com.ec.union.ecu.spg.intface;

public interface IECQuitResultListener {
    /**
     * Exactly one of these answers each quit request.
     */
    void onQuit();

    void onCancel();
}
