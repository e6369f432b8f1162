/*
 * Low-level SharedPreferences access. putValue writes a file-wide mode tag alongside each value,
 * and getValue returns a key's value only when that tag equals the requested mode. Files are
 * always opened with Context.MODE_PRIVATE; the mode argument is only compared and is never used as
 * an Android file mode.
 */
package com.ec.union.ecu.spg.tool.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class PreferenceUtil {

    static String getValue(Context context, String fileName, String key, int mode) {
        String value = null;
        if (context != null
                && !TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(key)
        ) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            try {
                // A non-numeric stored tag throws NumberFormatException, which is caught below and
                // leaves value null.
                int storeMode = Integer.parseInt(sharedPreferences.getString(decode(0, 2, 3982), decode(2, 3, 9338)));
                if (storeMode == mode) {
                    value = sharedPreferences.getString(key, decode(3, 5, 3308));
                    // A stored value equal to this decoded marker is reported as null, the same
                    // result as a mode mismatch.
                    if (decode(5, 7, 9299).equals(value)) {
                        value = null;
                    }
                }
            } catch (Exception ex) {
            }

        }

        return value;
    }

    static void putValue(Context context, String fileName, String key, String value, String keyValue) {
        if (context != null
                && !TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(key)
                && value != null
        ) {
            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // One tag covers the whole file, so a write with mode 0 makes later mode-1 reads of
            // every key in that file return null.
            editor.putString(decode(7, 9, 8591), keyValue);
            editor.putString(key, value);
            editor.commit();

        }
    }

    private static short[] encodedChars = {4071, 4074, 9290, 3265, 3265, 9342, 9342, 8678, 8683};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
