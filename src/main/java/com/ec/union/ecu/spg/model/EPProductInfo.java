/*
 * Describes one purchasable product, filled from setters, a JSONObject or a JSON string. Both JSON
 * constructors funnel into setupData, which keeps the whole JSON text and copies six known keys
 * into fields with empty-string or 0 defaults. toString joins decoded labels with the current
 * field values. The setters leave jsonString unchanged, so it can drift from the fields after
 * edits.
 */
package com.ec.union.ecu.spg.model;

import org.json.JSONObject;

/**
 * 产品信息对象
 */

public class EPProductInfo {

    /**
     * Encoded character table holding the JSON key names and toString labels, read through decode.
     */
    private static short[] encoded = {2877, 2860, 2868, 2830, 2850, 2857, 2856, 13127, 13125, 13144, 13139, 13122,
            13140, 13123, 13182, 13139, 6196, 6198, 6187, 6176, 6193, 6183, 6192, 6154, 6181, 6185, 6177, 3864, 3866,
            3847, 3852, 3869, 3851, 3868, 3884, 3853, 3867, 3851, 2741, 2743, 2730, 2721, 2736, 2726, 2737, 2709, 2743,
            2732, 2726, 2720, 3305, 3307, 3318, 3325, 3308, 3322, 3309, 3277, 3296, 3305, 3324, 17225, 17244, 17244,
            17278, 17251, 17256, 17273, 17263, 17272, 17221, 17250, 17258, 17251, 17271, 17184, 17196, 17276, 17261,
            17269, 17231, 17251, 17256, 17257, 17201, 17195, 22657, 22669, 22749, 22751, 22722, 22729, 22744, 22734,
            22745, 22756, 22729, 22672, 22666, 17137, 17149, 17069, 17071, 17074, 17081, 17064, 17086, 17065, 17043,
            17084, 17072, 17080, 17120, 17146, 18914, 18926, 18878, 18876, 18849, 18858, 18875, 18861, 18874, 18826,
            18859, 18877, 18861, 18931, 18921, 20265, 20261, 20341, 20343, 20330, 20321, 20336, 20326, 20337, 20309,
            20343, 20332, 20326, 20320, 20280, 20258, 21242, 21238, 21158, 21156, 21177, 21170, 21155, 21173, 21154,
            21122, 21167, 21158, 21171, 21227};

    //产品ID
    private String productId;
    //产品名称
    private String productName;
    //产品描述
    private String productDesc;
    //产品售价
    private String productPrice;
    //商品类型
    private int productType;
    //支付渠道标识码
    private String payCode;
    //对象json字符串
    private String jsonString;

    public EPProductInfo() {
    }

    /**
     * A null JSONObject makes setupData throw NullPointerException when it reads the text.
     */
    public EPProductInfo(JSONObject jobj) {
        setupData(jobj);
    }

    /**
     * If parsing fails, the error is printed and every field keeps its Java default: null strings
     * and productType 0.
     */
    public EPProductInfo(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            setupData(jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only replaces the stored text; the parsed fields are not re-read from it.
     */
    public void setJsonString(final String jsonString) {
        this.jsonString = jsonString;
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

    public void setProductId(final String productId) {
        this.productId = productId;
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

    public String getProductId() {
        return productId;
    }

    public String getJsonString() {
        return jsonString;
    }

    
    public void setProductType(int productType) {
        this.productType = productType;
    }

    
    public int getProductType() {
        return productType;
    }

    private void setupData(JSONObject jsonObject) {
        // jsonString is the serialized input, so it preserves keys beyond the six read below.
        jsonString = jsonObject.toString();
        // Missing keys yield "" for strings, so a JSON-built object never holds null in these
        // fields.
        payCode = jsonObject.optString(decode(0, 7, 2893), "");
        productId = jsonObject.optString(decode(7, 16, 13111), "");
        productName = jsonObject.optString(decode(16, 27, 6212), "");
        productDesc = jsonObject.optString(decode(27, 38, 3944), "");
        productPrice = jsonObject.optString(decode(38, 50, 2757), "");
        // productType falls back to 0 when the key is absent or its value is not numeric.
        productType = jsonObject.optInt(decode(50, 61, 3225), 0);
    }

    @Override
    public String toString() {
        // productType is appended without quotes while each string field gets a trailing quote;
        // the closing brace ends the text.
        return decode(61, 86, 17164) + payCode + '\'' +
                decode(86, 99, 22701) + productId + '\'' +
                decode(99, 114, 17117) + productName + '\'' +
                decode(114, 129, 18894) + productDesc + '\'' +
                decode(129, 145, 20229) + productPrice + '\'' +
                decode(145, 159, 21206) + productType +
                '}';
    }

    // 按异或密钥解码编码表中的一段字符
    private static String decode(int start, int end, int key) {
        // Each output character is one table entry XORed with key; the slice (61, 86) yields 25
        // characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

}
