/*
 * Returns the app's SharedPreferences file whose name comes from decodeString, opened with mode 0,
 * which is Context.MODE_PRIVATE. A null context or any Exception from the lookup gives null, so
 * callers must check the result.
 */
package com.umeng.cconfig.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 *
 */
public final class PreferenceUtils {

    /**
     * 获取SharedPreferences对象
     *
     * @param context 上下文
     * @return SharedPreferences对象
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences pref = null;
        try {
            if (context != null) {
                // The name is the whole 24-entry table, decoded with one key.
                pref = context.getSharedPreferences(decodeString(0, 24, 4472), 0);
            }
        } catch (Exception e) {}
        return pref;

    }

    private static short[] encodedStrings = {4379, 4379, 4375, 4374, 4382, 4369, 4383, 4391, 4363, 4368, 4377, 4362, 4381, 4380, 4360, 4362, 4381, 4382, 4381, 4362, 4381,
            4374, 4379, 4381};

    /**
     * XORs entries i to j - 1 with keyInt into j - i chars; for example, (0, 24, k) covers the
     * entire table.
     */
    private static String decodeString(int i, int j, int keyInt) {
        char[] tempChars = new char[j - i];
        for (int index = 0; index < j - i; index++) {
            tempChars[index] = (char) (encodedStrings[i + index] ^ keyInt);
        }
        String tempStr = new String(tempChars);
        return tempStr;
    }
}
