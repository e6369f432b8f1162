/*
 * Runs as a background task that asks one SDKMonitorUtils instance to flush its buffer five times,
 * two seconds apart, and then asks a second instance to flush its report. Each instance is looked
 * up by a key decoded from this class's table. Each request passes an anonymous ICallback that
 * only logs, through ZeusLogger, a tag and a message decoded from its own table, followed by the
 * isSameProcess flag. Every anonymous class has its own decodeString and encodedChars, so a key
 * only gives its text with the table of the class that uses it. Calling run on the main thread
 * would block that thread for about ten seconds.
 */
package com.bytedance.pangle.abi;

import android.os.SystemClock;

import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.bytedance.pangle.log.ZeusLogger;

// Flushes the monitor buffer five times, two seconds apart, then flushes the report.
final class MonitorFlushTask implements Runnable
{
    @Override
    public final void run() {
        // Five rounds, each sleeping 2000 ms first, so the last buffer flush is issued about 10 s
        // after start. The executor thread stays busy the whole time.
        for (int i = 0; i < 5; i++) {
            SystemClock.sleep(2 * 1000);
            // The instance key comes from this class's table. Each callback below has its own
            // table and keys.
            SDKMonitorUtils.getInstance(decodeString(0, 6, 
                    -18351)).flushBuffer(new SDKMonitor.ICallback() {
                @Override
                public final void callback(boolean isSameProcess) {
                    // Only logs whether the flush ran in the same process.
                    ZeusLogger.d(decodeString(0, 16, 11647),decodeString
                            (16,38,
                            9407) + isSameProcess);
                }

                // Same XOR rule, applied to this callback's own table.
                private static String decodeString(int start, int end, int key) {
                    // Needs 0 <= start <= end <= 38, the length of this table. The tag uses 0..16
                    // and the message uses 16..38, which together cover the whole table.
                    char[] charsArray = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        // The short is sign-extended before the XOR, and the char cast keeps only
                        // the low 16 bits, so only the low 16 bits of the key affect the result.
                        charsArray[i] = (char) (encodedChars[start + i] ^ key);
                    }
                    return new String(charsArray);
                }

                // Entries 0..15 hold the tag and entries 16..37 hold the message, and each part is
                // decoded with its own key.
                private static short[] encodedChars = {11564, 11579, 11572, 11570, 11536, 11537, 11542, 11531, 11536, 11533, 11575, 11546, 11539, 11535, 11546, 11533, 9433, 9427, 9418, 9420, 9431, 9375, 9437, 9418, 9433, 9433, 9434, 9421, 9375, 9421, 9434, 9420, 9418, 9427, 9419, 9375, 9349, 9375};
            });

        }

        // Issued once, after all five buffer flushes have been requested.
        SDKMonitorUtils.getInstance(decodeString(6, 12, 
                -19437)).flushReport(new SDKMonitor.ICallback() {
            @Override
            public final void callback(boolean isSameProcess) {
                // Reads the same slices, 0..16 and 16..38, as the buffer callback, but from this
                // callback's own 38-entry table and with different keys.
                ZeusLogger.d(decodeString(0, 16, 9741),decodeString(16,38,
                        1569) + isSameProcess);
            }

            private static String decodeString(int start, int end, int key) {
                char[] charsArray = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    charsArray[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(charsArray);
            }

            private static short[] encodedChars = {9822, 9801, 9798, 9792, 9826, 9827, 9828, 9849, 9826, 9855, 9797, 9832, 9825, 9853, 9832, 9855, 1607, 1613, 1620, 1618, 1609, 1537, 1619, 1604, 1617, 1614, 1619, 1621, 1537, 1619, 1604, 1618, 1620, 1613, 1621, 1537, 1563, 1537};
        });
    }

    /**
     * Returns end - start chars, each encodedChars[start + i] XOR key.
     */
    private static String decodeString(int start, int end, int key) {
        // The outer table has 12 entries. run reads 0..6 for the buffer instance's key and 6..12
        // for the report instance's key, so the two lookups use separate slices.
        char[] charsArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            charsArray[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(charsArray);
    }

    private static short[] encodedChars = {-18333, -18332, -18336, -18336, -18331, -18334, -19423, -19418, -19422, -19422, -19417, -19424};
}
