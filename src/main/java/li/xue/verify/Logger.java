/*
 * Writes debug and error messages to Logcat only while AppConfig.debugEnabled is set, each under
 * its own tag decoded from the table. With the flag off both methods return at once, so callers
 * only pay for building their message strings.
 */
package li.xue.verify;

import android.util.Log;

public class Logger {
    private static short[] encoded = {7169, 7201, 7178, 7207, 7206, 7213, 7223, 7210, 7205, 7226, 7183, 7212, 7204, 1684,
            1716, 1695, 1714, 1715, 1720, 1698, 1727, 1712, 1711, 1690, 1721, 1713, 7146, 7114, 7137, 7116, 7117, 7110,
            7132, 7105, 7118, 7121, 7140, 7111, 7119};
    private static String TAG = decode(26, 39, 7080);

    public static void logError(String string) {
        // The flag is read on every call, so switching it at runtime affects the next message.
        if (AppConfig.debugEnabled) {
            Log.e(decode(13, 26, 1750), string);
        }
    }

    public static void logDebug(String string) {
        if (AppConfig.debugEnabled) {
            Log.d(decode(0, 13, 7235), string);
        }
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
