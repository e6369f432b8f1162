/*
 * Holds the two values a payment request needs, a pay code and the game-side order number, set
 * through the constructor or the setters. toString joins decoded labels with both values. No field
 * is validated, so either can be null.
 */
package com.ec.union.ecu.spg.model;

/**
 * 充值信息对象
 */
public class PayInfo {

    /**
     * Encoded character table used only for the toString labels.
     */
    private static short[] encoded = {24458, 24507, 24483, 24467, 24500, 24508, 24501, 24481, 24490, 24507, 24483,
            24473, 24501, 24510, 24511, 24551, 24573, 21485, 21473, 21410, 21425, 21390, 21427, 21413, 21412, 21427,
            21384, 21413, 21500, 21478};

    //支付渠道标识码
    private String payCode;
    //游戏订单号
    private String cpOrderId;

    public PayInfo() {
    }

    public PayInfo(String payCode, String cpOrderId) {
        this.payCode = payCode;
        this.cpOrderId = cpOrderId;
    }

    public void setPayCode(final String payCode) {
        this.payCode = payCode;
    }

    public void setCpOrderId(final String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getPayCode() {
        return payCode;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes; the brace closes the text.
        return decode(0, 17, 24538) + payCode + '\'' +
                decode(17, 30, 21441) + cpOrderId + '\'' +
                '}';
    }

    // 按异或密钥解码编码表中的一段字符
    private static String decode(int start, int end, int key) {
        // Slice (0, 17) gives 17 characters, each a table entry XORed with key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

}
