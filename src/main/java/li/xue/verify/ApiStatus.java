/*
 * Holds a status code and message bound by Gson from the JSON keys in the annotations, and renders
 * both for logging.
 */
package li.xue.verify;

import com.google.gson.annotations.SerializedName;

public class ApiStatus {
    /**
     * Masked label table: toString reads indices 0–17 and 17–24 with two different keys, so any
     * edit to this array must keep both ranges and keys in step.
     */
    private static short[] ENCODED = {17065, 17038, 17051, 17038, 17039, 17033, 17080, 17055, 17051, 17044, 17025,
            17049, 17045, 17054, 17055, 17095, 17117, 17183, 17171, 17246, 17216, 17236, 17166, 17172};
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String msg;

    @Override
    public String toString() {
        // decode(0, 17, …) builds a 17-character array where each char is ENCODED[i] XOR the key;
        // a null code or msg prints as null through concatenation.
        return decode(0, 17, 17146) + this.code + "'" + decode(17, 24, 17203) + this.msg + "'}";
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
