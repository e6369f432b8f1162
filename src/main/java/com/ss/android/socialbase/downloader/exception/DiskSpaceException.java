/*
 * Reports a shortage of disk space as a BaseException with code 1006. It keeps the available and
 * required byte counts for callers and also puts both numbers into the message.
 */
package com.ss.android.socialbase.downloader.exception;

public class DiskSpaceException extends BaseException {
    /**
     * Masked characters of the message format; decrypt rebuilds the text by XORing a range of
     * these entries with a key.
     */
    private static short[] xorKeys = {8012, 8015, 8030, 8028, 8026, 7967, 8022, 8012, 7967, 8017, 8016, 8011, 7967, 8026, 8017, 8016, 8010, 8024, 8023, 7967, 8013, 8026, 8014, 8010, 8022, 8013, 8026, 8027, 7967, 8012, 8015, 8030, 8028, 8026, 7967, 8022, 8012, 7967, 7941, 7967, 7962, 8012, 7967, 8029, 8010, 8011, 7967, 8030, 8009, 8030, 8022, 8019, 8030, 8029, 8019, 8026, 7967, 8012, 8015, 8030, 8028, 8026, 7967, 8022, 8012, 7967, 7941, 7962, 8012};
    private final long availableBytes;
    private final long requiredBytes;

    /**
     * The format receives required before available, and swapping them swaps the numbers in the
     * message. Both are also kept as fields.
     */
    public DiskSpaceException(long available, long required) {
        super(1006, String.format(decrypt(0, 69, 7999), String.valueOf(required), String.valueOf(available)));
        this.availableBytes = available;
        this.requiredBytes = required;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }

    public long getRequiredBytes() {
        return requiredBytes;
    }

    /**
     * Returns the e - s characters from index s up to e (exclusive), each one the xorKeys entry
     * XORed with o and cast to char; the constructor asks for all 69 entries.
     */
    private static String decrypt(int s, int e, int o) {
        char[] chars = new char[e - s];
        for (int m = 0; m < e - s; m++) {
            chars[m] = (char) (xorKeys[s + m] ^ o);
        }
        return new String(chars);
    }
}
