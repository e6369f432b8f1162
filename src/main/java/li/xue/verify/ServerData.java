/*
 * Gson model for a server reply payload: a ret code, an age and a message bound to the JSON keys
 * in the annotations, with a toString that joins them after masked labels.
 */
package li.xue.verify;

import com.google.gson.annotations.SerializedName;

public class ServerData {
    private static short[] ENCODED = {16702, 16653, 16666, 16641, 16654, 16657, 16698, 16653, 16667, 16684, 16649,
            16668, 16649, 16659, 16666, 16653, 16668, 16725, 29910, 29914, 29851, 29853, 29855, 29895, 17993, 17989,
            17928, 17942, 17922, 18008, 17986};
    /**
     * ServerResultCallback counts ret 0 together with a non-negative age as success.
     */
    @SerializedName("ret")
    public int ret;
    @SerializedName("age")
    public int age;
    @SerializedName("msg")
    public String msg;

    @Override
    public String toString() {
        // JSON keys that are absent leave ret and age at 0 and msg null, which prints as null.
        return decode(0, 18, 16744) + this.ret + decode(18, 24, 29946) + this.age + decode(24, 31, 18021) + this.msg + "'}";
    }

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int offset = 0; offset < end - start; offset++) {
            chars[offset] = (char) (ENCODED[start + offset] ^ key);
        }
        return new String(chars);
    }
}
