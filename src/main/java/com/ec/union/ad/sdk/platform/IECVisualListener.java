package com.ec.union.ad.sdk.platform;

/**
 * Callback of the visual overlay request made on ad show.
 */
public interface IECVisualListener {
}
