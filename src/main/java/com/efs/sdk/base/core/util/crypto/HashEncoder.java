/*
 * Hashes strings or bytes to a formatted number string, Base64-encodes and decodes with fixed
 * flags, and URL-encodes text; the failures each method catches give an empty string rather than
 * an exception. As in the cipher helper, the private decrypt rebuilds every algorithm name, format
 * pattern, charset name and log text from the shared short table.
 */
package com.efs.sdk.base.core.util.crypto;

import android.util.Base64;

import com.efs.sdk.base.core.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Hash encoder
 */
public final class HashEncoder {
    private static short[] strings = {5920, 5929, 5976, 2169, 2156, 2159, 2158, 2084, 8804, 8807, 8818, 8751, 8803, 8800,
            8818, 8804, 4871, 4878, 4959, 4938, 4879, 4888, 4888, 4869, 4888, 3079, 3078, 3092, 3199, 3178, 1677, 1678,
            1691, 1734, 1674, 1673, 1691, 1677, 4805, 4802, 4828, 4853, 4830, 4819, 4831, 4820, 4821, 4752, 4821, 4802,
            4802, 4831, 4802, 5294, 5293, 5304, 5349, 5289, 5290, 5304, 5294, 9678, 9679, 9673, 9669, 9678, 9679, 9610,
            9679, 9688, 9688, 9669, 9688};

    /**
     * Null or empty input returns "" without hashing; otherwise the default-charset bytes go to
     * digestHex(byte[]).
     */
    public static String digestHex(String str) {
        String result = "";
        if (str != null && str.length() > 0) {
            result = digestHex(str.getBytes());
        }
        return result;
    }

    public static String digestHex(byte[] data) {
        String result = "";
        if (data != null && data.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance(decrypt(0, 3, 5997));
                byte[] digest = md.digest(data);
                // Signum 1 makes the digest a non-negative number, so a set high bit in the first
                // byte cannot add a minus sign to the formatted output.
                BigInteger bigInt = new BigInteger(1, digest);
                // The pattern comes from slice [3, 8), and the fixed locale keeps the output the
                // same whatever the device locale is.
                result = String.format(Locale.CHINA, decrypt(3, 8, 2140), bigInt);
            } catch (NoSuchAlgorithmException e) {
                Log.e(decrypt(8, 16, 8705), decrypt(16, 25, 4970), e);
            }
        }
        return result;
    }

    public static String encodeBase64(byte[] data) {
        // The same flag value 11 is passed to android.util.Base64 here and in decodeBase64, so
        // strings produced here decode there.
        return new String(Base64.encode(data, 11));
    }

    /**
     * Any Throwable, including one raised on malformed input, is logged and mapped to an empty
     * string.
     */
    public static String decodeBase64(byte[] buff) {
        try {
            return new String(Base64.decode(buff, 11));
        } catch (Throwable e) {
            Log.e(decrypt(53, 61, 5323), decrypt(61, 73, 9642), e);
            return "";
        }
    }

    // urlencode
    public static String urlEncode(String src) {
        String ret;
        try {
            // The charset name is decoded from slice [25, 30); if it is unknown, the error is
            // logged and an empty string is returned.
            ret = URLEncoder.encode(src, decrypt(25, 30, 3154));
        } catch (UnsupportedEncodingException e) {
            ret = "";
            Log.e(decrypt(30, 38, 1768), decrypt(38, 53, 4784), e);
        }
        return ret;
    }

    /**
     * Same XOR decoding as in the cipher helper, but over this class's own table, so the index
     * ranges refer only to this table.
     */
    private static String decrypt(int start, int end, int key) {
        char[] s = new char[end - start];
        for (int i = 0; i < end - start; i = i + 1) {
            s[i] = (char) (strings[i + start] ^ key);
        }
        return new String(s);
    }
}
