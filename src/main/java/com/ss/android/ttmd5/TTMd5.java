/*
 * Computes a hex digest of a file or source, either over all of its bytes or over a fixed number
 * of equal-size chunks spread across it, and checks such a digest against a stored one. getMd5
 * chooses full or sampled hashing, digestRange feeds each chunk to the MessageDigest, and
 * buildHeader prefixes a sampled result with the encoded chunk count and size. checkMd5 parses the
 * stored hash with parseHeader and recomputes with the same sampling parameters. It then compares
 * either the whole strings or the header fields and digest parts one by one. getMd5 closes the
 * source in a finally block once hashing has begun.
 */
package com.ss.android.ttmd5;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Computes and checks file digests. A digest either covers the whole file or is prefixed with a
 * header recording the sample count and chunk size used.
 */
public class TTMd5 {
    /**
     * Encoded characters for every string literal in the class; $ decodes a slice of them with a
     * per-call key.
     */
    private static short[] $ = {4472, 4472, 4449, 4456, 4409, 4406, 9312, 5474, 1337, 8548, 8548, 8573, 8564, 8485,
            8490, 8481, 8490, 8481, 8490, 4765, 4974, 4967, 4886, 4828, 6124, 6135, 6138, 6123, 6141, 6062, 6119, 6141,
            6062, 6112, 6139, 6114, 6114, 7180, 7177, 7197, 7192, 7181, 7196, 7210, 7192, 7188, 7177, 7189, 7196, 7257,
            7180, 7191, 7196, 7169, 7177, 7196, 7194, 7181, 7196, 7197, 7257, 7179, 7196, 7192, 7197, 7226, 7190, 7180,
            7191, 7181, 7257, 7237, 7236, 7257, 7241, 7253, 7257, 7179, 7196, 7192, 7197, 7226, 7190, 7180, 7191, 7181,
            7257, 7236, 7257, 5442, 5454, 5404, 5387, 5391, 5386, 5434, 5377, 5402, 5391, 5378, 5421, 5377, 5403, 5376,
            5402, 5454, 5459, 5454, 6070, 6074, 6121, 6139, 6135, 6122, 6134, 6143, 6089, 6131, 6112, 6143, 6074, 6055,
            6074, 921, 921, 896, 905, 984, 973, 905, 904, 910, 927, 916, 925, 921, 931, 920, 896, 973, 904, 927, 927,
            898, 927, 961, 973, 899, 920, 896, 973, 976, 973};
    /**
     * Lowercase hex alphabet, indexed by a 4-bit value in toHex.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // parses the header of a stored hash; sampling fields are only read for known versions
    private static Header parseHeader(String fileHash) throws Exception {
        Header header = null;
        // A hash without the recognized prefix gets no header and is later compared as a whole
        // string.
        if (fileHash.startsWith($(0, 6, 4364))) {
            // Missing separators make the indexing below throw. The caller maps that to result 4.
            String[] parts = fileHash.split($(6, 7, 9307));
            String[] info = parts[0].split($(7, 8, 5464));
            header = new Header();
            // info[1] is the version, info[2] the compare mode and info[3] the encoded count and
            // size; a non-numeric version throws NumberFormatException, which also becomes result
            // 4.
            header.version = Integer.parseInt(info[1]);
            // Versions above 1 are left unparsed, and the caller rejects them with result 3.
            if (header.version <= 1) {
                header.compareMode = Integer.parseInt(info[2]);
                String[] sampleInfo = info[3].split($(8, 9, 1374));
                // Both values go through decodeSampleValue, so they must be hex text as written by
                // encodeSampleValue; anything else throws and checkMd5 returns 4.
                header.sampleCount = (int) decodeSampleValue(sampleInfo[0]);
                header.sampleSize = decodeSampleValue(sampleInfo[1]);
                // Only the piece after the first separator is kept; any later pieces are dropped.
                header.digest = parts[1];
            }
        }
        return header;
    }

    /**
     * Result codes are 0 match, 1 mismatch, 2 empty expected hash, 3 unsupported version, 4
     * unparsable header, 5 missing or empty input, 6 digest failure and 99 any other error. A
     * non-null source takes precedence over file.
     */
    public static int checkMd5(String fileHash, File file, RandomAccessSource source) {
        // Returns 2 before the source or file is touched.
        if (fileHash == null || fileHash.length() == 0) {
            return 2;
        }
        try {
            if (source != null) {
                // An empty source is closed here because the digest path, which normally closes
                // it, is skipped.
                if (source.length() <= 0L) {
                    try {
                        source.close();
                    } catch (Throwable ignored) {
                    }
                    return 5;
                }
            } else if (file == null || !file.exists()) {
                // Without a source, a null or missing file returns 5. An existing empty file goes
                // on to hashing and gets the bare digest of zero bytes.
                return 5;
            }
            // -1 for both means no sampling, which getMd5 turns into a full digest.
            int sampleCount = -1;
            long sampleSize = -1L;
            Header header;
            try {
                header = parseHeader(fileHash);
            } catch (Throwable th) {
                return 4;
            }
            if (header != null) {
                // Rejected before hashing so no I/O is spent on a format this code cannot
                // reproduce.
                if (header.version > 1) {
                    return 3;
                }
                // Reusing the stored hash's parameters makes the recomputation read the same
                // offsets as when the hash was made, provided the length is unchanged.
                sampleCount = header.sampleCount;
                sampleSize = header.sampleSize;
            }
            String computedHash;
            try {
                if (source != null) {
                    computedHash = getMd5(source, sampleCount, sampleSize);
                } else {
                    computedHash = getFileMd5(file, sampleCount, sampleSize);
                }
            } catch (Throwable th) {
                // Any failure while hashing, such as a short read in digestRange, gives result 6
                // rather than 99.
                th.printStackTrace();
                computedHash = null;
            }
            if (computedHash == null || computedHash.length() == 0) {
                return 6;
            }
            // Version 1 with compare mode 1 compares the full strings. Otherwise the sample
            // parameters and digest part must match separately.
            if (header != null && (header.version != 1 || header.compareMode != 1)) {
                if (header.digest != null) {
                    Header computedHeader;
                    try {
                        // A bare full digest has no header, so it never matches a sampled stored
                        // hash. That happens, for example, when the file has shrunk enough that
                        // sampling falls back to a full digest.
                        computedHeader = parseHeader(computedHash);
                    } catch (Throwable th) {
                        computedHeader = null;
                    }
                    if (computedHeader != null && header.sampleCount == computedHeader.sampleCount && header.sampleSize == computedHeader.sampleSize
                            && header.digest.equals(computedHeader.digest)) {
                        return 0;
                    }
                }
            } else if (computedHash.equals(fileHash)) {
                // Reached for a stored hash without a header, or for version 1 with compare mode
                // 1; the whole strings must be equal.
                return 0;
            }
            return 1;
        } catch (Throwable th) {
            // Anything thrown outside the inner handlers, such as from source.length or
            // file.exists, returns 99.
            return 99;
        }
    }

    // digests the first, evenly spaced middle and last chunks; the whole source when sampling would cover most of it
    private static String getMd5(RandomAccessSource source, int sampleCount, long sampleSize) throws Exception {
        // The algorithm name is decoded from the table; an unknown name makes getInstance throw
        // NoSuchAlgorithmException, which propagates to the caller.
        MessageDigest digest = MessageDigest.getInstance($(20, 23, 4899));
        String hash;
        if (digest == null) {
            hash = "";
        } else {
            try {
                long length = source.length();
                // Falls back to a full digest when sampling would read more than 80% of the data.
                // For example, 9 × 8192 = 73728 bytes stays sampled at length 100000, since the
                // limit there is 80000.
                if (sampleCount <= 0 || sampleSize <= 0L || sampleCount * sampleSize > 8L * length / 10L) {
                    sampleCount = 1;
                    sampleSize = length;
                }
                // One 8192-byte buffer is reused for every chunk.
                byte[] buffer = new byte[8192];
                long offset = 0L;
                // The first chunk always starts at offset 0; in full mode it is the whole digest.
                digestRange(source, digest, buffer, 0L, sampleSize);
                if (sampleCount > 2) {
                    // Equal gaps spread the middle chunks. For length 100000 with 9 chunks of
                    // 8192, gap = (100000 − 73728) / 8 = 3284, so chunks start every 11476 bytes.
                    long gap = (length - sampleCount * sampleSize) / (sampleCount - 1);
                    for (int index = 1; index < sampleCount - 1; index++) {
                        // Because the gap is rounded down, the division remainder falls into the
                        // space before the last chunk, and those bytes are not digested.
                        offset += sampleSize + gap;
                        digestRange(source, digest, buffer, offset, sampleSize);
                    }
                }
                // With two or more chunks, the last one is aligned to the end of the data, so the
                // final sampleSize bytes are always covered; with exactly two, there are no middle
                // chunks.
                if (sampleCount > 1) {
                    digestRange(source, digest, buffer, length - sampleSize, sampleSize);
                }
                hash = toHex(digest.digest());
                // Only a sampled digest carries the header. A full digest stays bare so it equals
                // a plain whole-file hash.
                if (sampleCount != 1 || sampleSize != length) {
                    // buildHeader's text comes first, then a one-character separator, then the hex
                    // digest.
                    hash = buildHeader(sampleCount, sampleSize) + $(23, 24, 4839) + hash;
                }
            } finally {
                try {
                    source.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return hash;
    }

    private static long decodeSampleValue(String hex) throws RuntimeException {
        long value;
        try {
            value = Long.parseLong(hex, 16);
        } catch (Throwable e) {
            // Non-hex text is rethrown as a RuntimeException whose message ends with the offending
            // text.
            throw new RuntimeException($(123, 153, 1005) + hex);
        }
        // Inverse of encodeSampleValue. Hex "af" is 175, and (175 − 31) >> 4 = 9.
        return value - 31L >> 4;
    }

    private static void digestRange(RandomAccessSource source, MessageDigest digest, byte[] buffer, long offset, long length) throws IOException {
        source.seek(offset, length);
        int read;
        // Reads in buffer-sized pieces until exactly length bytes have been digested.
        for (long done = 0L; done < length; done += (long) read) {
            // The min keeps each read within both the remaining chunk and the buffer, so the int
            // cast never truncates.
            read = source.read(buffer, 0, (int) Math.min(length - done, buffer.length));
            // A short read means the chunk lies past the end of the data. It is reported instead
            // of hashing fewer bytes.
            if (read <= 0) {
                throw new IOException($(37, 89, 7289) + read + $(89, 108, 5486) + done + $(108, 123, 6042) + length);
            }
            // Only the bytes actually returned are digested, so a short but positive read simply
            // continues on the next pass.
            digest.update(buffer, 0, read);
        }
    }

    private static String getFileMd5(File file, int sampleCount, long sampleSize) throws Exception {
        // A missing file throws FileNotFoundException here before getMd5 runs; otherwise getMd5
        // closes the source it is given.
        return getMd5(new FileRandomAccessSource(file), sampleCount, sampleSize);
    }

    private static String buildHeader(int sampleCount, long sampleSize) {
        // For the default 9 chunks of 8192, the two encoded values are "af" and "2001f", since
        // (8192 << 4) + 31 = 131103 = 0x2001f.
        return $(9, 19, 8464) + encodeSampleValue(sampleCount) + $(19, 20, 4858) + encodeSampleValue(sampleSize);
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            // Throws with a decoded message instead of failing later at bytes.length.
            throw new NullPointerException($(24, 37, 6030));
        }
        int length = bytes.length;
        // Two hex characters per byte, so a 16-byte array gives 32 characters.
        char[] out = new char[(length * 2)];
        int cursor = 0;
        for (int index = 0; index < length; index++) {
            // Masking with 0xff keeps negative bytes in 0..255 so both nibble lookups stay within
            // the 16-entry table.
            int value = bytes[index + 0] & 0xff;
            int next = cursor + 1;
            // The high nibble is written first, then the low one; byte 0xab becomes 'a' then 'b'.
            out[cursor] = HEX_DIGITS[value >> 4];
            cursor = next + 1;
            out[next] = HEX_DIGITS[value & 0xf];
        }
        return new String(out, 0, length * 2);
    }

    /**
     * Never throws: a null or missing file, or any failure while hashing, gives an empty string.
     */
    public static String getMd5(File file, int sampleCount, long sampleSize) {
        String hash;
        try {
            hash = file != null && file.exists() ? getFileMd5(file, sampleCount, sampleSize) : "";
        } catch (Throwable th) {
            th.printStackTrace();
            hash = "";
        }
        return hash;
    }

    public static String getMd5(File file) {
        // Default sampling is 9 chunks of 8192 bytes.
        return getMd5(file, 9, 8192L);
    }

    private static String encodeSampleValue(long value) {
        // Encodes 9 as (9 << 4) + 31 = 175, which is "af". decodeSampleValue reverses this.
        return Long.toHexString((value << 4) + 31L);
    }

    /**
     * Passes no source, so checkMd5 reads the file.
     */
    public static int checkMd5(String fileHash, File file) {
        return checkMd5(fileHash, file, null);
    }

    /**
     * Builds a string from the slice [offset, limit) of the table by XORing each entry with mask;
     * every literal in the class comes from here.
     */
    private static String $(int offset, int limit, int mask) {
        char[] charArray = new char[(limit - offset)];
        for (int charIndex = 0; charIndex < limit - offset; charIndex++) {
            charArray[charIndex] = (char) ($[offset + charIndex] ^ mask);
        }
        return new String(charArray);
    }

    /**
     * Values parsed from a hash's header; all except version keep their defaults of zero or null
     * when the version is above 1.
     */
    private static class Header {
        private int version;
        private int compareMode;
        private int sampleCount;
        private long sampleSize;
        private String digest;
    }
}
