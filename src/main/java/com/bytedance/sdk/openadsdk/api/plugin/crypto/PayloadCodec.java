/*
 * Wraps a JSON payload in a new JSON object, using the encrypted form when possible. wrapPayload
 * serialises the payload and passes it to encryptPayload. encryptPayload draws 16 random bytes as
 * a 32-hex value, swaps that value's halves to form the key, draws 8 random bytes as a 16-hex IV,
 * and calls AesCipher. On success the wrapper holds the encrypted string and 3; otherwise it holds
 * the plain JSON text and 0.
 */
package com.bytedance.sdk.openadsdk.api.plugin.crypto;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bytedance.JProtect;

import java.security.SecureRandom;

import org.json.JSONObject;

public class PayloadCodec {
  @Keep
  @JProtect
  public static JSONObject wrapPayload(JSONObject payload) {
    JSONObject client = new JSONObject();
    // A null payload yields an empty object.
    if (payload != null) {
      try {
        String encrypt = encryptPayload(payload.toString());
        // encryptPayload returns null when any key step or the encryption fails, so this branch
        // selects the plain form.
        if (!TextUtils.isEmpty(encrypt)) {
          client.put(decode(0, 7, 892), encrypt);
          client.put(decode(7, 13, 764), 3);
        } else {
          decode(13, 20, 2049);
          client.put(decode(20, 27, 7846), payload.toString());
          client.put(decode(27, 33, 4402), 0);
        }
      } catch (Throwable e) {
        // The fallback repeats the plain form with 0. If that also throws, the object is returned
        // as far as it was filled.
        try {
          decode(33, 40, 2321);
          client.put(decode(40, 47, 720), payload.toString());
          client.put(decode(47, 53, 929), 0);
        } catch (Throwable ignored) {
        }
      }
    }
    return client;
  }

  // Output is "3" + 32-hex key source + 16-hex IV + Base64 cipher text, or null when encryption fails.
  @Keep
  @JProtect
  public static String encryptPayload(String input) {
    // Null or empty input is returned unchanged rather than encrypted.
    String result = input;
    if (!TextUtils.isEmpty(input)) {
      String ivKey = generateIv();
      // With ivKey = X + Y, where each half is 16 characters, the key is Y + X. A null ivKey makes
      // clearKey null, and encryption is skipped.
      String clearKey = rotateHalves(ivKey, 32);
      String spiltKey = generateKey();
      String cipherText = null;
      if (clearKey != null && spiltKey != null) {
        cipherText = AesCipher.encryptAes(input, spiltKey, clearKey);
      }
      StringBuilder stringBuilder = new StringBuilder();
      // The 32-hex value is written in clear ahead of the IV. The cipher text is only appended to
      // the output when it is non-null, as the next line checks.
      stringBuilder.append(3).append(ivKey).append(spiltKey).append(cipherText);
      result = cipherText == null ? null : stringBuilder.toString();
    }
    return result;
  }

  /**
   * Returns null unless the length is exactly byteLength. With an odd length the second piece is
   * longer: "abcde" with byteLength 5 gives k = 2 and the result "cdeab".
   */
  public static String rotateHalves(String originalKey, int byteLength) {
    String topKey = null;
    if (originalKey != null && originalKey.length() == byteLength) {
      int k = byteLength / 2;
      topKey = originalKey.substring(k, byteLength) + originalKey.substring(0, k);
    }
    return topKey;
  }

  /**
   * Produces 2 × byteCount hex characters. A negative count throws inside the try and gives null.
   */
  public static String randomHex(int byteCount) {
    SecureRandom secureRandom = new SecureRandom();
    String hexKey = null;
    try {
      byte[] arrayOfByte = new byte[byteCount];
      secureRandom.nextBytes(arrayOfByte);
      hexKey = HexCodec.toHex(arrayOfByte);
    } catch (Exception e) {
    }
    return hexKey;
  }

  public static String generateKey() {
    String hexKey = randomHex(8);
    String finalKey = null;
    // The length check guarantees 16 characters (8 bytes); any other result becomes null.
    if (hexKey != null && hexKey.length() == 16) {
      finalKey = hexKey;
    }
    return finalKey;
  }
  public static String generateIv() {
    String ivKey = randomHex(16);
    String finalKey = null;
    // Accepts only 32 characters (16 bytes).
    if (ivKey != null && ivKey.length() == 32) {
      finalKey = ivKey;
    }
    return finalKey;
  }


  private static short[] encodedChars = {785, 793, 783, 783, 797, 795, 793, 671, 645, 652, 660, 665, 654, 2156, 2148, 2162, 2162,
      2144, 2150, 2148, 7883, 7875, 7893, 7893, 7879, 7873, 7875, 4433, 4427, 4418, 4442, 4439, 4416, 2428, 2420,
      2402, 2402, 2416, 2422, 2420, 701, 693, 675, 675, 689, 695, 693, 962, 984, 977, 969, 964, 979};

  // Decodes the XOR-masked characters in [start, end) of the table with the given key.
  private static String decode(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[(start + i)] ^ key);
    }
    return new String(result);
  }
}
