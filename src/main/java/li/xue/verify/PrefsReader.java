/*
 * Typed read helpers over string-valued preferences: each getter fetches raw text through
 * readPrefOrNull, which delegates to PrefsStore.readPrefValue, then converts it to the requested
 * type. The caller's default comes back when arguments are null or empty, when no value is stored,
 * when PrefsStore rejects the code, or when conversion throws. The code argument is passed through
 * unchanged, and PrefsStore yields a value only if it equals the code saved in that file.
 */
package li.xue.verify;

import android.content.Context;
import android.text.TextUtils;

public class PrefsReader {
    /**
     * Two masked strings for getBooleanPref: indices 0–4 and 4–5.
     */
    private static short[] ENCODED = {8330, 8332, 8331, 8347, 5583};

    public static long getLongPref(Context context, String file, String key, long defaultValue, int code) {
        long result = defaultValue;
        try {
            String value = readPrefOrNull(context, file, key, code);
            // Null means absent or rejected by PrefsStore, so the default stays.
            if (null != value) {
                // "42" gives 42L; "4.2" or an empty string throws NumberFormatException and the
                // default is returned.
                result = Long.parseLong(value);
            }
        } catch (NumberFormatException exception) {
        } catch (Exception exception) {
        }
        return (result);
    }

    public static char getCharPref(Context context, String file, String key, char defValue, int code) {
        char result = defValue;
        try {
            String value = readPrefOrNull(context, file, key, code);
            if (null != value) {
                // Only the first character is taken, so "xyz" yields 'x'; an empty string throws
                // StringIndexOutOfBoundsException, caught below, which keeps the default.
                result = value.charAt(0);
            }
        } catch (Exception exception) {
        }
        return result;
    }

    public static int getIntPref(Context context, String file, String key, int defaultValue, int code) {
        int result = defaultValue;
        try {
            String value = readPrefOrNull(context, file, key, code);
            if (null != value) {
                // Text out of int range such as "3000000000" fails to parse and keeps the default.
                result = Integer.parseInt(value);
            }
        } catch (Exception exception) {
        }
        return result;
    }

    public static float getFloatPref(Context context, String file, String key, float defaultValue, int code) {
        float result = defaultValue;
        try {
            String value = readPrefOrNull(context, file, key, code);
            if (null != value) {
                // Float.parseFloat accepts text such as "1.5" and ignores surrounding whitespace.
                result = Float.parseFloat(value);
            }
        } catch (NumberFormatException exception) {
        } catch (Exception exception) {
        }
        return result;
    }

    public static double getDoublePref(Context context, String file, String key, double defaultValue, int code) {
        double result = defaultValue;
        try {
            String value = readPrefOrNull(context, file, key, code);
            if (null != value) {
                result = Double.parseDouble(value);
            }
        } catch (NumberFormatException exception) {
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * Static synchronized locks PrefsReader.class, so reads through this class run one at a time;
     * PrefsWriter locks its own class object, so reads and writes are not serialized against each
     * other.
     */
    private static synchronized String readPrefOrNull(Context context, String file, String key, int code) {
        String value = null;
        // Same argument check PrefsStore makes; returning null here leaves each typed getter on
        // its default.
        if ((null == context) || (TextUtils.isEmpty(file)) || (TextUtils.isEmpty(key))) {
            return value;
        }
        value = PrefsStore.readPrefValue(context, file, key, code);
        return value;
    }

    public static boolean getBooleanPref(Context context, String file, String key, boolean defaultValue, int code) {
        boolean result = defaultValue;
        try {
            String value = readPrefOrNull(context, file, key, code);
            if (null != value) {
                // A present value that matches neither masked string gives false, not the default.
                result = decode(0, 4, 8446).equals(value) || decode(4, 5, 5630).equals(value);
            }
        } catch (Exception exception) {
        }
        return result;
    }

    public static String getStringPref(Context context, String file, String key, String defValue, int code) {
        String result = defValue;
        try {
            String value = readPrefOrNull(context, file, key, code);
            if (null != value) {
                // An empty stored string is returned as is rather than replaced by the default.
                result = value;
            }
        } catch (Exception exception) {
        }
        return result;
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
