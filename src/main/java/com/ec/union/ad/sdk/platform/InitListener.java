package com.ec.union.ad.sdk.platform;

/**
 * Told by a plug-in entry whether its SDK initialised.
 */
public interface InitListener {
    void onSuccess();

    /**
     * Called in place of onSuccess; error holds the reason.
     */
    void onFail(ECAdError error);
}
