package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.ec.union.ad.sdk.platform.IECAdListener;
import com.ec.union.ad.sdk.pri.core.AdController;

/**
 * The game's handle on one ad of one type; the listener hears its ready, show, click, dismiss,
 * reward and failure.
 */
public class ECAd {
    /**
     * Set once in the constructor; every public call goes straight to it.
     */
    private AdController controller;

    public ECAd(Activity activity, IECAdListener listener, ECAdType adType) {
        // Passes a null container, so this form suits ad types other than banner and feed.
        this(activity, null, listener, adType);
    }

    /**
     * Banner and feed ads show in the given container.
     */
    public ECAd(Activity activity, ViewGroup container, IECAdListener listener, ECAdType adType) {
        this.controller = new AdController(activity, container, listener, adType);
    }

    public void loadAd(String posId) {
        controller.loadAdWithPermission(posId);
    }

    public void showAd(String posId) {
        controller.showAd(posId);
    }

    public void setVisibility(boolean visible) {
        controller.setVisibility(visible);
    }
}
