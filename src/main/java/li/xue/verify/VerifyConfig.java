/*
 * Gson model for the configuration payload: a verification switch, an already-verified flag, a
 * refresh interval, a server time and an age. VerifyConfigCallback copies each field into
 * AppConfig right after parsing, and toString joins them after labels decoded from ENCODED for
 * debug logs.
 */
package li.xue.verify;

import com.google.gson.annotations.SerializedName;

public class VerifyConfig {
    private static short[] ENCODED = {29401, 29438, 29433, 29412, 29378, 29429, 29411, 29396, 29425, 29412, 29425,
            29419, 29429, 29438, 29425, 29426, 29436, 29429, 29382, 29429, 29410, 29433, 29430, 29417, 29357, 17772,
            17760, 17718, 17701, 17714, 17705, 17702, 17721, 17789, 22066, 22078, 22124, 22139, 22136, 22124, 22139,
            22125, 22134, 22103, 22128, 22122, 22139, 22124, 22120, 22143, 22130, 22051, 30271, 30259, 30304, 30326,
            30305, 30309, 30326, 30305, 30279, 30330, 30334, 30326, 30254, 21476, 21480, 21417, 21423, 21421, 21493};
    /**
     * Absent from the JSON, this stays false and VerifyConfigCallback hides loading instead of
     * calling IdentifyManager.start.
     */
    @SerializedName("enableVerify")
    public boolean enableVerify;
    /**
     * Copied into AppConfig.verified, overwriting any earlier value.
     */
    @SerializedName("verify")
    public boolean verify;
    /**
     * Copied into AppConfig.delaySeconds.
     */
    @SerializedName("refreshInterval")
    public int refreshInterval;
    @SerializedName("serverTime")
    public int serverTime;
    @SerializedName("age")
    public int age;

    @Override
    public String toString() {
        // Labels come from ranges 0–25, 25–34, 34–52, 52–65 and 65–71, each with its own key.
        return decode(0, 25, 29328) + this.enableVerify + decode(25, 34, 17728) + this.verify + decode(34, 52, 22046) + this.refreshInterval + decode(52, 65, 30227) + this.serverTime + decode(65, 71, 21448) + this.age + "}";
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
