/*
 * Gson model for the configuration reply: a VerifyConfig payload under data plus BaseResponse's
 * result, printed together by toString.
 */
package li.xue.verify;

import com.google.gson.annotations.SerializedName;

public class VerifyResponse extends BaseResponse {
    private static short[] ENCODED = {22970, 22941, 22938, 22919, 22945, 22934, 22912, 22920, 22935, 22930, 22919,
            22930, 22990, 23398, 23402, 23353, 23358, 23339, 23358, 23359, 23353, 23415};
    @SerializedName("data")
    public VerifyConfig data;

    @Override
    public String toString() {
        // Labels come from ENCODED 0–13 and 13–22 with two keys; a null data prints as null.
        return decode(0, 13, 23027) + this.data + decode(13, 22, 23370) + this.result + "}";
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
