/*
 * Listens for broadcast actions and, for five action strings decoded at run time, starts
 * DownloadNotificationService with the same action. One of these actions gets a debug log and is
 * forwarded only after a 2000 ms delay on the main thread, and only when
 * DownloadConfig.isAutoRefreshUnSuccessTask() is true. The other four start the service at once.
 * Failures to start the service are caught and printed, so they do not escape onReceive.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationService;

public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadReceiver.class.getSimpleName();

    /**
     * Holds the five action strings and one log message as consecutive slices, and each slice is
     * paired with its own XOR key where it is decoded.
     */
    private static short[] encodedStrings = {22129, 22142, 22132, 22114, 22143, 22137, 22132, 22078, 22142, 22133, 22116, 22078, 22131, 22143, 22142, 22142, 22078, 22099, 22111, 22110, 22110, 22101, 22099, 22084, 22105, 22086, 22105, 22084, 22089, 22095, 22099, 22104, 22097, 22110, 22103, 22101, 25701, 25682, 25684, 25682, 25694, 25665, 25682, 25683, 25623, 25685, 25669, 25688, 25686, 25683, 25684, 25686, 25668, 25667, 25623, 25694, 25689, 25667, 25682, 25689, 25667, 25623, 25681, 25688, 25669, 25623, 25686, 25689, 25683, 25669, 25688, 25694, 25683, 25625, 25689, 25682, 25667, 25625, 25684, 25688, 25689, 25689, 25625, 25716, 25720, 25721, 25721, 25714, 25716, 25699, 25726, 25697, 25726, 25699, 25710, 25704, 25716, 25727, 25718, 25721, 25712, 25714, 25146, 25141, 25151, 25129, 25140, 25138, 25151, 25205, 25138, 25141, 25135, 25150, 25141, 25135, 25205, 25146, 25144, 25135, 25138, 25140, 25141, 25205, 25110, 25118, 25119, 25106, 25114, 25092, 25102, 25109, 25110, 25108, 25102, 25109, 25103, 25118, 25119, 20821, 20826, 20816, 20806, 20827, 20829, 20816, 20762, 20829, 20826, 20800, 20817, 20826, 20800, 20762, 20821, 20823, 20800, 20829, 20827, 20826, 20762, 20857, 20849, 20848, 20861, 20853, 20843, 20838, 20849, 20857, 20859, 20834, 20849, 20848, 21649, 21662, 21652, 21634, 21663, 21657, 21652, 21726, 21657, 21662, 21636, 21653, 21662, 21636, 21726, 21649, 21651, 21636, 21657, 21663, 21662, 21726, 21693, 21685, 21684, 21689, 21681, 21679, 21682, 21681, 21684, 21679, 21666, 21685, 21693, 21695, 21670, 21681, 21692, 20699, 20692, 20702, 20680, 20693, 20691, 20702, 20628, 20691, 20692, 20686, 20703, 20692, 20686, 20628, 20699, 20697, 20686, 20691, 20693, 20692, 20628, 20727, 20735, 20734, 20723, 20731, 20709, 20735, 20720, 20735, 20729, 20718};

    // XORs every character with its index.
    public static String xorWithIndex(String text) {
        // Because each char is XORed with its position, applying the method twice returns the
        // input; for "ab", 'a'^0 stays 'a' and 'b'^1 becomes 'c'. A null text throws from
        // toCharArray.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i;
        }
        return new String(chars);
    }

    // Decodes an XOR-obfuscated slice of encodedStrings.
    private static String decodeString(final int start, final int end, final int xor) {
        // Slice bounds are half-open: end minus start shorts are read from start, each XORed with
        // the same key.
        final char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char)(DownloadReceiver.encodedStrings[start + i] ^ xor);
        }
        return new String(buffer);
    }

    private void startNotificationService(final Context context, final String action) {
        try {
            // Targets the notification service explicitly and passes the broadcast action through,
            // so the service sees which event triggered it.
            final Intent intent = new Intent(context, DownloadNotificationService.class);
            intent.setAction(action);
            context.startService(intent);
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null context, a null intent or an empty action ends handling silently.
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty((CharSequence)action)) {
            return;
        }
        // This action takes the delayed path; it is checked before the other four, so a match
        // never also starts the service immediately.
        if (action.equals(decodeString(0, 36, 22032))) {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(TAG, decodeString(36, 102, 25655));
            }
            this.startNotificationServiceDelayed(context, action);
        }
        else if (action.equals(decodeString(102, 139, 25179)) || action.equals(decodeString(139, 174, 20788)) || action.equals(decodeString(174, 213, 21744)) || action.equals(decodeString(213, 246, 20666))) {
            // Any of the four other actions starts the service immediately, and unmatched actions
            // are ignored.
            this.startNotificationService(context, action);
        }
    }

    // Starts the notification service on the main thread after a 2 second delay.
    private void startNotificationServiceDelayed(final Context context, final String action) {
        // When this setting is off, the delayed action does nothing at all.
        if (DownloadConfig.isAutoRefreshUnSuccessTask()) {
            // A new Handler on the main looper schedules the start 2000 ms later, after onReceive
            // has already returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Intent intent = new Intent(context, DownloadNotificationService.class);
                        intent.setAction(action);
                        context.startService(intent);
                    }
                    catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }, 2000L);
        }
    }
}
