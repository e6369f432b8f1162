/*
 * Maps one ad-event row between its database form and its fields. toContentValues writes the
 * inherited uuid, each string field and count under column names decoded from the short table, and
 * puts a fixed two-character default in place of any empty or null string field. fromCursor reads
 * the same fields back by column name into this instance and returns it. The JSON methods return
 * null and toString returns an empty string, so only the ContentValues and Cursor paths carry
 * data.
 */
package com.ec.union.ad.sdk.pri.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ec.ke.shen.BaseModel;

import org.json.JSONObject;

public class AdEventRecord extends BaseModel {

    /**
     * Source for every column name and default in this class; each decode call takes the slice
     * from start up to, but not including, end, so the highest end used (162) must stay within the
     * table's length.
     */
    private static short[] encoded = {8474, 8455, 8451, 8459, 1447, 1442, 1429, 1442, 1453, 1426, 1462, 8447, 8417, 806,
            803, 788, 803, 812, 785, 802, 821, 1629, 1603, 8708, 8705, 8758, 8705, 8718, 8757, 8714, 8726, 8748, 8705,
            8090, 8068, 511, 506, 461, 506, 501, 477, 497, 496, 504, 503, 505, 3291, 3269, 8930, 8935, 8915, 8940, 8944,
            8906, 8935, 250, 228, 958, 955, 908, 951, 944, 936, 907, 943, 6463, 6433, 6248, 6253, 6233, 6246, 6265,
            6268, 6265, 6208, 6253, 7382, 7368, 2130, 2135, 2147, 2140, 2115, 2118, 2115, 2160, 2140, 2118, 2141, 2119,
            1095, 1090, 1141, 1090, 1101, 1138, 1110, 6285, 6280, 6335, 6280, 6279, 6330, 6281, 6302, 8093, 8088, 8111,
            8088, 8087, 8108, 8083, 8079, 8117, 8088, 3122, 3127, 3072, 3127, 3128, 3088, 3132, 3133, 3125, 3130, 3124,
            6725, 6720, 6772, 6731, 6743, 6765, 6720, 8005, 8000, 8055, 8012, 8011, 8019, 8048, 8020, 1722, 1727, 1675,
            1716, 1707, 1710, 1707, 1682, 1727, 5919, 5914, 5934, 5905, 5902, 5899, 5902, 5949, 5905, 5899, 5904,
            5898};

    public String platformId;
    public String slotId;
    public String appId;
    public String channelId;
    public String placementId;
    public String adType;
    public String requestId;
    /**
     * Number of times this row was recorded; EventHook starts it at 1 and raises it by one on each
     * later show for the same request.
     */
    public int count;

    @Override
    public ContentValues toContentValues() {
        ContentValues result = new ContentValues();
        // A failure inside the try is only printed, so the caller may get a partly filled
        // ContentValues rather than an exception.
        try {
            // uuid is inherited from BaseModel; it is written here but never read back in
            // fromCursor.
            result.put(decode(0, 4, 8558), uuid);
            // TextUtils.isEmpty treats both null and "" as empty, so either case stores the
            // two-character default instead of the field.
            String platform = TextUtils.isEmpty(platformId) ? decode(11, 13, 8330)
                    : platformId;
            result.put(decode(4, 11, 1478), platform);
            String appId = TextUtils.isEmpty(this.appId) ? decode(21, 23, 1576)
                    : this.appId;
            result.put(decode(13, 21, 839), appId);
            String slot = TextUtils.isEmpty(this.slotId) ? decode(33, 35, 8175)
                    : slotId;
            result.put(decode(23, 33, 8805), slot);
            String channel = TextUtils.isEmpty(this.channelId) ? decode(46, 48, 3246) : this.channelId;
            result.put(decode(35, 46, 414), channel);
            String placementId = TextUtils.isEmpty(this.placementId) ? decode(55, 57, 143)
                    : this.placementId;
            result.put(decode(48, 55, 8835), placementId);
            String adType = TextUtils.isEmpty(this.adType) ? decode(65, 67, 6474) : this.adType;
            result.put(decode(57, 65, 991), adType);
            String requestId = TextUtils.isEmpty(this.requestId) ? decode(76, 78, 7331) : this.requestId;
            result.put(decode(67, 76, 6153), requestId);
            // Stored as an int, although fromCursor reads it back as a string and parses it.
            result.put(decode(78, 90, 2099), count);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public AdEventRecord fromCursor(Cursor cursor) {
        // Fills this instance in place rather than building a new one and returns it, so callers
        // must pass a fresh record or accept overwritten fields.
        platformId = cursor.getString(cursor.getColumnIndex(decode(90, 97, 1062)));
        appId = cursor.getString(cursor.getColumnIndex(decode(97, 105, 6380)));
        slotId = cursor.getString(cursor.getColumnIndex(decode(105, 115, 8188)));
        channelId = cursor.getString(cursor.getColumnIndex(decode(115, 126, 3155)));
        placementId = cursor.getString(cursor.getColumnIndex(decode(126, 133, 6692)));
        adType = cursor.getString(cursor.getColumnIndex(decode(133, 141, 7972)));
        requestId = cursor.getString(cursor.getColumnIndex(decode(141, 150, 1755)));

        // A null or non-numeric stored value makes Integer.parseInt throw NumberFormatException,
        // which this method does not catch.
        count = Integer.parseInt(cursor.getString(cursor.getColumnIndex(decode(150, 162, 6014))));

        return this;
    }

    @Override
    public JSONObject toJson() {

        return null;
    }

    @Override
    public <T> T fromJson(JSONObject json) {

        return null;
    }

    // XOR-decodes a slice of the table above
    private static String decode(int start, int end, int key) {
        // Output length is end - start; for decode(0, 4, 8558) it is four chars, encoded[0] to
        // encoded[3], each XORed with 8558.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

}
