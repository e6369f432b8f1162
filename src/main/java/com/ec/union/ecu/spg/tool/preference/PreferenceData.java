/*
 * String storage for the SDK. setString logs the key and value, then writes through DataSet;
 * getString reads through DataGet and logs the result. Both use mode 1, and each decodes its file
 * name from its own slice of encodedChars.
 */
package com.ec.union.ecu.spg.tool.preference;

import android.content.Context;

import com.ec.union.ecu.spg.tool.LogTool;

//数据储存
public class PreferenceData {
    public static void setString(Context context, String key, String value) {
        LogTool.d(decode(35, 48, -22367) + key + decode(48, 55, -18494) + value);
        DataSet.setStringParam(context, decode(55, 70, -24018), key, value, 1);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Returns defaultValue when the context is null or the file's stored mode tag differs from
        // 1, because DataGet falls back to it in those cases.
        String keyValue = DataGet.getStringParam(context, decode(0, 15, -23616), key, defaultValue, 1);
        LogTool.d(decode(15, 28, -28240) + key + decode(28, 35, -30232) + keyValue);
        return keyValue;
    }


    private static short[] encodedChars = {-23643, -23645, -23649, -23628, -23640, -23639, -23630, -23644, -23649, -23645, -23633,
            -23634, -23642, -23639, -23641, -28201, -28203, -28220, -28272, -28194, -28193, -28204, -28203, -28162,
            -28207, -28195, -28203, -28278, -30268, -30306, -30327, -30332, -30307, -30323, -30254, -22318, -22332,
            -22315, -22399, -22321, -22322, -22331, -22332, -22289, -22336, -22324, -22332, -22373, -18450, -18508,
            -18525, -18514, -18505, -18521, -18440, -23989, -23987, -23951, -23974, -23994, -23993, -23972, -23990,
            -23951, -23987, -23999, -24000, -23992, -23993, -23991};

    /**
     * Same XOR scheme as the other preference classes, applied to this class's own table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
