/*
 * Gson model for a server reply: a ServerData payload under the data key plus BaseResponse's
 * result field, with both printed by toString.
 */
package li.xue.verify;

import com.google.gson.annotations.SerializedName;

public class ServerResponse extends BaseResponse {
    private static short[] ENCODED = {20895, 20908, 20923, 20896, 20911, 20912, 20891, 20908, 20922, 20914, 20909,
            20904, 20925, 20904, 20980, 23769, 23765, 23686, 23681, 23700, 23681, 23680, 23686, 23752};
    @SerializedName("data")
    public ServerData data;

    @Override
    public String toString() {
        // Labels come from ENCODED 0–15 and 15–24 with two keys; a null data prints as null.
        return decode(0, 15, 20937) + this.data + decode(15, 24, 23797) + this.result + "}";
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
