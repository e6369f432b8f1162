package com.ec.union.ad.sdk.platform;

/**
 * User events on a feed ad that is already shown.
 */
public interface IECAdFeedInteractListener {
    void onClick();

    void onClose();

    void onShow();
}
