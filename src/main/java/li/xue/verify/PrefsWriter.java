/*
 * Typed write helpers: each turns its value into String.valueOf text and stores it through
 * writeStringPref, which hands it to PrefsStore.writePrefValue with the int code turned into a
 * string. Null or empty arguments skip the write, and exceptions from the store are swallowed, so
 * callers get no signal of failure. PrefsReader reads these values back when it is given the same
 * code.
 */
package li.xue.verify;

import android.content.Context;
import android.text.TextUtils;

public class PrefsWriter {
    /**
     * Two masked characters forming the fixed value setPlaceholderPref stores.
     */
    private static short[] ENCODED = {7610, 7610};

    public static void setDoublePref(Context context, String file, String key, double defValue, int code) {
        // 2.5 is stored as "2.5", which PrefsReader.getDoublePref parses back.
        writeStringPref(context, file, key, String.valueOf(defValue), code);
    }

    public static void setCharPref(Context context, String file, String key, char defValue, int code) {
        // 'x' is stored as "x"; PrefsReader.getCharPref returns its first character.
        writeStringPref(context, file, key, String.valueOf(defValue), code);
    }

    public static void setLongPref(Context context, String file, String key, long defValue, int code) {
        writeStringPref(context, file, key, String.valueOf(defValue), code);
    }

    public static void setPlaceholderPref(Context context, String file, String key, int code) {
        // Stores the fixed two-character value from ENCODED instead of caller data.
        writeStringPref(context, file, key, decode(0, 2, 7575), code);
    }

    public static void setStringPref(Context context, String file, String key, String value, int code) {
        writeStringPref(context, file, key, value, code);
    }

    public static void setIntPref(Context context, String file, String key, int value, int code) {
        writeStringPref(context, file, key, String.valueOf(value), code);
    }

    public static void setFloatPref(Context context, String file, String key, float value, int code) {
        writeStringPref(context, file, key, String.valueOf(value), code);
    }

    /**
     * Static synchronized locks PrefsWriter.class, so writes through this class are serialized
     * with each other.
     */
    private static synchronized void writeStringPref(Context context, String file, String key, String value, int code) {
        if ((null == context) || (TextUtils.isEmpty(file)) || (TextUtils.isEmpty(key)) || (null == value)) {
            return;
        }

        try {
            // code + "" turns 7 into "7"; PrefsStore parses it back with Integer.parseInt on read.
            PrefsStore.writePrefValue(context, file, key, value, code + "");
        } catch (Exception exception) {
        }
    }

    public static void setBooleanPref(Context context, String file, String key, boolean defValue, int code) {
        // true is stored as "true"; PrefsReader.getBooleanPref returns true only when the stored
        // text equals one of its two masked strings.
        writeStringPref(context, file, key, String.valueOf(defValue), code);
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
