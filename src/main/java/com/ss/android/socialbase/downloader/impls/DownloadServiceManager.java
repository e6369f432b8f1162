/*
 * Starts and stops the download service through Context intents and keeps the inherited
 * serviceStarted flag in step with those calls. On each start command, flushCachedTasks runs after
 * the flag is handled. DownloadFlags bit 262144 decides where the service is marked as started.
 * When the bit is clear, onStartCommand sets serviceStarted. When it is set, beforeStartCommand
 * sets serviceStarted and clears startScheduled instead.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ss.android.socialbase.downloader.downloader.BaseDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;

public class DownloadServiceManager extends BaseDownloadService {
    private static final String TAG = DownloadServiceManager.class.getSimpleName();

    @Override
    public void startService(final Context context, final ServiceConnection serviceConnection) {
        // A failure to start is printed and swallowed, so the caller gets no error. The
        // ServiceConnection argument is not used.
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onStartCommand(final Intent intent, int flags, int startId) {
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(TAG, r(0, 14, 7620));
        }

        // With the flag set, the service is marked as started in onRelease instead
        if (!DownloadFlags.isEnabled(262144)) {
            serviceStarted = true;
        }

        // This runs on every start command, whichever branch set serviceStarted.
        flushCachedTasks();
    }

    @Override
    public void stopService(Context context, ServiceConnection conn) {
        context.stopService(new Intent(context, DownloadService.class));
        // The flag is cleared right after the stop request, whether or not a running service was
        // found.
        serviceStarted = false;
    }

    @Override
    public void beforeStartCommand() {
        // Only under bit 262144 does this mark the service started before the command arrives.
        if (DownloadFlags.isEnabled(262144)) {
            serviceStarted = true;
            startScheduled = false;
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(TAG, r(14, 40, 2216));
            }
        }
    }

    private static short[] encoded = {7595, 7594, 7575, 7600, 7589, 7606, 7600, 7559, 7595, 7593, 7593, 7589, 7594, 7584, 2247, 2246, 2299, 2268, 2249, 2266, 2268, 2283, 2247, 2245, 2245, 2249, 2246, 2252, 2279, 2246, 2277, 2249, 2241, 2246, 2300, 2240, 2266, 2253, 2249, 2252};

    /**
     * Decodes encoded[start] up to, but not including, encoded[length], each XORed with p. For
     * example, r(14, 40, p) yields 26 chars.
     */
    private static String r(int start, int length, int p) {
        int m = 0;
        int n = length - start;
        char[] d = new char[n];
        while (m < (length - start)) {
            d[m] = (char) (encoded[start + m] ^ p);
            m++;
        }
        return new String(d);
    }
}
