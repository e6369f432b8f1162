/*
 * Holds one detailed payment record that can be filled from setters, a JSONObject or a JSON
 * string. Both JSON paths go through setupData, which keeps the full JSON text in jsonString and
 * copies each known key into a field, using an empty string or 0 when a key is absent. Two
 * converters turn the record into a PaymentResultInfo: one from the saved JSON text, one from
 * three fields. The setters do not update jsonString, so after a change the two converters can
 * disagree.
 */
package com.ec.union.ecu.spg.model;

import org.json.JSONObject;

/**
 * <description>详细地充值信息实体类</description>
 */
public class DetailedPayInfo {

    /**
     * Encoded character table supplying the JSON key names and toString labels through decode.
     */
    private static short[] encoded = {12659, 12657, 12652, 12647, 12662, 12640, 12663, 12618, 12647, 7294, 7292, 7265,
            7274, 7291, 7277, 7290, 7232, 7279, 7267, 7275, 7705, 7707, 7686, 7693, 7708, 7690, 7709, 7725, 7692, 7706,
            7690, 997, 999, 1018, 1009, 992, 1014, 993, 965, 999, 1020, 1014, 1008, 1046, 1031, 1055, 1061, 1033, 1026,
            1027, 5323, 5336, 5351, 5338, 5324, 5325, 5338, 5345, 5324, 886, 874, 871, 882, 841, 884, 866, 867, 884,
            847, 866, 490, 507, 483, 456, 511, 489, 495, 502, 494, 468, 501, 494, 499, 508, 483, 463, 488, 502, 1465,
            1467, 1446, 1453, 1468, 1450, 1469, 1437, 1456, 1465, 1452, 23174, 23207, 23222, 23203, 23211, 23214, 23207,
            23206, 23186, 23203, 23227, 23179, 23212, 23204, 23213, 23225, 23218, 23203, 23227, 23169, 23213, 23206,
            23207, 23295, 23269, 29346, 29358, 29421, 29438, 29377, 29436, 29418, 29419, 29436, 29383, 29418, 29363,
            29353, 22920, 22916, 22996, 22998, 22987, 22976, 22993, 22983, 22992, 23021, 22976, 22937, 22915, 23249,
            23261, 23181, 23183, 23186, 23193, 23176, 23198, 23177, 23219, 23196, 23184, 23192, 23232, 23258, 21006,
            20994, 21074, 21072, 21069, 21062, 21079, 21057, 21078, 21094, 21063, 21073, 21057, 21023, 20997, 18032,
            18044, 17964, 17966, 17971, 17976, 17961, 17983, 17960, 17932, 17966, 17973, 17983, 17977, 18017, 18043,
            29271, 29275, 29195, 29193, 29204, 29215, 29198, 29208, 29199, 29231, 29186, 29195, 29214, 29254, 23739,
            23735, 23783, 23803, 23798, 23779, 23768, 23781, 23795, 23794, 23781, 23774, 23795, 23722, 23728, 29536,
            29548, 29500, 29485, 29493, 29470, 29481, 29503, 29497, 29472, 29496, 29442, 29475, 29496, 29477, 29482,
            29493, 29465, 29502, 29472, 29553, 29547};

    //产品ID
    private String productId;
    //产品名称
    private String productName;
    //产品描述
    private String productDesc;
    //产品单价
    private String productPrice;
    //支付渠道标识码
    private String payCode;
    //游戏订单号
    private String cpOrderId;
    //平台订单号
    private String platOrderId;
    //通知支付结果的url 地址
    private String payResultNotifyUrl;
    //产品类型
    private int productType;
    //对象json字符串
    private String jsonString;

    /**
     * Passes jsonString as it stands; for an instance made with the no-arg constructor and never
     * given setJsonString, that value is null.
     */
    public PaymentResultInfo getPaymentResultInfoFormJsonObj() {
        PaymentResultInfo result = new PaymentResultInfo(jsonString);
        return result;
    }

    /**
     * Uses only payCode, cpOrderId and productName; price, type and the platform order id are not
     * carried over.
     */
    public PaymentResultInfo getPaymentResultInfo() {
        return new PaymentResultInfo(payCode, cpOrderId, productName);
    }

    public DetailedPayInfo() {
    }

    /**
     * A null argument makes setupData throw NullPointerException at its first step.
     */
    public DetailedPayInfo(JSONObject jobj) {
        setupData(jobj);
    }

    /**
     * On any parse error the stack trace is printed and the object is left with all strings null
     * and productType 0, unlike a parsed object whose missing keys become empty strings.
     */
    public DetailedPayInfo(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            setupData(jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    
    public void setProductId(final String productId) {
        this.productId = productId;
    }

    
    public void setProductName(final String productName) {
        this.productName = productName;
    }

    
    public void setProductDesc(final String productDesc) {
        this.productDesc = productDesc;
    }

    
    public void setProductPrice(final String productPrice) {
        this.productPrice = productPrice;
    }

    
    public void setPayCode(final String payCode) {
        this.payCode = payCode;
    }

    
    public void setCpOrderId(final String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    
    public void setPlatOrderId(final String platOrderId) {
        this.platOrderId = platOrderId;
    }

    
    public void setPayResultNotifyUrl(final String payResultNotifyUrl) {
        this.payResultNotifyUrl = payResultNotifyUrl;
    }

    
    public void setProductType(final int productType) {
        this.productType = productType;
    }

    
    /**
     * Changes only the stored text; the other fields stay as they were, so
     * getPaymentResultInfoFormJsonObj and getPaymentResultInfo may then describe different data.
     */
    public void setJsonString(final String jsonString) {
        this.jsonString = jsonString;
    }

    
    public String getProductId() {
        return productId;
    }

    
    public String getProductName() {
        return productName;
    }

    
    public String getProductDesc() {
        return productDesc;
    }

    
    public String getProductPrice() {
        return productPrice;
    }

    
    public String getPayCode() {
        return payCode;
    }

    
    public String getCpOrderId() {
        return cpOrderId;
    }

    
    public String getPlatOrderId() {
        return platOrderId;
    }

    
    public String getPayResultNotifyUrl() {
        return payResultNotifyUrl;
    }

    
    public int getProductType() {
        return productType;
    }

    
    public String getJsonString() {
        return jsonString;
    }

    /**
     * Saves the input's text first, so jsonString keeps every key, including ones this class does
     * not read.
     */
    private void setupData(JSONObject jsonObject) {
        jsonString = jsonObject.toString();
        // optString with an empty-string default means a missing key gives "", never null; a JSON
        // null value is also returned as the default by org.json.
        productId = jsonObject.optString(decode(0, 9, 12547), "");
        productName = jsonObject.optString(decode(9, 20, 7182), "");
        productDesc = jsonObject.optString(decode(20, 31, 7785), "");
        productPrice = jsonObject.optString(decode(31, 43, 917), "");
        payCode = jsonObject.optString(decode(43, 50, 1126), "");
        cpOrderId = jsonObject.optString(decode(50, 59, 5288), "");
        platOrderId = jsonObject.optString(decode(59, 70, 774), "");
        payResultNotifyUrl = jsonObject.optString(decode(70, 88, 410), "");
        // optInt yields 0 when the key is missing or the value cannot be read as a number; a
        // numeric string such as "2" is read as 2.
        productType = jsonObject.optInt(decode(88, 99, 1481), 0);
    }

    @Override
    public String toString() {
        // Every string value is wrapped with a closing quote except productType, which is printed
        // bare; a null field prints as the text null.
        return decode(99, 124, 23234) + payCode + '\'' +
                decode(124, 137, 29326) + cpOrderId + '\'' +
                decode(137, 150, 22948) + productId + '\'' +
                decode(150, 165, 23293) + productName + '\'' +
                decode(165, 180, 21026) + productDesc + '\'' +
                decode(180, 196, 18012) + productPrice + '\'' +
                decode(196, 210, 29307) + productType +
                decode(210, 225, 23703) + platOrderId + '\'' +
                decode(225, 247, 29516) + payResultNotifyUrl + '\'' +
                '}';
    }

    // 按异或密钥解码编码表中的一段字符
    private static String decode(int start, int end, int key) {
        // Slice (0, 9) gives a 9-character key; the bounds here must stay within the table.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
