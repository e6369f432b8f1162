package com.ec.union.ad.sdk.platform;

/**
 * Handed to a feed ad through its setFeedAdDataListener, when the ad class declares one.
 */
public interface IECAdFeedAdDataListener {
}
