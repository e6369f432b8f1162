/*
 * Collects the fields of one ad event report through setters only. Nothing in this class reads
 * them back.
 */
package com.ec.ke.shen;

/**
 * An ad event report: ad type, slot, event name, event text and request id, with the ad source.
 */
public class AdEventReport {
    /**
     * Following the class comment's order, the five string fields hold ad type, slot, event name,
     * event text and request id. There is no fourth value field.
     */
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fifthValue;
    private String sixthValue;
    /**
     * The AdSource is kept by reference, so later changes to that object are also seen through
     * this report.
     */
    private AdSource nestedValue;

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    public void setFifthValue(String fifthValue) {
        this.fifthValue = fifthValue;
    }

    public void setSixthValue(String sixthValue) {
        this.sixthValue = sixthValue;
    }

    public void setNestedValue(AdSource nestedValue) {
        this.nestedValue = nestedValue;
    }
}
