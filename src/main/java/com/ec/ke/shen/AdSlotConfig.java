package com.ec.ke.shen;

import java.util.List;

/**
 * A slot request: the ad type, the slot (posId) and the name/version of each plug-in that is up.
 */
public class AdSlotConfig {
    private String adType;
    private String posId;
    /**
     * One name and version pair per plug-in that is up, in the order given.
     */
    private List<ConfigPair> sdkInfos;

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setSdkInfos(List<ConfigPair> sdkInfos) {
        this.sdkInfos = sdkInfos;
    }
}
