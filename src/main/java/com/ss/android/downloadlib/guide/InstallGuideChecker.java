/*
 * Reads per-ad settings from AdInfoUtils.getSettings, each under a key decoded from the shared
 * table: on/off switches, a delay, a retry interval, a retry count and a timeout. These drive an
 * install-guide flow. checkAndNotifyInstall tries, on API 29 and above, to bring a backgrounded
 * app to the front, and reports at once whether that moved it forward. It then starts a chain of
 * polls that sends a label event once the package shows as installed. If the app is still in the
 * background, it waits for the next foreground, which can report true a second time, so callers
 * may get the callback twice.
 */
package com.ss.android.downloadlib.guide;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallGuideChecker {
    private static short[] encoded = {7133, 7116, 7116, 7139, 7120, 7125, 7122, 7127, 7139, 7123, 7116, 7112, 7139, 7119,
            7115, 7125, 7112, 7135, 7124, 3905, 3920, 3920, 3967, 3916, 3913, 3918, 3915, 3967, 3919, 3920, 3924, 3967,
            3913, 3918, 3923, 3924, 3905, 3916, 3916, 3967, 3923, 3927, 3913, 3924, 3907, 3912, 7032, 7017, 7017, 6982,
            7029, 7024, 7031, 7026, 6982, 7030, 7017, 7021, 6982, 7024, 7031, 7023, 7030, 7026, 7036, 6982, 7018, 7022,
            7024, 7021, 7034, 7025, 6934, 6919, 6919, 6952, 6939, 6942, 6937, 6940, 6952, 6936, 6919, 6915, 6952, 6931,
            6942, 6934, 6939, 6936, 6928, 6952, 6916, 6912, 6942, 6915, 6932, 6943, 2005, 1988, 1988, 2027, 2008, 2013,
            2010, 2015, 2027, 2011, 1988, 1984, 2027, 2006, 2005, 2007, 2015, 2027, 1984, 2013, 2009, 2001, 2027, 2008,
            2013, 2009, 2013, 1984, 670, 655, 655, 672, 659, 662, 657, 660, 672, 668, 663, 666, 668, 660, 672, 651, 662,
            658, 666, 656, 650, 651, 2440, 2457, 2457, 2486, 2437, 2432, 2439, 2434, 2486, 2442, 2433, 2444, 2442, 2434,
            2486, 2445, 2444, 2437, 2440, 2448, 9536, 9553, 9553, 9598, 9549, 9544, 9551, 9546, 9598, 9538, 9545, 9540,
            9538, 9546, 9598, 9538, 9550, 9556, 9551, 9557};
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each switch is on only when its setting equals exactly 1; any other value counts as off.
     */
    public static boolean isAutoInstallEnabled(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        return AdInfoUtils.getSettings(model).getIntValue(decode(46, 72, 6937)) == 1;
    }

    public static boolean canFallbackToApp(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        return AdInfoUtils.getSettings(model).getIntValue(decode(72, 98, 7031)) == 1;
    }

    public static boolean isGuideEnabled(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        return AdInfoUtils.getSettings(model).getIntValue(decode(0, 19, 7100)) == 1;
    }

    public static boolean isRetryEnabled(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        return AdInfoUtils.getSettings(model).getIntValue(decode(19, 46, 3872)) == 1;
    }

    /**
     * A null model gives 3000 ms, which matches the default of 3. The setting is in seconds, so 5
     * becomes 5000 ms.
     */
    public static long getDelayMillis(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        if (model == null) {
            return 3000L;
        }
        return AdInfoUtils.getSettings(model).getInt(decode(98, 126, 1972), 3) * 1000;
    }

    /**
     * Seconds between install polls, default 1.
     */
    private static int getIntervalSeconds(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        return AdInfoUtils.getSettings(model).getInt(decode(148, 168, 2537), 1);
    }

    /**
     * Number of install polls, default 10. With the default interval that is about ten seconds of
     * polling.
     */
    private static int getRetryCount(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        return AdInfoUtils.getSettings(model).getInt(decode(168, 188, 9505), 10);
    }

    /**
     * Milliseconds, default 300000, which is five minutes.
     */
    private static long getTimeoutMillis(com.ss.android.downloadad.api.model.DownloadAdInfo model) {
        return AdInfoUtils.getSettings(model).getLong(decode(126, 148, 767), 300000L);
    }

    public static void checkAndNotifyInstall(final com.ss.android.downloadad.api.model.DownloadAdInfo model, @NonNull final CheckCallback callback) {
        // The foreground state is sampled before and after bringAppToFront. show is true only when
        // that call moved the app from the background to the foreground.
        final boolean wasForeground = ForegroundMonitor.getInstance().isForeground();
        if (!wasForeground && Build.VERSION.SDK_INT >= 29) {
            AppUtils.bringAppToFront();
        }
        boolean z = false;
        boolean afterForeground = ForegroundMonitor.getInstance().isForeground();
        if (!wasForeground && afterForeground) {
            z = true;
        }
        final boolean show = z;
        if (model != null) {
            model.setMovedToForeground(show);
        }
        // Called synchronously, before any polling or listening is set up.
        callback.onCheck(show);
        if (model != null) {
            // The poll chain starts whether or not the app reached the foreground.
            scheduleRetry(model, getRetryCount(model));
            // Wait for the user's own return only when the attempt left the app in the background.
            if (!afterForeground) {
                // Start of the window against which getDelayMillis and getTimeoutMillis are
                // measured.
                final long startCheckTime = System.currentTimeMillis();
                ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
                    @Override
                    public void onBackground() {
                    }

                    @Override
                    public void onForeground() {
                        // Removed first, so this listener handles exactly one foreground event.
                        ForegroundMonitor.getInstance().removeListener(this);
                        DownloadThreadManager.getInstance().postToAsyncPool(new Runnable() {
                            private static short[] encoded = {-21993, -21994, -21994, -22013, -21985, -21990, -21987, -21992,
                                    -21972, -21993, -21994, -21985, -21998, -22006, -21972, -22009, -21990, -21986,
                                    -21994, -21988, -22010, -22009, -25825, -25826, -25826, -25845, -25833, -25838,
                                    -25835, -25840, -25820, -25825, -25826, -25833, -25830, -25854, -25820, -25838,
                                    -25835, -25843, -25836, -25840, -25826};

                            @Override
                            public void run() {
                                boolean hasInstalled = AppUtils.isInstalledOutdated(model.getPackageName());
                                long delayMs = InstallGuideChecker.getDelayMillis(model);
                                // An installed package and a return later than the delay end the
                                // work silently. Example with the 3000 ms default: the app is
                                // installed and the user returns after 10 s, so nothing happens. A
                                // return within 3 s still continues.
                                if (hasInstalled && delayMs < System.currentTimeMillis() - startCheckTime) {
                                    return;
                                }
                                // A late return sends only the timeout event, with no callback.
                                // With the 300000 ms default, returning after six minutes ends
                                // here.
                                if (System.currentTimeMillis() - startCheckTime > InstallGuideChecker.getTimeoutMillis(model)) {
                                    AdEventReporter.getInstance().sendEvent(decode(0, 22, -21901), model);
                                    return;
                                }
                                // Otherwise mark the model, report the return, call back true and
                                // start a fresh poll chain with the full retry count.
                                model.setMovedToForeground(true);
                                AdEventReporter.getInstance().sendEvent(decode(22, 43, -25733), model);
                                callback.onCheck(true);
                                InstallGuideChecker.scheduleRetry(model, InstallGuideChecker.getRetryCount(model));
                            }

                            // Same decoding scheme as the outer class, using this runnable's own
                            // table and keys.
                            private static String decode(int start, int end, int key) {
                                char[] chars = new char[end - start];
                                for (int index = 0; index < end - start; index++) {
                                    chars[index] = (char) (encoded[start + index] ^ key);
                                }
                                return new String(chars);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Polls one step per run until the package shows as installed or the count runs out; a count
     * of 0 or less schedules nothing. Each failed run reschedules with the count lowered by one,
     * so a count of 10 gives up to 10 checks, 1 s apart by default.
     */
    private static void scheduleRetry(@NonNull final com.ss.android.downloadad.api.model.DownloadAdInfo model, final int totalRetryCount) {
        if (totalRetryCount > 0) {
            DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
                private static short[] encoded = {-17271, -17272, -17272, -17251, -17279, -17276, -17277, -17274, -17230,
                        -17250, -17278, -17256, -17249, -17266, -17272, -20338, -20337, -20337, -20326, -20346, -20349,
                        -20348, -20351, -20299, -20327, -20321, -20343, -20343, -20337, -20327, -20327, -20299, -20264};

                @Override
                public void run() {
                    boolean hasInstalled = AppUtils.isInstalledOutdated(model.getPackageName());
                    if (hasInstalled) {
                        JSONObject extra = new JSONObject();
                        try {
                            // Records 1 when the model was marked as moved to the foreground,
                            // otherwise 2. A JSONException is only printed, and the event is still
                            // sent.
                            extra.putOpt(decode(0, 15, -17171), Integer.valueOf(model.isMovedToForeground() ? 1 : 2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The event is sent once, and the return ends the chain.
                        AdEventReporter.getInstance().sendLabelEvent(decode(15, 33, -20246), extra, model);
                        return;
                    }
                    int untilNextCount = totalRetryCount - 1;
                    InstallGuideChecker.scheduleRetry(model, untilNextCount);
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encoded[start + index] ^ key);
                    }
                    return new String(chars);
                }
            }, (long) (getIntervalSeconds(model) * 1000));
        }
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
