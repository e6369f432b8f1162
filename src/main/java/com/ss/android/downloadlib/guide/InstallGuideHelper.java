/*
 * Shows an InstallGuide. First, on API 29 and above, it tries to bring a backgrounded app to the
 * front and marks the model when that works. After logging the resulting foreground state, it
 * registers a one-shot listener if the app is still in the background. On the next foreground,
 * that listener shows the guide again unless the ad's app has been installed meanwhile, marks the
 * model as returned and sends an event.
 */
package com.ss.android.downloadlib.guide;

import android.os.Build;
import android.support.annotation.NonNull;

import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;

public class InstallGuideHelper {
    private static short[] encoded = {8943, 8926, 8926, 8935, 8896, 8925, 8922, 8911, 8898, 8898, 8929, 8926, 8922, 8903,
            8899, 8903, 8925, 8907, 8934, 8907, 8898, 8926, 8907, 8924, 8490, 8475, 8475, 8482, 8453, 8472, 8479, 8458,
            8455, 8455, 8484, 8475, 8479, 8450, 8454, 8450, 8472, 8462, 8483, 8462, 8455, 8475, 8462, 8473, 8518, 8518,
            8533, 8450, 8472, 8490, 8475, 8475, 8493, 8452, 8473, 8462, 8460, 8473, 8452, 8478, 8453, 8463, 8504, 8462,
            8456, 8452, 8453, 8463, 8529, 8529, 8529};

    public static void showInstallGuide(com.ss.android.downloadad.api.model.DownloadAdInfo model, @NonNull final com.ss.android.downloadlib.guide.install.InstallGuide installGuide) {
        boolean ofl = ForegroundMonitor.getInstance().isForeground();
        if (!ofl && Build.VERSION.SDK_INT >= 29) {
            AppUtils.bringAppToFront();
        }
        // Compared with the earlier sample, so the model is marked only when bringAppToFront
        // actually changed the state.
        boolean ofl2 = ForegroundMonitor.getInstance().isForeground();
        if (!ofl && ofl2 && model != null) {
            model.setMovedToForeground(true);
        }
        // The first show happens whether or not the app reached the foreground.
        installGuide.show();
        DownloadLogger.debug(decode(0, 24, 8878), decode(24, 75, 8555) + ofl2);
        // Only a still-backgrounded app waits for a second chance.
        if (!ofl2) {
            ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
                private static short[] encoded = {5850, 5867, 5867, 5842, 5877, 5864, 5871, 5882, 5879, 5879, 5844, 5867,
                        5871, 5874, 5878, 5874, 5864, 5886, 5843, 5886, 5879, 5867, 5886, 5865, 8769, 8816, 8816, 8777,
                        8814, 8819, 8820, 8801, 8812, 8812, 8783, 8816, 8820, 8809, 8813, 8809, 8819, 8805, 8776, 8805,
                        8812, 8816, 8805, 8818, 8749, 8749, 8766, 8815, 8814, 8769, 8816, 8816, 8774, 8815, 8818, 8805,
                        8807, 8818, 8815, 8821, 8814, 8804, 6523, 6524, 6497, 6502, 6515, 6526, 6526, 6477, 6518, 6519,
                        6526, 6515, 6507, 6477, 6523, 6524, 6500, 6525, 6521, 6519};

                @Override
                public void onBackground() {
                }

                @Override
                public void onForeground() {
                    DownloadLogger.debug(decode(0, 24, 5787), decode(24, 66, 8704));
                    // Removed before acting, so each listener handles one foreground event. Each
                    // call made while the app is in the background adds its own listener, and each
                    // can show the guide again.
                    ForegroundMonitor.getInstance().removeListener(this);
                    if (!AppUtils.isAdInstalled(model)) {
                        // The model may be null; the event is still sent with it.
                        if (model != null) {
                            model.setReturnedToForeground(true);
                        }
                        AdEventReporter.getInstance().sendEvent(decode(66, 86, 6418), model);
                        installGuide.show();
                    }
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encoded[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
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
