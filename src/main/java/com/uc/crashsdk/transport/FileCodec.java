/*
 * Offers two file transforms. gzipFile compresses a file of at most bufSize bytes into a sibling
 * path and returns whichever path then holds the data. writeEncodedFile and readDecodedFile store
 * and load text in an XOR format: each byte is XORed with key[i % 8], then two check bytes follow,
 * derived from the XOR of all plain bytes, so xorDecode can reject truncated or altered input.
 * Writing goes through xorEncode and reading through xorDecode, both with xorKey, so the pair must
 * share that key.
 */
package com.uc.crashsdk.transport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

public final class FileCodec {
    // 8-entry XOR keys (placeholder values)
    private final static int[] xorKey = {0, 0, 0, 0, 0, 0, 0, 0};
    private final static int[] xorKeyAlt = {0, 0, 0, 0, 0, 0, 0, 0};
    private final static int[] xorKeyAlt2 = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Size limit for gzipFile: 3 * 1024 * 1024 = 3,145,728 bytes. Larger files come back
     * uncompressed, since the whole file is read into memory.
     */
    private final static int bufSize = 3 * 1024 * 1024;

    private static short[] encryptedStrings = {
        3012, 2974, 2951, 2970
    };

    // Gzips the file into filePath + suffix; returns the new path on success, else filePath.
    public static String gzipFile(String filePath, final String suffix, boolean gzip) {
        // filePath comes back unchanged when gzip is false, the path is blank or missing, the file
        // exceeds bufSize, reading gives null or no bytes, or compression or writing fails. For
        // example, "/data/x.log" with ".gz" yields "/data/x.log.gz" and leaves the source in
        // place.
        if (gzip && !IoUtils.isBlank(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.length() <= (long) bufSize) {
                byte[] original = IoUtils.readBytes(file);
                if (original == null || original.length <= 0) {
                    return filePath;
                }

                byte[] processed;
                String destFilePath;
                boolean shouldWrite = false;

                if (gzip) {
                    GZIPOutputStream gzipStream = null;
                    ByteArrayOutputStream byteStream = null;
                    try {
                        byteStream = new ByteArrayOutputStream();
                        gzipStream = new GZIPOutputStream(byteStream);
                        gzipStream.write(original);
                        byteStream.flush();
                    } catch (Throwable throwable) {
                        IoUtils.logError(throwable);
                    } finally {
                        IoUtils.closeQuietly(byteStream);
                        IoUtils.closeQuietly(gzipStream);
                    }
                    boolean compressed;
                    try {
                        // toByteArray runs after the finally block has closed gzipStream, which
                        // finishes the gzip stream and writes its trailer. Closing a
                        // ByteArrayOutputStream has no effect, so the full output is still
                        // readable. If byteStream was never created, this throws and the caller
                        // gets filePath.
                        processed = byteStream.toByteArray();
                        compressed = true;
                    } catch (Throwable throwable) {
                        IoUtils.logError(throwable);
                        processed = null;
                        compressed = false;
                    }
                    if (!compressed || processed == null || processed.length <= 0) {
                        return filePath;
                    }
                    destFilePath = filePath + suffix;
                    shouldWrite = true;
                } else {
                    processed = original;
                    destFilePath = filePath;
                }

                if (shouldWrite) {
                    boolean isSameFile = false;
                    String writePath = destFilePath;
                    // This case arises when filePath + suffix equals the bare file name, as with a
                    // relative "x.log" and an empty suffix. The data then goes to a side path
                    // first, after which the original is deleted and the side file is renamed onto
                    // it.
                    if (destFilePath.equals(file.getName())) {
                        isSameFile = true;
                        writePath = destFilePath + decrypt(0, 4, 3050);
                    }
                    boolean success = false;
                    File destFile = new File(writePath);
                    if (IoUtils.writeBytes(destFile, processed)) {
                        if (isSameFile) {
                            file.delete();
                            destFile.renameTo(file);
                        }
                        success = true;
                    }

                    if (!success) {
                        destFilePath = filePath;
                    }
                }
                return destFilePath;
            }
        }

        return filePath;
    }

    /**
     * Returns null when data has fewer than 2 bytes, key is not 8 entries, or the check bytes
     * disagree. For decoded bytes 0x41 and 0x42, keyXor is 0x03, so the trailer must be key[0] ^
     * 0x03 then key[1] ^ 0x03. A 2-byte input decodes to an empty array.
     */
    private static byte[] xorDecode(byte[] data, int[] key) {
        byte[] result = null;

        if (data.length + 0 >= 2 && key != null && key.length == 8) {
            try {
                int decodeLength = data.length - 2 + 0;
                result = new byte[decodeLength];
                byte keyXor = 0;
                for (int i = 0; i < decodeLength; i++) {
                    byte original = (byte) (data[i + 0] ^ key[i % 8]);
                    result[i] = original;
                    keyXor = (byte) (keyXor ^ original);
                }

                // The two trailing bytes are a checksum of the decoded data.
                if (!(data[decodeLength + 0] == (byte) ((key[0] ^ keyXor) & 0xff)
                        && data[decodeLength + 1 + 0] == (byte) ((key[1] ^ keyXor) & 0xff))) {
                    result = null;
                }
            } catch (Exception e) {
                result = null;
                IoUtils.logError(e);
            }
        }
        return result;
    }

    /**
     * Output length is data.length + 2: the body is XORed with the key cycled every 8 bytes, then
     * key[0] and key[1] are each XORed with the XOR of all plain bytes. Returns null for null data
     * or a key that is not 8 entries; empty data yields just the two check bytes.
     */
    private static byte[] xorEncode(byte[] data, int[] key) {
        byte[] result = null;

        if (data != null && key != null && key.length == 8) {
            try {
                int dataLength = data.length;
                result = new byte[dataLength + 2];
                byte keyXor = 0;
                for (int i = 0; i < dataLength; i++) {
                    byte original = data[i];
                    result[i] = (byte) (key[i % 8] ^ original);
                    keyXor = (byte) (keyXor ^ original);
                }

                result[dataLength] = (byte) (key[0] ^ keyXor);
                result[dataLength + 1] = (byte) (key[1] ^ keyXor);
            } catch (Exception e) {
                result = null;
                IoUtils.logError(e);
            }
        }
        return result;
    }

    /**
     * Returns the decoded text with one trailing newline removed. It returns null when the file is
     * missing, the check fails, the body is empty, or reading throws. Bytes become text in the
     * platform default charset, the same one that getBytes uses in writeEncodedFile.
     */
    public static String readDecodedFile(String filePath) {
        FileInputStream inputStream = null;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                // The buffer is sized from file.length() and filled by a single read call, so the
                // whole file is held in memory at once.
                byte[] data = new byte[(int) file.length()];
                inputStream.read(data);
                IoUtils.closeQuietly(inputStream);
                byte[] decoded = xorDecode(data, xorKey);
                if (decoded != null && decoded.length > 0) {
                    int decodedLen = decoded.length;
                    if (decoded[decodedLen - 1] == '\n') {
                        --decodedLen;
                    }
                    return new String(decoded, 0, decodedLen);
                }
            } catch (Exception e) {
                IoUtils.logError(e);
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns true only once the encoded bytes were written. The old file is deleted before
     * encoding, so a false result can leave no file at filePath. A null text throws from getBytes
     * outside the try blocks.
     */
    public static boolean writeEncodedFile(String filePath, String text) {
        boolean wroteFile = false;
        FileOutputStream outStream = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            outStream = new FileOutputStream(file);
        } catch (Throwable throwable) {
            IoUtils.logError(throwable);
        }

        if (outStream != null) {
            byte[] buffer = xorEncode(text.getBytes(), xorKey);
            if (buffer == null) {
                IoUtils.closeQuietly(outStream);
                return false;
            } else {
                try {
                    outStream.write(buffer);
                    wroteFile = true;
                } catch (Throwable throwable) {
                    IoUtils.logError(throwable);
                } finally {
                    IoUtils.closeQuietly(outStream);
                }
            }
        }
        return wroteFile;
    }

    // Decodes an XOR-obfuscated string stored in encryptedStrings[n, n2).
    private static String decrypt(final int n, final int n2, final int n3)
    {
        // decrypt(0, 4, k) yields four characters, each a stored short XORed with k.
        final char[] rawChars = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            rawChars[i] = (char)(encryptedStrings[n + i] ^ n3);
        }
        return new String(rawChars);
    }
}
