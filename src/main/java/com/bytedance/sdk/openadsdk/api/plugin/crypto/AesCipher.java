/*
 * Encrypts a string with a symmetric cipher and returns the cipher text as Base64. The key
 * algorithm, cipher transformation and text encoding are names read from the masked table through
 * decode.
 */
package com.bytedance.sdk.openadsdk.api.plugin.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
  public static String encryptAes(String content, String ivKey, String clearKey) {
    String encryptedContent = null;
    // clearKey is turned into key bytes with the platform default charset, and this line sits
    // outside the try, so a null clearKey throws to the caller. The 32 hex characters passed by
    // PayloadCodec give a 32-byte key.
    SecretKeySpec secretKeySpec = new SecretKeySpec(clearKey.getBytes(), decode(0, 3, 2478));
    try {
      Cipher cipher = Cipher.getInstance(decode(3, 23, 9380));
      // The IV is ivKey's default-charset bytes. The 16 hex characters passed by PayloadCodec give
      // a 16-byte IV.
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(ivKey.getBytes()));
      encryptedContent = Base64.encodeToString(cipher.doFinal(content.getBytes(decode(23, 28, 9363))), Base64.DEFAULT);
    } catch (Throwable e) {
    }
    // Stays null when any step inside the try throws, since the catch swallows everything.
    return encryptedContent;
  }


  private static short[] encodedChars = {2543, 2539, 2557, 9445, 9441, 9463, 9355, 9447, 9446, 9447, 9355, 9460, 9455, 9447,
      9463, 9361, 9460, 9413, 9408, 9408, 9421, 9418, 9411, 9446, 9447, 9461, 9406, 9387};

  // Decodes the XOR-masked characters in [start, end) of the table with the given key.
  private static String decode(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[(start + i)] ^ key);
    }
    return new String(result);
  }
}
