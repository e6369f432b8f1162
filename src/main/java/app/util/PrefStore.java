/*
 * Stores and fetches string pairs in private SharedPreferences files, keeping one version entry
 * per file beside the values. savePair writes that version and the pair in one synchronous commit.
 * getStringIfVersion returns a value only when the file's version parses as an int equal to the
 * requested one.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Helper class to save/get key/value strings into preference.
 */
public class PrefStore {
    private static short[] encodedChars = { 8436, 8441, 6755, 7693, 7693, 7950, 7950, 2310, 2315 };
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
    static String getStringIfVersion(final Context context, final String preferenceName,
                                     final String key, int version) {
        if (null == context || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(key)) {
            return null;
        } else {
            final SharedPreferences SharedPreferences = context.getSharedPreferences(
                    preferenceName, Context.MODE_PRIVATE);
            try {
                // The version entry is shared by every key in the file, so saving any key with
                // version 2 hides all keys saved under version 1: a read of key "a" at version 1
                // then returns null. A missing or non-numeric version entry throws and gives null.
                final int verInSettings = Integer.parseInt(SharedPreferences.getString(
                        decode(0, 2, 8349), decode(2, 3, 6739)));
                if (verInSettings == version) {
                    final String value = SharedPreferences.getString(key, decode(3, 5, 7712));
                    // A stored value equal to a fixed marker string is treated as absent.
                    return decode(5, 7, 7971).equals(value) ? null : value;
                } else {
                    return null;
                }
            } catch (final NumberFormatException nfe) {
                // 以下都不做处理
                return null;
            } catch (final ClassCastException ce) {
                // getString throws this when the entry holds a non-string type.
                return null;
            }
        }
    }

    static void savePair(final Context context, final String preferenceName, final String key,
                         final String value, String version) {
        if (null == context || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(key)
                || null == value) {
            return;
        } else {
            final SharedPreferences.Editor edit = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE).edit();
            edit.putString(decode(7, 9, 2415), version);
            edit.putString(key, value);
            // commit writes synchronously, blocking the calling thread until the write is done.
            edit.commit();
        }
    }

    public static void removeKey(final Context context, final String preferenceName,
                                 final String key) {
        if (null == context || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(key)) {
            return;
        } else {
            final SharedPreferences.Editor edit = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE).edit();
            edit.remove(key);
            edit.commit();
        }
    }
}
