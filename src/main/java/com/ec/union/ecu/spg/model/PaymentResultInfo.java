/*
 * Holds the outcome of a payment: pay code, order id, product name, a subscription-validity flag,
 * and purchase and expiration times. An instance is filled from a JSON string or object, both
 * routed through setupData, or from the setters and a deprecated three-argument constructor. Every
 * JSON key name and every toString label is rebuilt at run time by decodeString from the shared
 * encodedChars table.
 */
package com.ec.union.ecu.spg.model;

import org.json.JSONObject;

public class PaymentResultInfo {

    /**
     * 支付代码
     */
    private String payCode;
    private boolean subsIsValid;
    private String cpOrderId;
    private long expirationDate;
    private long purchaseTime;
    private String productName;

    public long getExpirationDate() {
        return expirationDate;
    }

    public PaymentResultInfo() {
        super();
    }

    /**
     * If the string is not valid JSON, the exception is printed and every field keeps its Java
     * default (null strings, false, 0), not the "" defaults setupData would give.
     */
    public PaymentResultInfo(String jsonString) {
        try {
            setupData(new JSONObject(jsonString));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the String constructor, this catches nothing, so a null json throws
     * NullPointerException from setupData.
     */
    public PaymentResultInfo(JSONObject json) {
        setupData(json);
    }

    @Override
    public String toString() {
        // Each label comes from its own slice of encodedChars with its own key. These slices run
        // in order from 64 to 165, after the 0 to 64 range that setupData reads its key names
        // from.
        return decodeString(64, 91, 20477) + payCode + "'" +
                decodeString(91, 104, 19924) + cpOrderId + "'" +
                decodeString(104, 119, 17059) + productName + "'" +
                decodeString(119, 133, 18775) + subsIsValid +
                decodeString(133, 148, 21075) + purchaseTime +
                decodeString(148, 165, 19167) + expirationDate +
                '}';
    }

    public String getPayCode() {
        return payCode;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    @Deprecated
    public PaymentResultInfo(String paycode, String orderid, String productName) {
        this.payCode=paycode;
        this.cpOrderId=orderid;
        this.productName=productName;
    }


    /**
     * The opt* calls never throw for a missing key. An absent string becomes "", an absent flag
     * false, and an absent time 0.
     */
    private void setupData(JSONObject json){
        payCode = json.optString(decodeString(0, 7, 7612), "");
        cpOrderId = json.optString(decodeString(7, 16, 12945), "");
        productName = json.optString(decodeString(16, 27, 13329), "");
        subsIsValid = json.optBoolean(decodeString(27, 38, 6490), false);
        purchaseTime = json.optLong(decodeString(38, 50, 571), 0);
        expirationDate = json.optLong(decodeString(50, 64, 2224), 0);
    }

    public void setExpirationDate(long time) {
        this.expirationDate=time;
    }

    public void setPurchaseTime(long time) {
        this.purchaseTime=time;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setProductName(String productName) {
        this.productName=productName;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isSubsIsValid() {
        return subsIsValid;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setSubsIsValid(boolean subsIsValid) {
        this.subsIsValid=subsIsValid;
    }

    /**
     * Each decodeString call reads the half-open range [start, end). Changing the length of one
     * entry shifts every later index pair in the class.
     */
    private static short encodedChars[] = {7628, 7645, 7621, 7679, 7635, 7640, 7641, 13042, 13025, 13022, 13027, 13045, 13044, 13027, 13016, 13045, 13409, 13411, 13438, 13429, 13412, 13426, 13413, 13407, 13424, 13436, 13428, 6441, 6447, 6456, 6441, 6419, 6441, 6412, 6459, 6454, 6451, 6462, 587, 590, 585, 600, 595, 602, 584, 606, 623, 594, 598, 606, 2261, 2248, 2240, 2265, 2242, 2257, 2244, 2265, 2271, 2270, 2292, 2257, 2244, 2261, 20397, 20380, 20356, 20368, 20376, 20371, 20361, 20399, 20376, 20366, 20360, 20369, 20361, 20404, 20371, 20379, 20370, 20358, 20365, 20380, 20356, 20414, 20370, 20377, 20376, 20416, 20442, 19960, 19956, 19895, 19876, 19867, 19878, 19888, 19889, 19878, 19869, 19888, 19945, 19955, 17039, 17027, 17107, 17105, 17100, 17095, 17110, 17088, 17111, 17133, 17090, 17102, 17094, 17054, 17028, 18811, 18807, 18724, 18722, 18741, 18724, 18718, 18724, 18689, 18742, 18747, 18750, 18739, 18794, 21119, 21107, 21027, 21030, 21025, 21040, 21051, 21042, 21024, 21046, 20999, 21050, 21054, 21046, 21102, 19187, 19199, 19130, 19111, 19119, 19126, 19117, 19134, 19115, 19126, 19120, 19121, 19099, 19134, 19115, 19130, 19170};
    /**
     * The result has end - start characters, each the table entry XORed with key and cast to char.
     * For example, decodeString(0, 7, k) combines entries 0 through 6 with k; an end below start
     * gives a negative array size and throws.
     */
    private static String decodeString(int start, int end, int key) {
        int size = end - start;
        char[] chars = new char[size];
        for (int charIndex = 0; charIndex < size; charIndex++) {
            chars[charIndex] = ((char) (encodedChars[start + charIndex] ^ key));
        }
        return new String(chars);
    }
}
