/*
 * Encrypts and decrypts byte arrays with a javax.crypto Cipher whose key is built straight from a
 * caller-supplied seed string, and encrypts strings by encoding them to bytes first. The algorithm
 * names, charset name and log texts are not written literally; the private decrypt(int,int,int)
 * rebuilds each one at call time by XORing a slice of the shared short table with a per-call key.
 * The caught failures are logged and become a null return instead of an exception, so callers must
 * check for null.
 */
package com.efs.sdk.base.core.util.crypto;

import com.efs.sdk.base.core.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher helper
 */
public final class CipherUtil {
    /**
     * Shared source for the literals in this class; each decrypt(start, end, key) call reads the
     * half-open slice [start, end), so every index pair used below must stay inside this table,
     * and editing it shifts the text that later slices produce.
     */
    private static short[] strings = {1779, 1783, 1761, 2207, 2206, 2188, 2279, 2290, 8495, 8492, 8505, 8548, 8488, 8491,
            8505, 8495, 4731, 4729, 4712, 4702, 4709, 4712, 4729, 4719, 4668, 4729, 4718, 4718, 4723, 4718, 3958, 3954,
            3940, 3864, 3956, 3957, 3956, 3864, 3943, 3964, 3956, 3940, 3842, 3943, 3926, 3923, 3923, 3934, 3929, 3920,
            3417, 3418, 3407, 3346, 3422, 3421, 3407, 3417, 2174, 2170, 2156, 2111, 2171, 2170, 2172, 2157, 2150, 2159,
            2155, 2111, 2170, 2157, 2157, 2160, 2157, 2565, 2561, 2583, 2667, 2567, 2566, 2567, 2667, 2580, 2575, 2567,
            2583, 2673, 2580, 2597, 2592, 2592, 2605, 2602, 2595, 1034, 1033, 1052, 1089, 1037, 1038, 1052, 1034, 9367,
            9363, 9349, 9430, 9363, 9368, 9365, 9348, 9359, 9350, 9346, 9430, 9363, 9348, 9348, 9369, 9348};
    /**
     * The same IV object is passed in both modes, so output of encrypt(byte[], String) can be
     * reversed by decrypt(byte[], String) given the same seed.
     */
    private static final IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    public static byte[] encrypt(byte[] plain, String seed) {
        try {
            SecretKeySpec skeySpec = createKey(seed);
            // The transformation name comes from slice [75, 95), while decrypt(byte[], String)
            // reads slice [30, 50) with another key; round trips only work while both decode to
            // the same transformation.
            Cipher cipher = Cipher.getInstance(decrypt(75, 95, 2628));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);// ENCRYPT_MODE 加密模式
            return cipher.doFinal(plain);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            // Any listed checked failure, such as a key length the algorithm rejects or an input
            // length it cannot process, is logged here and falls through to return null.
            Log.e(decrypt(95, 103, 1135), decrypt(103, 120, 9462), e);
        }
        return null;
    }

    /**
     * Uses seed.getBytes() with the platform default charset, so the key length equals the seed's
     * encoded byte length and must be one the algorithm accepts, or init throws
     * InvalidKeyException. A null seed throws NullPointerException, which neither caller catches.
     */
    private static SecretKeySpec createKey(String seed) {
        return new SecretKeySpec(seed.getBytes(), decrypt(0, 3, 1714));
    }

    /**
     * Mirror of encrypt with DECRYPT_MODE; a wrong seed or damaged ciphertext makes init or
     * doFinal throw, which is logged and gives null.
     */
    public static byte[] decrypt(byte[] cipherText, String seed) {
        try {
            SecretKeySpec skeySpec = createKey(seed);
            Cipher cipher = Cipher.getInstance(decrypt(30, 50, 3895));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);// DECRYPT_MODE 解密模式
            return cipher.doFinal(cipherText);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(decrypt(50, 58, 3388), decrypt(58, 75, 2079), e);
        }
        return null;
    }

    /**
     * Encodes str with the charset named by slice [3, 8) and hands the bytes to encrypt, so a null
     * from encrypt passes straight through; an unknown charset name is logged and also yields
     * null.
     */
    public static byte[] encryptString(String str, String seed) {
        try {
            return encrypt(str.getBytes(decrypt(3, 8, 2250)), seed);
        } catch (UnsupportedEncodingException e) {
            Log.e(decrypt(8, 16, 8522), decrypt(16, 30, 4636), e);
        }
        return null;
    }

    /**
     * XORs each table entry in [start, end) with key and casts it to char; for example start 0 and
     * end 3 produce a three-character string from entries 0, 1 and 2. start must not exceed end,
     * and end must not exceed the table length, or the array allocation or access throws.
     */
    private static String decrypt(int start, int end, int key) {
        char[] s = new char[end - start];
        for (int i = 0; i < end - start; i = i + 1) {
            s[i] = (char) (strings[i + start] ^ key);
        }
        return new String(s);
    }
}
