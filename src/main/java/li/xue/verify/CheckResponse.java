/*
 * Gson model for a check reply: a CheckData payload under the data key, added to the result field
 * inherited from BaseResponse, with both printed by toString.
 */
package li.xue.verify;

import com.google.gson.annotations.SerializedName;

public class CheckResponse extends BaseResponse {
    /**
     * Labels come from ranges 0–16 and 16–25, each decoded with its own key.
     */
    private static short[] ENCODED = {30255, 30232, 30235, 30223, 30232, 30222, 30229, 30255, 30232, 30222, 30214,
            30233, 30236, 30217, 30236, 30272, 20933, 20937, 20890, 20893, 20872, 20893, 20892, 20890, 20948};
    @SerializedName("data")
    public CheckData data;

    @Override
    public String toString() {
        // A missing data object leaves the field null, which concatenation prints as null instead
        // of throwing.
        return decode(0, 16, 30333) + this.data + decode(16, 25, 20969) + this.result + "}";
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
