/*
 * String helpers for blank checks, defaults, byte conversion and truncation. Their literal values
 * (fallbacks, charset names and a compared token) come from the encryptedChars table through
 * decrypt. Blank means null or only what String.trim strips, and isBlank is the gate for the other
 * checks. Conversion failures are printed and replaced by a fallback instead of being thrown.
 */
package com.ec.union.ad.sdk.common;

import java.io.UnsupportedEncodingException;

public class StringUtil {

    private static short[] encryptedChars = new short[]{(short) 6117, (short) 6139, (short) 7598, (short) 7600, (short) 6717, (short) 6691, (short) 9638, (short) 9639, (short) 9653, (short) 9694, (short) 9675, 
            (short) 2809, (short) 2808, (short) 2794, (short) 2689, (short) 2708, (short) 6108, (short) 6082, (short) 3688, (short) 3702, (short) 7925, 
            (short) 7915};
    /**
     * Decoded once at class load, so encryptedChars must stay declared above it.
     */
    public static String ENCODING_NAME = decrypt(20, 22, 7808);

    public static boolean isBlank(String paramString) {
        return (paramString == null) || (paramString.trim().length() == 0);
    }

    /**
     * Blank input gives a fixed decoded value; other input comes back unchanged and untrimmed.
     */
    public static String blankToDefault(String paramString) {
        if (isBlank(paramString)) {
            return decrypt(18, 20, 3613);
        }
        return paramString;
    }

    /**
     * A whitespace-only first argument counts as blank, and the second argument is returned as is,
     * even when null.
     */
    public static String defaultIfBlank(String paramString1, String paramString2) {
        if (!isBlank(paramString1)) {
            return paramString1;
        }
        return paramString2;
    }

    /**
     * True only when the trimmed text is non-blank and not equal, ignoring case, to one decoded
     * token, so that token with spaces around it still counts as unusable.
     */
    public static boolean isUsable(String paramString) {
        if (!isBlank(paramString)) {
            String str = paramString.trim();
            if (!decrypt(16, 18, 6057).equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Never returns null: a blank string, a blank charset name or an unsupported charset all give
     * an empty array.
     */
    public static byte[] toBytes(String paramString1, String paramString2) {
        byte[] arrayOfByte = new byte[0];
        if ((!isBlank(paramString1)) && (!isBlank(paramString2))) {
            try {
                arrayOfByte = paramString1.getBytes(paramString2);
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                localUnsupportedEncodingException.printStackTrace();
            }
        }
        return arrayOfByte;
    }

    public static byte[] toBytes(String paramString) {
        return toBytes(paramString, decrypt(11, 16, 2732));
    }

    /**
     * A null or empty array gives one decoded value, while an unsupported charset leaves the
     * different initial decoded value in str.
     */
    public static String fromBytes(byte[] paramArrayOfByte) {
        String str = decrypt(2, 4, 7643);
        if ((paramArrayOfByte != null) && (paramArrayOfByte.length != 0)) {
            try {
                str = new String(paramArrayOfByte, decrypt(6, 11, 9715));
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                localUnsupportedEncodingException.printStackTrace();
            }
        } else {
            str = decrypt(4, 6, 6728);
        }
        return str;
    }

    /**
     * Keeps the first paramInt chars when the length is at least paramInt, otherwise returns the
     * string unchanged; ("abcdef", 3) gives "abc" and ("ab", 3) gives "ab". Null input or paramInt
     * <= 0 gives a decoded fallback.
     */
    public static String truncate(String paramString, int paramInt) {
        String str = paramString;
        String decrypt = decrypt(0, 2, 6032);
        if ((paramString != null) && (paramInt > 0)) {
            if (paramString.length() >= paramInt) {
                str = paramString.substring(0, paramInt);
            }
        } else {
            str = decrypt;
        }
        return str;
    }

    /**
     * Same slice-and-XOR scheme as DateUtil, applied to this class's own table.
     */
    private static String decrypt(int begin, int end, int key) {
        char[] decryptedChars = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            decryptedChars[i] = (char) (encryptedChars[begin + i] ^ key);
        }
        return new String(decryptedChars);
    }
}
