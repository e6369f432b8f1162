/*
 * Converts bytes to lowercase hexadecimal, two characters per byte with the high nibble first. The
 * whole-array overload delegates to the ranged one, and both reject a null array with a
 * NullPointerException whose message is read from the masked table.
 */
package com.bytedance.sdk.openadsdk.api.plugin.crypto;

public class HexCodec {
    public static String toHex(byte[] array, int offset, int length) {
        if (array == null) {
            throw new NullPointerException(decode(13, 26, 5115));
        } else if (offset < 0 || offset + length > array.length) {
            throw new IndexOutOfBoundsException();
        } else {
            char[] output = new char[length * 2];
            int i = 0;
            for (int j = 0; j < length; ++j) {
                // Masking with 0xFF turns the signed byte into 0..255, so both nibbles index
                // 0..15. For example, byte -1 becomes 255, giving "ff", and 0x3A gives "3a".
                int temp = array[j + offset] & 0xFF;
                output[i++] = HEX_DIGITS[temp >> 4];
                output[i++] = HEX_DIGITS[temp & 15];
            }

            return new String(output, 0, length * 2);
        }
    }

    public static String toHex(byte[] array) {
        if (array == null) {
            throw new NullPointerException(decode(0, 13, 8418));
        } else {
            return toHex(array, 0, array.length);
        }
    }

  private static short[] encodedChars = {8320, 8347, 8342, 8327, 8337, 8386, 8331, 8337, 8386, 8332, 8343, 8334, 8334, 5017,
      4994, 5007, 5022, 5000, 5083, 5010, 5000, 5083, 5013, 5006, 5015, 5015};

  // Decodes the XOR-masked characters in [start, end) of the table with the given key.
  private static String decode(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[(start + i)] ^ key);
    }
    return new String(result);
  }


  /**
   * Each nibble value is used directly as an index, so the digits must stay in the order 0-9 then
   * a-f.
   */
  private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
