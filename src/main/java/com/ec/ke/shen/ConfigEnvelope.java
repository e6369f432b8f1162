package com.ec.ke.shen;

/**
 * The ad server's answer to a slot request: the slot's ad configuration and the product id it
 * belongs to.
 */
public class ConfigEnvelope {
    private String productId;
    private AdConfigResponse data;

    public String getProductId() {
        return productId;
    }

    /**
     * Returns data as parsed; no check is made here.
     */
    public AdConfigResponse getValidData() {
        return data;
    }
}
