package com.ec.ke.shen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Base64 codec whose alphabet is built at class load. encode adds a separator after every 15
 * groups (60 symbols), and decode skips whitespace and control characters.
 */
public class Base64Codec {
    private static short[] encoded = new short[]{(short)7196, (short)7199, (short)7198, (short)7193, (short)7192, (short)7195, (short)7194, (short)7189, (short)7188, (short)7191, (short)7190, (short)7185, (short)7184, (short)7187, (short)7186, (short)7181, (short)7180, (short)7183, (short)7182, (short)7177, (short)7176, (short)7179, (short)7178, (short)7173, (short)7172, (short)7175, (short)7228, (short)7231, (short)7230, (short)7225, (short)7224, (short)7227, (short)7226, (short)7221, (short)7220, (short)7223, (short)7222, (short)7217, (short)7216, (short)7219, (short)7218, (short)7213, (short)7212, (short)7215, (short)7214, (short)7209, (short)7208, (short)7211, (short)7210, (short)7205, (short)7204, (short)7207, (short)7277, (short)7276, (short)7279, (short)7278, (short)7273, (short)7272, (short)7275, (short)7274, (short)7269, (short)7268, (short)7286, (short)7282, (short)6655, (short)6628, (short)6639, (short)6642, (short)6650, (short)6639, (short)6633, (short)6654, (short)6639, (short)6638, (short)6570, (short)6633, (short)6629, (short)6638, (short)6639, (short)6576, (short)6570, (short)558, (short)126, (short)8428, (short)8428};
    private static final char[] BASE64_ALPHABET;
    private static HashMap<Character, Integer> alphabetIndex = new HashMap<>();

    /**
     * Any IOException from the stream is rethrown unchecked and without a message.
     */
    public static byte[] decodeToBytes(String source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeTo(source, out);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] bytes = out.toByteArray();
        try {
            out.close();
        } catch(IOException e) {
            // ignore
        }
        return bytes;
    }

    /**
     * Each 3 input bytes become 4 symbols. A 46-byte input gives 15 full groups, a separator after
     * the 15th, and then a padded tail for the 1 leftover byte.
     */
    public static String encode(byte[] source) {
        int len = source.length;
        int off = 0;

        // This is only a starting capacity. The buffer grows past it as needed.
        StringBuffer outBuff = new StringBuffer(( len * 3 ) / 2 );

        int d = 0; // 当前三个字节组合成的24位值
        int lineLen = 0; // 当前行已输出的组数
        for( int i = 0; i < len - 2; i += 3 )
        {
            // Masking with 0xFF stops a negative byte from sign-extending into the upper bits of
            // d.
            d = ( source[off + i] & 0xFF ) << 16 | ( source[off + i + 1] & 0xFF ) << 8 | ( source[off + i + 2] & 0xFF );
            // Example: bytes 0x4D 0x61 0x6E give d = 0x4D616E, and the four 6-bit indices are 19,
            // 22, 5 and 46.
            outBuff.append( BASE64_ALPHABET[ d >> 18 & 0x3F ] );
            outBuff.append( BASE64_ALPHABET[ d >> 12 & 0x3F ] );
            outBuff.append( BASE64_ALPHABET[ d >> 6 & 0x3F ] );
            outBuff.append( BASE64_ALPHABET[ d & 0x3F ] );

            // 每输出15组后追加一个分隔字符
            if (lineLen >= 14) {
                outBuff.append(decodeString(81, 82, 526));
                lineLen = 0;
            } else {
                ++lineLen;
            }
        }

        // This is len % 3, so it is always 0, 1 or 2. On 0 no tail is written.
        int remain = len - 3 * (len / 3);
        if(remain == 2) {
            // Two leftover bytes fill the top 16 of 24 bits. That yields three symbols, followed
            // by the padding string.
            d = (source[off + len - 2] & 0xFF) << 16 | (source[off + len - 1] & 0xFF) << 8;
            outBuff.append(BASE64_ALPHABET[d >> 18 & 0x3F]);
            outBuff.append(BASE64_ALPHABET[d >> 12 & 0x3F]);
            outBuff.append(BASE64_ALPHABET[d >> 6 & 0x3F]);
            outBuff.append(decodeString(82, 83, 67));
        } else if (remain == 1) {
            // One leftover byte yields two symbols, followed by a longer padding string.
            d = (source[off + len - 1] & 0xFF) << 16;
            outBuff.append(BASE64_ALPHABET[d >> 18 & 0x3F]);
            outBuff.append(BASE64_ALPHABET[d >> 12 & 0x3F]);
            outBuff.append(decodeString(83, 85, 8401));
        }

        return outBuff.toString();
    }

    /**
     * The lookup map is filled on first use. '=' maps to 0, and any other character outside the
     * alphabet throws.
     */
    private static int indexOfChar(char c) {
        int ret = 0;
        if (alphabetIndex.size() == 0) {
            for (int i = 0; i < BASE64_ALPHABET.length; ++i) {
                alphabetIndex.put(BASE64_ALPHABET[i], i);
            }
        }

        if (alphabetIndex.containsKey(c)) {
            ret = alphabetIndex.get(c);
        } else if (c != '=') {
            throw new RuntimeException(decodeString(64, 81, 6538) + c);
        }
        return ret;
    }

    private static void decodeTo(String s, OutputStream ous) throws IOException {
        int length = s.length();
        for0:
        for(int i = 0; i < length;) {
            // Characters at or below ' ' (space, tab, CR, LF) are skipped between groups.
            while((i >= length) || (s.charAt(i) <= ' ')) {
                ++i;
                if(i == length)
                    break for0;
                else continue for0;
            }

            // This reads four characters at once. After skipping whitespace, the input must hold
            // complete 4-character groups, or charAt throws.
            int i0 = indexOfChar(s.charAt(i)) << 18 |
                    indexOfChar(s.charAt(i+1)) << 12 |
                    indexOfChar(s.charAt(i+2)) << 6 |
                    indexOfChar(s.charAt(i+3));
            ous.write(i0 >> 16 & 255);
            // '=' in the third or fourth position ends the group early, and decoding stops at the
            // first padded group.
            if(s.charAt(i + 2) == '=')
                break;
            ous.write(i0 >> 8 & 255);
            if(s.charAt(i + 3) == '=')
                break;
            ous.write(i0 & 255);

            i += 4;
        }
    }

    static {
        // Static fields initialize in text order. This relies on encoded being assigned above it.
        BASE64_ALPHABET = decodeString(0, 64, 7261).toCharArray();
    }

    /**
     * Returns characters i to j-1 of encoded, each XORed with mask. It needs i <= j <=
     * encoded.length.
     */
    private static String decodeString(int i, int j, int mask) {
        char[] chars = new char[j - i];
        for(int x = 0; x < j - i; x++) {
            chars[x] = (char)(encoded[i + x] ^ mask);
        }
        return new String(chars);
    }
}
