package com.ec.union.ad.sdk.api;

/**
 * The ad types; getAdType() is the name the type goes by in requests, reports and the stored
 * ad-slot state.
 */
public enum ECAdType {
    /**
     * The strings, not the enum names, are what gets stored and sent. Changing one breaks matching
     * with ad-slot state already stored.
     */
    SPLASH("Splash"),
    BANNER("Banner"),
    INTERSTITIAL("Interstitial"),
    FEED("Feed"),
    FULLVIDEO("FullVideo"),
    REWARDVIDEO("RewardVideo");

    private final String adType;

    ECAdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }
}
