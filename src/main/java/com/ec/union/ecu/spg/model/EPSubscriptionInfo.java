/*
 * Carries one subscription's state: its payCode, whether it is still valid, and its purchase and
 * expiration times as longs. The JSONObject and String constructors both reach the private
 * setupData(JSONObject), the String one by way of a parse step that catches JSONException. Missing
 * keys fall back to an empty string, false or 0. Unlike the product classes, no JSON text is kept.
 */
package com.ec.union.ecu.spg.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EPSubscriptionInfo {

    /**
     * Encoded character table supplying the four JSON key names and the toString labels.
     */
    private static short[] encoded = {353, 368, 360, 338, 382, 373, 372, 1464, 1470, 1449, 1464, 1437, 1450, 1447, 1442,
            1455, 7525, 7520, 7527, 7542, 7549, 7540, 7526, 7536, 7489, 7548, 7544, 7536, 13697, 13724, 13716, 13709,
            13718, 13701, 13712, 13709, 13707, 13706, 13728, 13701, 13712, 13697, 24092, 24073, 24074, 24108, 24123,
            24106, 24122, 24107, 24112, 24105, 24109, 24112, 24118, 24119, 24080, 24119, 24127, 24118, 24098, 24105,
            24120, 24096, 24090, 24118, 24125, 24124, 24164, 24190, 21188, 21192, 21147, 21149, 21130, 21147, 21182,
            21129, 21124, 21121, 21132, 21205, 18382, 18370, 18322, 18327, 18320, 18305, 18314, 18307, 18321, 18311,
            18358, 18315, 18319, 18311, 18399, 24087, 24091, 24158, 24131, 24139, 24146, 24137, 24154, 24143, 24146,
            24148, 24149, 24191, 24154, 24143, 24158, 24070};

    private long expirationDate;
    private long purchaseTime;
    private boolean subsValid;
    private String payCode;

    public EPSubscriptionInfo() {
    }

    public EPSubscriptionInfo(JSONObject jobj) {
        setupData(jobj);
    }

    /**
     * A malformed string is caught as JSONException in setupData(String), leaving payCode null,
     * subsValid false and both times 0.
     */
    public EPSubscriptionInfo(String jsonret) {
        setupData(jsonret);
    }

    /**
     * Overloads setupData so the String constructor can parse and then share the JSONObject path
     * below.
     */
    private void setupData(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            setupData(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isSubsValid() {
        return subsValid;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setSubsValid(boolean subsValid) {
        this.subsValid = subsValid;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    private void setupData(JSONObject jsonObject) {
        // optString, optBoolean and optLong return the given default when a key is missing, so an
        // empty JSONObject gives "", false, 0 and 0.
        payCode = jsonObject.optString(decode(0, 7, 273), "");
        subsValid = jsonObject.optBoolean(decode(7, 16, 1483), false);
        purchaseTime = jsonObject.optLong(decode(16, 28, 7445), 0L);
        // The time values are copied as raw longs; no unit is applied or checked here.
        expirationDate = jsonObject.optLong(decode(28, 42, 13796), 0L);
    }

    public String getPayCode() {
        return payCode;
    }

    @Override
    public String toString() {
        // Labels come from four slices of the table; the boolean and long values are appended
        // without quotes.
        return decode(42, 70, 24153) + payCode + '\'' +
                decode(70, 82, 21224) + subsValid +
                decode(82, 97, 18402) + purchaseTime +
                decode(97, 114, 24123) + expirationDate +
                '}';
    }

    // 按异或密钥解码编码表中的一段字符
    private static String decode(int start, int end, int key) {
        // The slice (42, 70) produces 28 characters, one XORed table entry each.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
