package com.ec.union.ad.sdk.platform;

/**
 * Ad lifecycle callbacks that a platform ad sends to the host.
 */
public interface IECAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdDismissed();

    /**
     * Banner sends this for platform-init, load and render failures alike.
     */
    void onAdFailed(ECAdError error);

    void onAdReward();
}
