/*
 * Stores string values in a named private SharedPreferences file together with a code entry, and
 * reads a value back only when the stored code parses to the requested int. writePrefValue writes
 * the code and the value in one commit, readPrefValue checks the code before reading the key, and
 * removePrefValue deletes one key while leaving the code in place.
 */
package li.xue.verify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {
    private static short[] ENCODED = {3989, 3992, 7076, 1583, 1583, 6945, 6945, 4380, 4369};

    static String readPrefValue(Context context, String file, String key, int code) {
        if ((context == null)
                || (TextUtils.isEmpty(file))
                || (TextUtils.isEmpty(key))) {
            return (null);
        }
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences(file, 0);
        String value = null;
        try {
            // If the code entry is absent, the masked default is parsed instead; non-numeric text
            // throws NumberFormatException and the result becomes null.
            if (Integer.parseInt(preferences.getString(decode(0, 2, 4092), decode(2, 3, 7060))) == code) {
                value = preferences.getString(key, decode(3, 5, 1538));
                // A stored value equal to this masked marker is treated as absent.
                if (decode(5, 7, 6924).equals(value)) {
                    value = null;
                }
            }
        } catch (NumberFormatException e) {
            value = null;
        } catch (ClassCastException e) {
            value = null;
        }
        return value;
    }

    static void writePrefValue(Context context, String file, String key, String value, String code) {
        if ((null == context) || (TextUtils.isEmpty(file)) || (TextUtils.isEmpty(key)) || (null == value)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(file, 0).edit();
        // The code is written under the name from range 7–9, while reads look it up under range
        // 0–2 with another key; both must give the same name for reads to match writes.
        editor.putString(decode(7, 9, 4469), code);
        editor.putString(key, value);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }

    public static void removePrefValue(Context context, String file, String key) {
        if ((context == null) || (TextUtils.isEmpty(file)) || (TextUtils.isEmpty(key))) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(file, 0).edit();
        // Only the value goes; the code entry stays, so other keys in the file keep matching.
        editor.remove(key);
        editor.commit();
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
