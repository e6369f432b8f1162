/*
 * Schedules delayed reminder notifications for an ad download: a resume notice, a wifi notice and
 * an install notice. Each scheduler reads an on/off flag from the download's per-id settings and,
 * only when it equals 1, preloads the icon and posts a Runnable after the given number of seconds.
 * When it runs, the Runnable builds a JSON extra holding a notice type and download details. It
 * then either records a skip code or calls showDownloadNotification, and always reports an event.
 * The public entry points either read the delay from settings (default 5) or pass a fixed 5
 * seconds. All of them reach one lazily created singleton.
 */
package com.ss.android.downloadlib.handler;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.EventExtras;
import com.ss.android.socialbase.appdownloader.notification.DownloadNotification;
import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionDialog;
import com.ss.android.socialbase.appdownloader.notification.ThumbnailCache;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONObject;

public class DownloadActionHandler {

    /**
     * Unlike the other Configured variants, this one tolerates a null adInfo and then does
     * nothing. The setting falls back to 5, so the notice fires 5 seconds later.
     */
    public void scheduleResumeNoticeConfigured(final DownloadAdInfo adInfo) {
        if (adInfo != null) {
            int downloadId = adInfo.getPosition();
            // The download id is the ad's position value; every settings lookup and DownloadInfo
            // lookup in this class uses it.
            DownloadSettings setting = DownloadSettings.getById(downloadId);
            long delay = setting.getInt(decodeString(100, 124, 8918), 5);
            scheduleResumeNotice(adInfo, delay);
        }
    }

    /**
     * The Runnable reads the DownloadInfo when it fires, not now, so it sees the download's state
     * after the delay. Adds type 2 to the extras. If the ad is already installed, it records 1002
     * instead of showing a notification. The event is sent on both paths.
     */
    private void scheduleWifiNotice(final @NonNull DownloadAdInfo adInfo, final long second) {
        final int downloadId = adInfo.getPosition();
        DownloadSettings setting = DownloadSettings.getById(downloadId);
        // Any flag value other than 1, including an absent one that reads as something else, skips
        // the whole notice, including the icon preload.
        boolean visible = setting.getIntValue(decodeString(64, 82, 3189)) == 1;
        if (visible) {
            showNotification(downloadId);
            // The delay is converted to milliseconds; for example, a setting of 5 schedules the
            // run 5000 ms later.
            DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
                @Override
                public void run() {
                    Downloader downloader = Downloader.getInstance(AdDownloadGlobals.getContext());
                    DownloadInfo info = downloader.getDownloadInfo(downloadId);
                    JSONObject extraObject = new JSONObject();
                    // Inside the Runnable, decodeString resolves to the anonymous class's own
                    // method and table below, not the outer static one, so these index ranges
                    // refer to that inner table.
                    AppUtils.putJsonSafely(extraObject, decodeString(0, 17, -20077), Integer.valueOf(2));
                    EventExtras.putDownloadInfo(info, extraObject);
                    if (AppUtils.isAdInstalled(adInfo)) {
                        AppUtils.putJsonSafely(extraObject, decodeString(17, 27, -19318), Integer.valueOf(1002));
                    } else {
                        showDownloadNotification(downloadId, adInfo, extraObject);
                    }
                    AdEventReporter.getInstance().sendEventWithJson(decodeString(27, 57, -24637), extraObject, adInfo);
                }

                private short[] encodedChars = {-19993, -19993, -19977, -19972, -19996, -19971, -19969, -19972, -19982,
                        -19977, -19978, -19999, -20020, -19993, -19990, -19997, -19978, -19217, -19208, -19208, -19227,
                        -19208, -19243, -19223, -19227, -19218, -19217, -24665, -24660, -24652, -24659, -24657, -24660,
                        -24670, -24665, -24676, -24659, -24660, -24649, -24662, -24667, -24662, -24672, -24670, -24649,
                        -24662, -24660, -24659, -24676, -24649, -24655, -24646, -24676, -24656, -24661, -24660, -24652};

                // Builds a string of length endIndex - beginIndex by XOR-ing each entry of this
                // Runnable's table with key and keeping the low 16 bits as a char. For example,
                // (0, 17, k) yields 17 chars from entries 0 through 16. Reversed bounds throw
                // NegativeArraySizeException.
                private String decodeString(int beginIndex, int endIndex, int key) {

                    char[] result = new char[endIndex - beginIndex];
                    int index = 0;
                    for (int i = beginIndex; i < endIndex; i++) {
                        result[index++] = (char) (encodedChars[i] ^ key);
                    }
                    return new String(result);
                }
            }, 1000L * second);
        }

    }

    /**
     * Only starts loading the download's icon into ThumbnailCache when no bitmap is cached for
     * that id yet. The load is skipped when the DownloadInfo can't be found.
     */
    public void showNotification(int downloadId) {
        if (ThumbnailCache.getInstance().getBitmap(downloadId) == null) {
            Context context = AdDownloadGlobals.getContext();
            Downloader downloader = Downloader.getInstance(context);
            DownloadInfo downloadInfo = downloader.getDownloadInfo(downloadId);
            if (downloadInfo != null) {
                ThumbnailCache.getInstance().loadBitmap(downloadId, downloadInfo.getIconUrl());
            }
        }
    }

    /**
     * Adds type 1 to the extras. A notification is shown only when the DownloadInfo exists, its
     * status is -2 and it isn't marked pause-reserve-on-wifi. Every other case, including a
     * missing DownloadInfo, records code 1001 instead. The event is reported either way.
     */
    private void scheduleResumeNotice(final @NonNull DownloadAdInfo adInfo, final long second) {
        final int downloadId = adInfo.getPosition();
        DownloadSettings setting = DownloadSettings.getById(downloadId);
        boolean visible = setting.getIntValue(decodeString(46, 64, 7808)) == 1;
        if (visible) {
            showNotification(downloadId);
            DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
                @Override
                public void run() {
                    Downloader downloader = Downloader.getInstance(AdDownloadGlobals.getContext());
                    // info may be null here, since EventExtras.putDownloadInfo receives it before
                    // any null check.
                    final DownloadInfo info = downloader.getDownloadInfo(downloadId);
                    JSONObject extraObject = new JSONObject();
                    AppUtils.putJsonSafely(extraObject, decodeString(0, 17, -18877), Integer.valueOf(1));
                    EventExtras.putDownloadInfo(info, extraObject);
                    if (info != null
                            && -2 == info.getStatus()
                            && !info.isPauseReserveOnWifi()) {
                        showDownloadNotification(downloadId, adInfo, extraObject);
                    } else {
                        AppUtils.putJsonSafely(extraObject, decodeString(17, 27, -18978), Integer.valueOf(1001));
                    }
                    AdEventReporter.getInstance().sendEventWithJson(decodeString(27, 57, -26133), extraObject, adInfo);
                }

                private short[] encodedChars = {-18889, -18889, -18905, -18900, -18892, -18899, -18897, -18900, -18910,
                        -18905, -18906, -18895, -18916, -18889, -18886, -18893, -18906, -19013, -19028, -19028, -19023,
                        -19028, -19071, -19011, -19023, -19014, -19013, -26225, -26236, -26212, -26235, -26233, -26236,
                        -26230, -26225, -26188, -26235, -26236, -26209, -26238, -26227, -26238, -26232, -26230, -26209,
                        -26238, -26236, -26235, -26188, -26209, -26215, -26222, -26188, -26216, -26237, -26236, -26212};

                private String decodeString(int beginIndex, int endIndex, int key) {

                    char[] result = new char[endIndex - beginIndex];
                    int index = 0;
                    for (int i = beginIndex; i < endIndex; i++) {
                        result[index++] = (char) (encodedChars[i] ^ key);
                    }
                    return new String(result);
                }
            }, 1000L * second);
        }
    }

    /**
     * Writes its outcome into the caller's extra object. It records 1004 and returns when
     * notifications are disabled, and 1005 when the DownloadInfo is gone. In both cases it sends
     * nothing itself, leaving the caller's event to carry the code.
     */
    private void showDownloadNotification(int downloadId, DownloadAdInfo adInfo, JSONObject extra) {
        if (!NotificationPermissionDialog.isNotificationEnabled()) {
            AppUtils.putJsonSafely(extra, decodeString(0, 10, 3609), Integer.valueOf(1004));
            return;
        }
        Context context = AdDownloadGlobals.getContext();
        Downloader downloader = Downloader.getInstance(context);
        DownloadInfo downloadInfo = downloader.getDownloadInfo(downloadId);
        if (downloadInfo == null) {
            AppUtils.putJsonSafely(extra, decodeString(10, 20, 7768), Integer.valueOf(1005));
            return;
        }
        DownloadNotificationManager notificationManager = DownloadNotificationManager.getInstance();
        DownloadNotifyTask downloadNotification = notificationManager.getNotification(downloadId);
        // Any existing notification for this id is removed first, so the freshly built one below
        // replaces it rather than coexisting with it.
        if (downloadNotification != null) {
            notificationManager.removeNotification(downloadId);
        }
        downloadNotification = new DownloadNotification(context, downloadId, downloadInfo.getTitle(), downloadInfo.getSavePath(), downloadInfo.getName(), downloadInfo.getExtra());
        // The byte counts and status are copied from the DownloadInfo as it stands when the
        // Runnable fires, so the notification reflects progress at that moment.
        downloadNotification.setDownloadedBytes(downloadInfo.getCurBytes());
        downloadNotification.setTotalBytes(downloadInfo.getTotalBytes());
        downloadNotification.updateStatus(downloadInfo.getStatus(), null, false, false);
        notificationManager.addNotification(downloadNotification);
        // onError is called last, after the notification is registered with the manager.
        downloadNotification.onError(null, false);
        // This event shares the extra object with the caller, which still sends its own event
        // afterwards. A successful show therefore produces two reports.
        AdEventReporter.getInstance().sendEventWithJson(decodeString(20, 46, 5999), extra, adInfo);
    }


    /**
     * Reads the delay in seconds from settings, defaulting to 5, and delegates to
     * scheduleInstallNotice.
     */
    public void scheduleInstallNoticeConfigured(final @NonNull DownloadAdInfo adInfo) {
        int downloadId = adInfo.getPosition();
        DownloadSettings setting = DownloadSettings.getById(downloadId);
        long delay = setting.getInt(decodeString(147, 167, 5906), 5);
        scheduleInstallNotice(adInfo, delay);
    }

    /**
     * Public, unlike the resume and wifi schedulers, so callers may pass any delay in seconds.
     * Adds type 3 to the extras. If AppUtils reports the package's installed copy as outdated, it
     * records 1003 instead of showing a notification.
     */
    public void scheduleInstallNotice(final @NonNull DownloadAdInfo adInfo, final long second) {
        final int downloadId = adInfo.getPosition();
        DownloadSettings setting = DownloadSettings.getById(downloadId);
        boolean visible = setting.getIntValue(decodeString(82, 100, 954)) == 1;
        if (visible) {
            showNotification(downloadId);
            DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
                @Override
                public void run() {
                    Downloader downloader = Downloader.getInstance(AdDownloadGlobals.getContext());
                    DownloadInfo info = downloader.getDownloadInfo(downloadId);
                    JSONObject extraObject = new JSONObject();
                    AppUtils.putJsonSafely(extraObject, decodeString(0, 17, -26267), Integer.valueOf(3));
                    EventExtras.putDownloadInfo(info, extraObject);
                    // The check uses the package name carried by the ad info, not the one stored
                    // on the DownloadInfo.
                    if (AppUtils.isInstalledOutdated(adInfo.getPackageName())) {
                        AppUtils.putJsonSafely(extraObject, decodeString(17, 27, -21445), Integer.valueOf(1003));
                    } else {
                        showDownloadNotification(downloadId, adInfo, extraObject);
                    }
                    AdEventReporter.getInstance().sendEventWithJson(decodeString(27, 57, -21013), extraObject, adInfo);
                }

                private short[] encodedChars = {-26351, -26351, -26367, -26358, -26350, -26357, -26359, -26358, -26364,
                        -26367, -26368, -26345, -26310, -26351, -26340, -26347, -26368, -21410, -21431, -21431, -21420,
                        -21431, -21404, -21416, -21420, -21409, -21410, -21105, -21116, -21092, -21115, -21113, -21116,
                        -21110, -21105, -21068, -21115, -21116, -21089, -21118, -21107, -21118, -21112, -21110, -21089,
                        -21118, -21116, -21115, -21068, -21089, -21095, -21102, -21068, -21096, -21117, -21116, -21092};

                private String decodeString(int beginIndex, int endIndex, int key) {

                    char[] result = new char[endIndex - beginIndex];
                    int index = 0;
                    for (int i = beginIndex; i < endIndex; i++) {
                        result[index++] = (char) (encodedChars[i] ^ key);
                    }
                    return new String(result);
                }
            }, 1000L * second);
        }
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain a handler.
     */
    private DownloadActionHandler() {
    }

    /**
     * The holder class isn't initialized until this first call, so the singleton is created lazily
     * and only once, by JVM class-initialization rules.
     */
    public static DownloadActionHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Same pattern as the other Configured variants: reads the delay from settings with a default
     * of 5 seconds, then delegates.
     */
    public void scheduleWifiNoticeConfigured(@NonNull DownloadAdInfo adInfo) {
        int downloadId = adInfo.getPosition();
        DownloadSettings setting = DownloadSettings.getById(downloadId);
        long delay = setting.getInt(decodeString(124, 147, 8324), 5);
        scheduleWifiNotice(adInfo, delay);
    }

    /**
     * These Default variants skip the settings lookup for the delay, but each still checks its
     * visibility flag.
     */
    public void scheduleResumeNoticeDefault(DownloadAdInfo adInfo) {
        scheduleResumeNotice(adInfo, 5);
    }

    public void scheduleInstallNoticeDefault(final @NonNull DownloadAdInfo adInfo) {
        scheduleInstallNotice(adInfo, 5);
    }

    public void scheduleWifiNoticeDefault(final @NonNull DownloadAdInfo adInfo) {
        scheduleWifiNotice(adInfo, 5);
    }

    private static class SingletonHolder {
        private static DownloadActionHandler INSTANCE = new DownloadActionHandler();
    }
    private static short[] encodedChars = {3708, 3691, 3691, 3702, 3691, 3654, 3706, 3702, 3709, 3708, 7741, 7722, 7722, 7735,
            7722, 7687, 7739, 7735, 7740, 7741, 5899, 5888, 5912, 5889, 5891, 5888, 5902, 5899, 5936, 5889, 5888, 5915,
            5894, 5897, 5894, 5900, 5902, 5915, 5894, 5888, 5889, 5936, 5916, 5895, 5888, 5912, 7918, 7919, 7924, 7913,
            7910, 7913, 7907, 7905, 7924, 7913, 7919, 7918, 7903, 7919, 7920, 7924, 7903, 7858, 3099, 3098, 3073, 3100,
            3091, 3100, 3094, 3092, 3073, 3100, 3098, 3099, 3114, 3098, 3077, 3073, 3114, 3143, 980, 981, 974, 979, 988,
            979, 985, 987, 974, 979, 981, 980, 997, 981, 970, 974, 997, 904, 8888, 8889, 8866, 8895, 8841, 8885, 8889,
            8888, 8866, 8895, 8888, 8867, 8883, 8841, 8882, 8883, 8890, 8887, 8879, 8841, 8869, 8883, 8885, 8869, 8426,
            8427, 8432, 8429, 8411, 8429, 8426, 8439, 8432, 8421, 8424, 8424, 8411, 8416, 8417, 8424, 8421, 8445, 8411,
            8439, 8417, 8423, 8439, 6012, 6013, 5990, 6011, 5965, 6013, 5986, 6007, 6012, 5965, 6006, 6007, 6014, 6003,
            5995, 5965, 5985, 6007, 6001, 5985};

    /**
     * Static counterpart used by the outer class's own methods. It XORs entries beginIndex through
     * endIndex - 1 of the static table with key. Ranges beyond the table's length throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int beginIndex, int endIndex, int key) {

        char[] result = new char[endIndex - beginIndex];
        int index = 0;
        for (int i = beginIndex; i < endIndex; i++) {
            result[index++] = (char) (encodedChars[i] ^ key);
        }
        return new String(result);
    }
}
