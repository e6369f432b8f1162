package com.ec.union.toutiaoad;

/**
 * Holds constants only; the permission list is an empty array, not null, so callers can loop over
 * it directly.
 */
public class Config {
    /**
     * Runtime permissions the ad platform asks for before an ad request: none beyond the
     * manifest's.
     */
    public final static String[] PLATFORM_PERMISSION = new String[]{
    };
}
