/*
 * Holds the parsed ad configuration of a slot. Nothing here assigns the fields, so each one stays
 * null until code outside this class fills it, and any getter can return null.
 */
package com.ec.ke.shen;

import java.util.List;

/**
 * A slot's ad configuration: its waterfall of ad sources (slots) with one channel setting each
 * (adList, same order), a value the app keeps, and extras.
 */
public class AdConfigResponse {
    private List<AdSource> slots;
    private List<AdConfig> adList;
    private String cacheValue;
    private Extra extra;

    public List<AdSource> getSlots() {
        return slots;
    }

    public List<AdConfig> getAdList() {
        return adList;
    }

    public String getCacheValue() {
        return cacheValue;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * rewardReady defaults to false when nothing sets it.
     */
    public static class Extra {
        private boolean rewardReady;

        public boolean isRewardReady() {
            return rewardReady;
        }
    }
}
