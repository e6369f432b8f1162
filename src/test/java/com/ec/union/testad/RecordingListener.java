package com.ec.union.testad;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

/**
 * The app's ad listener in tests: writes each event it hears into events.
 */
public class RecordingListener implements IECAdListener {
    /**
     * Each event ends in a space and a failure carries its code: a no-fill gives "failed 110 ".
     */
    public final StringBuilder events = new StringBuilder();

    public void onAdReady() { events.append("ready "); }
    public void onAdShow() { events.append("show "); }
    public void onAdClick() { events.append("click "); }
    public void onAdDismissed() { events.append("dismissed "); }
    public void onAdFailed(ECAdError error) { events.append("failed ").append(error.getErrorCode()).append(' '); }
    public void onAdReward() { events.append("reward "); }
}
