/*
 * Receives download status changes and turns them into ad events, toasts, install monitoring and
 * space cleanup. For status -1 with an exception it sends an event for any download, then, only
 * for downloads that AdDownloadCache maps to a DownloadAdInfo, reports the failure, handles
 * insufficient space and shows toasts through a Handler on the main looper. Statuses -3, 2001 and
 * 11 are passed to DownloadActionTracker. checkFreeSpaceAndRetry compares free storage with a
 * computed need and registers a ForegroundMonitor listener that retries space cleaning each time
 * the app comes to the foreground, until the ad is installed or a clean succeeds. Exceptions in
 * the ad path go to the default exception handler installed by DownloadConfigurator.init.
 */
package com.ss.android.downloadlib;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdSpaceChecker;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.cache.DownloadCompleteEvent;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.EventExtras;
import com.ss.android.downloadlib.jump.EventLogger;
import com.ss.android.socialbase.appdownloader.interfaces.NotificationHandler;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONObject;

public class DownloadStatusListener implements NotificationHandler {
    /**
     * Character codes decoded in slices by the static decode: 0 to 15, 15 to 36, 36 to 61, 61 to
     * 81, 81 to 107, 107 to 127 and 127 to 151, each slice with its own key.
     */
    private static short[] ENCODED = {6916, 6927, 6935, 6926, 6924, 6927, 6913, 6916, 6975, 6918, 6913, 6921, 6924, 6917,
            6916, 2660, 2687, 2673, 2659, 2660, 2639, 2663, 2681, 2660, 2680, 2687, 2661, 2660, 2639, 2686, 2677, 2660,
            2663, 2687, 2658, 2683, 6904, 6899, 6891, 6898, 6896, 6899, 6909, 6904, 6851, 6906, 6909, 6901, 6896, 6905,
            6904, 6851, 6906, 6899, 6894, 6851, 6895, 6892, 6909, 6911, 6905, 5302, 5309, 5285, 5308, 5310, 5309, 5299,
            5302, 5261, 5297, 5299, 5308, 5261, 5280, 5303, 5281, 5286, 5299, 5280, 5286, 7171, 7192, 7199, 7175, 7215,
            7198, 7199, 7215, 7189, 7198, 7199, 7173, 7191, 7192, 7215, 7171, 7168, 7185, 7187, 7189, 7215, 7172, 7199,
            7185, 7171, 7172, 832, 861, 838, 832, 853, 849, 844, 842, 843, 890, 840, 854, 834, 890, 841, 832, 843, 834,
            849, 845, 7562, 7563, 7588, 7573, 7573, 7585, 7562, 7570, 7563, 7561, 7562, 7556, 7553, 7592, 7562, 7563,
            7564, 7569, 7562, 7575, 7606, 7552, 7563, 7553};
    /**
     * Bound to the main looper in the constructor, so every runnable posted to it runs on the main
     * thread.
     */
    private Handler mainHandler;
    private static String TAG = DownloadStatusListener.class.getSimpleName();

    public DownloadStatusListener() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * n is the new status code; only -1, -3, 2001 and 11 lead to any work beyond the failure
     * event.
     */
    @Override
    public void onDownloadStatusChanged(final DownloadInfo downloadInfo, BaseException baseException, int n) {
        if (downloadInfo == null) {
            return;
        }
        // This event goes out for every failed download with an exception, ad or not, carrying the
        // download info and network stats.
        if (n == -1 && baseException != null) {
            JSONObject eventExtras = new JSONObject();
            EventExtras.putDownloadInfo(downloadInfo, eventExtras);
            DownloadActionTracker.fillNetworkStats(eventExtras, downloadInfo);
            EventLogger.sendEvent(decode(0, 15, 7008), eventExtras.toString());
        }
        // Downloads without a cached ad record stop here, so every branch below has a non-null
        // adModel.
        final DownloadAdInfo adModel = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        if (adModel == null) {
            return;
        }
        try {
            if (n == -1) {
                // Stays null when the failure carries no exception, and onDownloadFailed then
                // receives null.
                BaseException reportedException = null;
                if (baseException != null) {
                    // The toast needs both the per-download setting equal to 1 and error code
                    // 1049.
                    if (DownloadSettings.getById(downloadInfo.getId()).getInt(decode(15, 36, 2576), 0) == 1
                            && baseException.getErrorCode() == 1049) {
                        this.mainHandler.post(new Runnable() {
                            // Character codes for the toast text, decoded whole with key -24459.
                            private final short[] encoded = {-14955, -8412, -8535, 24441, 11138, -14155, -14448,
                                    -8412, -8535, 11211, -8421};

                            @Override
                            public void run() {
                                String message = decode(0, 11, -24459);
                                AdDownloadGlobals.getAppConfig().showToast(5, AdDownloadGlobals.getContext(), null, message, null, 0);
                            }

                            private String decode(int start, int end, int key) {
                                char[] chars = new char[end - start];
                                for (int index = 0; index < end - start; index++) {
                                    chars[index] = (char) (encoded[start + index] ^ key);
                                }
                                return new String(chars);
                            }
                        });
                    }
                    // Insufficient-space failures notify the download notifier, if one is set, and
                    // always send a space event.
                    if (DownloadUtils.isInsufficientSpaceError(baseException)) {
                        if (AdDownloadGlobals.getDownloadNotifier() != null) {
                            AdDownloadGlobals.getDownloadNotifier().onInsufficientSpace(adModel.getAdId());
                        }
                        AdEventReporter.getInstance().sendEvent(decode(36, 61, 6812), adModel);
                        // The clean-space event and postDownloadComplete happen only while the ad
                        // has not yet marked clean space as handled.
                        if (!adModel.isCleanSpaceHandled()) {
                            AdEventReporter.getInstance().sendEvent(decode(61, 81, 5330), adModel);
                            this.postDownloadComplete(downloadInfo);
                        }
                        // The toast is shown here only when no notifier exists or the notifier
                        // does not handle toasts itself, the model asks for toasts and the setting
                        // equals 1.
                        if (AdDownloadGlobals.getDownloadNotifier() == null || !AdDownloadGlobals.getDownloadNotifier().handlesToast()) {
                            final DownloadModel downloadModel = AdDownloadCache.getInstance().getDownloadModel(adModel.getAdId());
                            if (downloadModel != null && downloadModel.isShowToast()) {
                                final DownloadSettings obtain = DownloadSettings.getById(downloadInfo.getId());
                                if (obtain.getInt(decode(81, 107, 7280), 0) == 1) {
                                    this.mainHandler.post(new Runnable() {
                                        // Character codes for a setting key (slice 0 to 26) and a
                                        // default message (slice 26 to 41), each with its own key.
                                        private final short[] encoded = {-18454, -18453, -18469, -18463, -18454,
                                                -18453, -18447, -18461, -18452, -18469, -18441, -18444, -18459,
                                                -18457, -18463, -18469, -18448, -18453, -18459, -18441, -18448,
                                                -18469, -18448, -18463, -18436, -18448, -10684, -16280, -4684,
                                                -6588, -13162, 8984, -1823, 15199, 18912, 15643, -10007, -15638,
                                                -7454, -6303, 15673};

                                        @Override
                                        public void run() {
                                            // The message is read from the per-download setting,
                                            // falling back to the decoded default when the key is
                                            // absent.
                                            String string = obtain.getString(decode(0, 26, -18556), decode(26, 41, -18708));
                                            AdDownloadGlobals.getAppConfig().showToast(2, AdDownloadGlobals.getContext(), downloadModel, string, null, 0);
                                        }

                                        private String decode(int start, int end, int key) {
                                            char[] chars = new char[end - start];
                                            for (int index = 0; index < end - start; index++) {
                                                chars[index] = (char) (encoded[start + index] ^ key);
                                            }
                                            return new String(chars);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // The limit comes from the extra JSON and defaults to 500; the message is
                    // passed through truncateString with it before a new BaseException with the
                    // same error code is built.
                    int maxLength = AdDownloadGlobals.getExtraJson().optInt(decode(107, 127, 805), 500);
                    String message = AppUtils.truncateString(baseException.getMessage(), maxLength);
                    reportedException = new BaseException(baseException.getErrorCode(), message);
                }
                AdEventReporter.getInstance().onDownloadFailed(downloadInfo, reportedException);
                // notifyError still gets the original exception, not the shortened copy, plus an
                // empty string.
                DownloadFailureHandler.getInstance().notifyError(downloadInfo, baseException, "");
                return;
            }
            if (n == -3) {
                DownloadActionTracker.handleDownloadFinished(downloadInfo, adModel);
                return;
            }
            if (n == 2001) {
                // Status 2001 starts the install monitor with the same code.
                DownloadActionTracker.getInstance().startInstallMonitor(downloadInfo, adModel, 2001);
                return;
            }
            if (n == 11) {
                // Status 11 starts the install monitor with code 2000, then checks space once per
                // ad until hasCleanedSpace is set.
                DownloadActionTracker.getInstance().startInstallMonitor(downloadInfo, adModel, 2000);
                if (!adModel.hasCleanedSpace()) {
                    this.checkFreeSpaceAndRetry(downloadInfo, adModel);
                }
            }
        }
        catch (Exception ex) {
            // Any exception in the ad path is swallowed after being passed to the default handler
            // with a decoded tag.
            AdDownloadGlobals.getDefaultExceptionHandler().handleException(ex, decode(127, 151, 7653));
            return;
        }
    }

    /**
     * Works out the space needed for this download, marks a shortage when the gap passes the clean
     * threshold, then registers a foreground listener that retries cleaning. Free bytes of -1 (the
     * default when they cannot be read) or a total of -1 turn both checks off.
     */
    private void checkFreeSpaceAndRetry(final DownloadInfo downloadInfo, final DownloadAdInfo adModel) {
        final long availableBytes = AppUtils.getFreeBytes(Environment.getDataDirectory(), -1L);
        // Reserve is the smaller of 500 MiB and a tenth of the data volume. Example: a 2 GiB
        // volume gives 214748364 bytes; a 64 GiB volume gives 524288000.
        final long min = Math.min(524288000L, AppUtils.getStorageTotalBytes(Environment.getDataDirectory()) / 10L);
        final long total = downloadInfo.getTotalBytes();
        // Space needed: a reserve (500 MiB or a tenth of the volume, whichever is smaller) plus 2.5 times the download size.
        final double requiredBytes = min + 2.5 * total;
        // Continuing the example, 700000000 free bytes leave a gap of 86432000; the shortage is
        // marked only if that gap exceeds AdSpaceChecker.getCleanThreshold.
        if (availableBytes > -1L && total > -1L && availableBytes < requiredBytes && requiredBytes - availableBytes > AdSpaceChecker.getCleanThreshold()) {
            AdSpaceChecker.markSpaceShortage(downloadInfo.getId());
        }
        // The listener is added on every call, whether or not a shortage was found, and it uses
        // the values captured above rather than measuring again.
        ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
            // Character codes for the event name (slice 0 to 19) and the event extra (slice 19 to
            // 42), each with its own key.
            private final short[] encoded = {7689, 7686, 7695, 7691, 7684, 7733, 7705, 7706, 7691, 7689, 7695, 7733, 7683,
                    7684, 7705, 7710, 7691, 7686, 7686, 6368, 6375, 6394, 6397, 6376, 6373, 6373, 6358, 6375, 6374,
                    6358, 6380, 6375, 6374, 6396, 6382, 6369, 6358, 6394, 6393, 6376, 6378, 6380};

            @Override
            public void onBackground() {
            }

            @Override
            public void onForeground() {
                // Once the ad is installed the listener removes itself without cleaning.
                if (!AppUtils.isAdInstalled(adModel)) {
                    if (availableBytes > -1L && total > -1L && availableBytes < requiredBytes) {
                        AdEventReporter.getInstance().sendEventWithJson(decode(0, 19, 7786), AdSpaceChecker.buildEventExtra(decode(19, 42, 6281)), adModel);
                        // The gap is cast to long for cleanSpace. Only a successful clean removes
                        // the listener and sets hasCleanedSpace; a failed clean leaves it to retry
                        // on the next foreground.
                        if (AdSpaceChecker.cleanSpace(downloadInfo, (long)requiredBytes - availableBytes)) {
                            ForegroundMonitor.getInstance().removeListener(this);
                            adModel.setHasCleanedSpace(true);
                        }
                    }
                }
                else {
                    ForegroundMonitor.getInstance().removeListener(this);
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    private void postDownloadComplete(@NonNull final DownloadInfo downloadInfo) {
        // The DownloadCompleteEvent is queued on the download pool only when clean space is
        // enabled for this download id.
        if (AdInfoUtils.isCleanSpaceEnabled(downloadInfo.getId())) {
            DownloadThreadManager.getInstance().postToDownloadPool(new DownloadCompleteEvent(downloadInfo));
        }
    }

    // Decodes an XOR-masked slice of ENCODED.
    private static String decode(int start, int end, int key) {
        // end must not pass the length of ENCODED.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
