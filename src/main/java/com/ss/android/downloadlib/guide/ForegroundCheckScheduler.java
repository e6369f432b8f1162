/*
 * Schedules delayed checks that tell a CheckCallback whether the app still counts as active. When
 * a check fires, the callback gets false only if the app is in the background and its last return
 * to the foreground was more than the delay ago; otherwise it gets true. The single instance
 * registers itself with ForegroundMonitor when it is created, so onForeground keeps lastActiveTime
 * current for every pending check. The two public entry points differ only in how they pick the
 * delay.
 */
package com.ss.android.downloadlib.guide;

import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;

public class ForegroundCheckScheduler implements ForegroundMonitor.ForegroundListener {
    private static short[] encoded = {7314, 7321, 7316, 7314, 7322, 7342, 7312, 7327, 7342, 7299, 7316, 7298, 7300, 7325,
            7301, 7342, 7317, 7316, 7325, 7312, 7304};
    /**
     * Set only by onForeground. It stays 0 until the first foreground event, so before that the
     * time gap is huge and only the isForeground test decides the result.
     */
    private long lastActiveTime = 0;

    private ForegroundCheckScheduler() {
        ForegroundMonitor.getInstance().addListener(this);
    }

    /**
     * Holder idiom: the JVM creates the instance once, on first use of getInstance. That is also
     * when the listener gets registered.
     */
    private static class InstanceHolder {
        private static ForegroundCheckScheduler instance = new ForegroundCheckScheduler();
    }

    public static ForegroundCheckScheduler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null callback schedules nothing.
     */
    public void postDelayedCheck(final CheckCallback callback, final long delayMillis) {
        if (callback != null) {
            DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example with a delay of 1200: the app returns to the foreground 500 ms
                    // before the check fires and is in the background again by then; 500 > 1200 is
                    // false, so the callback still gets true.
                    if (!ForegroundMonitor.getInstance().isForeground() && System.currentTimeMillis() - ForegroundCheckScheduler.this.lastActiveTime > delayMillis) {
                        callback.onCheck(false);
                    } else {
                        callback.onCheck(true);
                    }
                }
            }, delayMillis);
        }
    }

    public void checkWithConfiguredDelay(CheckCallback callback) {
        if (callback != null) {
            int sendTime = AdDownloadGlobals.getExtraJson().optInt(decode(0, 21, 7409), 1200);
            // A zero or negative configured value falls back to the 1200 ms default, so a check
            // never fires at once.
            if (sendTime <= 0) {
                sendTime = 1200;
            }
            postDelayedCheck(callback, (long) sendTime);
        }
    }

    public void checkWithDefaultDelay(CheckCallback callback) {
        // Fixed 5000 ms delay. A null callback is ignored by postDelayedCheck.
        postDelayedCheck(callback, 5000);
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    // Decodes an XOR-masked string from the table above
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
