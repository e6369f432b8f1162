/*
 * Read-only record of one waterfall entry. It has getters only, so every field is set from outside
 * and any of them may be null.
 */
package com.ec.ke.shen;

/**
 * One ad source of a slot's waterfall: the platform (comId, a plug-in's sdkNm), its ad id and
 * key/value JSON text, and the ids reported with it.
 */
public class AdSource {
    private String comId;
    private String adId;
    /**
     * Kept as raw JSON text; nothing in this class parses it.
     */
    private String keyValues;
    private String slotId;
    private String platformId;
    private String title;
    private String appId;
    private String decodedImageData;

    public String getComId() {
        return comId;
    }

    public String getAdId() {
        return adId;
    }

    public String getKeyValues() {
        return keyValues;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getTitle() {
        return title;
    }

    public String getAppId() {
        return appId;
    }

    public String getDecodedImageData() {
        return decodedImageData;
    }
}
