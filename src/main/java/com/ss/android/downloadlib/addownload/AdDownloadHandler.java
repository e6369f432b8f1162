/*
 * Handles one ad download item. It looks up the cached bundle for an ad id and decides whether a
 * click opens an app that is already installed, triggers an open action, defers the download, or
 * starts a download. When it starts one, it builds the task configuration and picks the save
 * directory. It also turns downloader status into listener callbacks and event reports.
 * MessageDispatchListener posts downloader callbacks as messages with what 3 and a status code in
 * arg1, and dispatchMessage consumes them to refresh a DownloadShortInfo and notify listeners.
 * Instance methods that read adBundle need setAdId to have run first; pendingListener and
 * hasReportedMode are per-download state that onDownloadEvent resets.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadFailureHandler;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.MessageHandler;
import com.ss.android.downloadlib.jump.DelegateCallbackRegistry;
import com.ss.android.downloadlib.jump.UrlParamBuilder;
import com.ss.android.downloadlib.guide.AdInstallLauncher;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.DownloadTaskConfig;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadHandler implements MessageHandler.Callback {
    /**
     * Table of character codes that the static $ method turns into the strings used below as JSON
     * keys, event labels and call arguments; each call reads its own range with its own key.
     */
    private static short[] $ = {5522, 5533, 5527, 5505, 5532, 5530, 5527, 5597, 5507, 5526, 5505, 5534, 5530, 5504,
            5504, 5530, 5532, 5533, 5597, 5540, 5537, 5562, 5543, 5558, 5548, 5558, 5547, 5543, 5558, 5537, 5565, 5554,
            5567, 5548, 5536, 5543, 5564, 5537, 5554, 5556, 5558, 2449, 2449, 2433, 2442, 2450, 2443, 2441, 2442, 2436,
            2433, 2432, 2455, 2490, 2438, 2442, 2433, 2432, 6332, 6321, 6322, 6325, 6332, 6287, 6325, 6312, 6308, 6325,
            6306, 6334, 6321, 6332, 6287, 6304, 6325, 6306, 6333, 6329, 6307, 6307, 6329, 6335, 6334, 476, 465, 459,
            473, 474, 468, 477, 487, 468, 456, 487, 465, 478, 487, 469, 473, 458, 467, 477, 460, 3997, 3986, 3992, 3982,
            3987, 3989, 3992, 4050, 3980, 3993, 3982, 3985, 3989, 3983, 3983, 3989, 3987, 3986, 4050, 4011, 4014, 4021,
            4008, 4025, 4003, 4025, 4004, 4008, 4025, 4014, 4018, 4029, 4016, 4003, 4015, 4008, 4019, 4014, 4029, 4027,
            4025, 588, 579, 585, 607, 578, 580, 585, 515, 605, 584, 607, 576, 580, 606, 606, 580, 578, 579, 515, 634,
            639, 612, 633, 616, 626, 616, 629, 633, 616, 639, 611, 620, 609, 626, 638, 633, 610, 639, 620, 618, 616,
            5481, 5472, 5463, 5496, 5476, 5481, 5478, 5499, 7358, 7349, 7349, 7348, 7311, 7353, 7358, 7348, 7349, 7328,
            7349, 7358, 7348, 7349, 7358, 7332, 7311, 7328, 7330, 7359, 7347, 7349, 7331, 7331, 1797, 1810, 1795, 1797,
            1806, 1832, 1812, 1816, 1794, 1817, 1795, 9940, 9943, 9941, 9949, 9923, 9926, 9961, 9923, 9924, 9946, 9961,
            9924, 9939, 9922, 9924, 9935, 9961, 9941, 9945, 9923, 9944, 9922, 877, 870, 870, 871, 860, 875, 870, 866,
            871, 860, 864, 876, 877, 877, 870, 864, 887, 874, 876, 877, 1368, 1363, 1363, 1362, 1385, 1374, 1346, 1346,
            1350, 1349, 1385, 1346, 1369, 1385, 1374, 1346, 1346, 1350, 1385, 1348, 1363, 1346, 1348, 1359, 2617, 2610,
            2610, 2611, 2568, 2612, 2623, 2594, 2617, 2620, 2568, 2611, 2616, 2592, 2617, 2608, 2597, 2614, 2611, 2610,
            2568, 2597, 2610, 2595, 2597, 2606, 2324, 2335, 2335, 2334, 2341, 2312, 2335, 2318, 2312, 2307, 2341, 2334,
            2335, 2326, 2331, 2307, 1750, 1729, 1744, 1750, 1757, 1787, 1728, 1729, 1736, 1733, 1757, 1787, 1744, 1741,
            1737, 1729, 1787, 1733, 1750, 1750, 1733, 1757, 9968, 9979, 9979, 9978, 9921, 9964, 9979, 9963, 9965, 9979,
            9921, 9964, 9963, 9968, 9968, 9983, 9980, 9970, 9979, 1594, 1595, 1568, 1597, 1586, 1597, 1591, 1589, 1568,
            1597, 1595, 1594, 1547, 1595, 1572, 1568, 1547, 1638, 2542, 2529, 2536, 2540, 2559, 2514, 2558, 2557, 2540,
            2542, 2536, 2514, 2552, 2558, 2536, 2514, 2537, 2532, 2558, 2534, 2514, 2533, 2540, 2531, 2537, 2529, 2536,
            2559, 4443, 4426, 4426, 4438, 4435, 4441, 4443, 4430, 4435, 4437, 4436, 4373, 4428, 4436, 4446, 4372, 4443,
            4436, 4446, 4424, 4437, 4435, 4446, 4372, 4426, 4443, 4441, 4433, 4443, 4445, 4447, 4375, 4443, 4424, 4441,
            4434, 4435, 4428, 4447, 2048, 2070, 2055, 2098, 2071, 2106, 2071, 2131, 2110, 2076, 2071, 2070, 2079, 2097,
            2076, 2059, 2131, 2077, 2076, 2055, 2085, 2066, 2079, 2074, 2071, 8138, 8133, 8148, 8179, 8143, 8128, 8133,
            8143, 8135, 8179, 8159, 8152, 8141, 8158, 8152, 6554, 6556, 6538, 6538, 6540, 6554, 6554, 6540, 6541, 6633,
            6560, 6586, 6528, 6567, 6586, 6589, 6568, 6565, 6565, 6572, 6573, 6536, 6585, 6585, 3519, 3506, 3496, 3514,
            3513, 3511, 3518, 3460, 3510, 3514, 3497, 3504, 3518, 3503, 3026, 3037, 3032, 3025, 3051, 3015, 3008, 3029,
            3008, 3009, 3015};

    /**
     * Launcher that owns this handler; only its pending-download flag is read and set here.
     */
    private DownloadLauncher controller;
    /**
     * Ad id passed to every event report; it is set together with adBundle in setAdId.
     */
    private long adId;
    /**
     * Stays null until setAdId runs, so any method that reads it before then throws
     * NullPointerException.
     */
    private AdDownloadBundle adBundle;//下载item的缓存对象
    /**
     * One-shot listener armed by ensurePendingListener. It is cleared right after its first
     * delivery in notifyPendingListener or dispatchMessage.
     */
    private OnDownloadInfoListener pendingListener;
    /**
     * Guards reportDownloadMode so it sends one event per download; onDownloadEvent sets it back
     * to false.
     */
    private boolean hasReportedMode = false;

    public AdDownloadHandler(DownloadLauncher controller) {
        this.controller = controller;
    }

    /**
     * Returns true when the click is handled without starting a download, and false when the
     * caller should go on to download. The branches are checked in order: installed app, then
     * allowed open action, then deferral.
     */
    boolean tryAdDownload(Context context, int initiativeDownloadScene, boolean isActionTypeClicked) {
        if (AppUtils.isModelInstalled(adBundle.model)) {
            DownloadAdInfo adDownloadModel = AdDownloadCache.getInstance().getAdModel(adBundle.id);
            if (adDownloadModel != null) {
                // The app is already installed, so the notification stored for this ad's position
                // is cancelled before the deep link opens.
                DownloadNotificationManager.getInstance().cancelNotification(adDownloadModel.getPosition());
            }
            return AdInstallLauncher.handleDeepLinkOpen(adBundle);
        } else if (isDownloadModeAllowed(initiativeDownloadScene) && !TextUtils.isEmpty(adBundle.model.getPackageName())
                && AdDownloadGlobals.getExtraJson().optInt($(526, 540, 3547)) != 1) {
            // Reached only when the download mode and scene allow it, the model has a package
            // name, and the global extra JSON flag is not 1.
            return AdInstallLauncher.handleOpenAction(adBundle, initiativeDownloadScene);
        } else if (isActionTypeClicked && adBundle.controller.getDownloadMode() == 4
                && !controller.isPendingDownload()) {
            // Mode 4 defers only once. The first click sets the flag and returns true; a later
            // click finds the flag already set, skips this branch and returns false.
            controller.setPendingDownload(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the bundle from the cache on every call. An invalid bundle is only reported as an
     * error and is still kept and used.
     */
    public void setAdId(long adId) {
        this.adId = adId;
        this.adBundle = AdDownloadCache.getInstance().getBundle(adId);
        if (adBundle.isInvalid()) {
            AdErrorLogger.getInstance().reportError($(462, 487, 2163));
        }
    }

    /**
     * Returns 0 without starting anything when context is null. Otherwise it gathers headers,
     * extra data, settings and the save path, and returns the id that
     * AdDownloadHelper.startAdDownload produces.
     */
    int startDownload(final Context context, final IDownloadListener downloadListener) {
        if (context == null) {
            return 0;
        }

        int downloadId = 0;
        // Converts the model's header map into HttpHeader objects. A null map gives an empty list,
        // and null entries are skipped.
        List<HttpHeader> httpHeaderList = new ArrayList<>();
        Map<String, String> headerMap = adBundle.model.getHeaders();
        if (headerMap != null) {
            for (Map.Entry<String, String> item : headerMap.entrySet()) {
                if (item != null) {
                    httpHeaderList.add(new HttpHeader(item.getKey(), item.getValue()));
                }
            }
        }

        String extra;
        extra = UrlParamBuilder.buildExtra(String.valueOf(adBundle.model.getId()),
                adBundle.model.getNotificationJumpUrl(),
                adBundle.model.isShowToast(),
                String.valueOf(adBundle.model.getModelType()));

        final DownloadSettings downloadSettings = AdInfoUtils.getSettingsForModel(adBundle.model);

        JSONObject extraJson = AdInfoUtils.getDownloadSettings(adBundle.model);
        // When enableAH is off, the empty array is written into the object returned by cloneJson
        // instead of directly into the one from getDownloadSettings.
        if (!adBundle.controller.enableAH()) {
            extraJson = AppUtils.cloneJson(extraJson);
            AppUtils.putJsonSafely(extraJson, $(185, 193, 5384), new JSONArray());
        }
        int executorGroup = adBundle.model.getExecutorGroup();
        // Ad models and secondary model types always run in executor group 4, whatever group the
        // model asks for.
        if (adBundle.model.isAd() || AdDownloadHelper.isSecondaryModelType(adBundle.model)) {
            executorGroup = 4;
        }
        final String savePath = resolveSavePath(downloadSettings);
        String downloadUrl = adBundle.model.getDownloadUrl();
        // The id is derived from the URL and save path before the task exists, so an earlier
        // record for the same file can be looked up.
        downloadId = DownloadConfig.findDownloadId(downloadUrl, savePath);

        DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadId);
        // For model type 3, an existing record is marked as a first download, so dispatchMessage
        // sends notifyAdEvent on its next start.
        if (downloadInfo != null && 3 == adBundle.model.getModelType()) {
            downloadInfo.setFirstDownload(true);
        }
        // Setting defaults used when a key is absent: retry count 5, backup URL retries 0, chunk
        // downgrade retry on (1), and every other toggle off (0).
        DownloadTaskConfig config = new DownloadTaskConfig(
                context,
                downloadUrl)
                .backUpUrls(adBundle.model.getBackupUrls())
                .title(adBundle.model.getName())
                .extra(extra)
                .extraHeaders(httpHeaderList)
                .showNotification(adBundle.model.isShowNotification())
                .onlyWifi(adBundle.model.isNeedWifi())
                .name(adBundle.model.getFileName())
                .setTargetDir(savePath)
                .iconUrl(adBundle.model.getAppIcon())
                .md5(adBundle.model.getMd5())
                .monitorScene(adBundle.model.getSdkMonitorScene())
                .expectFileLength(adBundle.model.getExpectFileLength())
                .listener(downloadListener)
                .needIndependentProcess(adBundle.model.needIndependentProcess() || downloadSettings.getInt($(193, 217, 7376), 0) == 1)
                .fileUriProvider(adBundle.model.getDownloadFileUriProvider())
                .autoInstallWithoutNotification(adBundle.model.autoInstallWithoutNotification())
                .packageName(adBundle.model.getPackageName())
                .minProgressTimeMsInterval(1000)
                .maxProgressCount(100)
                .setExtra(extraJson)
                .needDefaultHttpServiceBackUp(true)
                .needReuseFirstConnection(true)
                .retryCount(downloadSettings.getInt($(217, 228, 1911), 5))
                .backUpUrlRetryCount(downloadSettings.getInt($(228, 250, 9910), 0))
                .needReuseFirstConnection(true)
                .needRetryDelay(downloadSettings.getInt($(250, 270, 771), 0) == 1)
                .needHttpsToHttpRetry(downloadSettings.getInt($(270, 294, 1334), 0) == 1)
                .needChunkDowngradeRetry(downloadSettings.getInt($(294, 320, 2647), 1) == 1)
                .headConnectionAvailable(downloadSettings.getInt($(320, 336, 2426), 0) == 1)
                .extraMonitorStatus(downloadSettings.getJsonArray($(336, 358, 1700)))
                .needReuseChunkRunnable(downloadSettings.getInt($(358, 377, 9886), 0) == 1)
                .executorGroup(executorGroup)
                .autoInstall(adBundle.model.isAutoInstall())
                .distinctDirectory(adBundle.model.distinctDir());
        // A model without a MIME type gets a fixed default string from the table.
        if (!TextUtils.isEmpty(adBundle.model.getMimeType())) {
            config.mimeType(adBundle.model.getMimeType());
        } else {
            config.mimeType($(423, 462, 4410));
        }
        // When this setting is 1, it overrides the model's notification choices set above: no
        // notification, and auto-install without one.
        if (downloadSettings.getInt($(377, 395, 1620), 0) == 1) {
            config.showNotification(false);
            config.autoInstallWithoutNotification(true);
        }

        com.ss.android.downloadlib.addownload.cache.DownloadWaitTask statusCallback = null;
        // The wait task is attached only when its setting is 1. It receives the download id after
        // start, because the id is known only then.
        if (downloadSettings.getInt($(395, 423, 2445), 0) == 1) {
            statusCallback = new com.ss.android.downloadlib.addownload.cache.DownloadWaitTask();
            config.statusCallback(statusCallback);
        }
        // isDownloadReady is true only when the model has both a package name and a URL and the
        // controller is set to add the task to the download manager.
        downloadId = AdDownloadHelper.startAdDownload(adBundle, isDownloadReady(), config);

        if (statusCallback != null) {
            statusCallback.setDownloadId(downloadId);
        }
        return downloadId;
    }

    /**
     * Picks the target directory. A non-empty file path on the model wins. Otherwise an existing
     * record's path is reused when allowed, or a fresh directory is chosen from the default
     * directory and the directory-type setting. The result can be null if getDefaultDir throws and
     * no override applies.
     */
    private String resolveSavePath(DownloadSettings downloadSettings) {
        String dir = "";
        if (!TextUtils.isEmpty(adBundle.model.getFilePath())) {
            dir = adBundle.model.getFilePath();
        } else {
            DownloadInfo info = AppDownloadManager.getInstance()
                    .findDownloadInfo(AdDownloadGlobals.getContext(), adBundle.model.getDownloadUrl());
            // This flag decides below both whether an old path may be reused and which directory
            // type applies.
            boolean isStorageGranted = DelegateCallbackRegistry.handleUrl($(0, 41, 5619));
            String dirDownloads = getDownloadDir();
            if (info != null && !TextUtils.isEmpty(info.getSavePath())) {
                dir = info.getSavePath();
                // An old path is reused directly when the flag is true or the path is under the
                // data directory. Otherwise it is kept only if it sits inside this app's external
                // downloads directory.
                if (!isStorageGranted && !dir.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                    try {
                        if (!TextUtils.isEmpty(dirDownloads) && dir.startsWith(dirDownloads)) {
                            return dir;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The old task's path is not usable, so that task is cancelled, and a new
                    // directory is chosen below for the new task.
                    Downloader downloader = Downloader.getInstance(DownloadConfig.getAppContext());
                    downloader.cancel(info.getId());
                } else {
                    return dir;
                }

            }
            JSONObject extra = new JSONObject();
            try {
                // The event records 1 when the flag is true and 2 when it is false.
                extra.putOpt($(41, 58, 2533), isStorageGranted ? 1 : 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventReporter.getInstance().sendLabelEvent($(58, 83, 6352), extra, adBundle);
            try {
                // If getDefaultDir throws, dir becomes null, but a directory type below may still
                // replace it.
                dir = DownloadUtils.getDefaultDir();
            } catch (Exception e) {
                dir = null;
            }
            // Worked cases: type 0 keeps the default; types 1 and 2 keep it when the flag is true;
            // type 1 without the flag and type 3 use the app downloads directory if it exists;
            // type 4, and type 2 without the flag, use internal files.
            int downloadDirType = AdInfoUtils.getIntSetting(downloadSettings);
            if (downloadDirType != 0) {
                if (downloadDirType != 4 && (isStorageGranted || downloadDirType != 2)) {
                    if ((downloadDirType == 3 || !isStorageGranted && downloadDirType == 1)
                            && !TextUtils.isEmpty(dirDownloads)) {
                        dir = dirDownloads;
                    }
                } else {
                    // The files directory is created if missing. If it still does not exist
                    // afterwards, dir keeps the default value.
                    File dirFiles = AdDownloadGlobals.getContext().getFilesDir();
                    if (!dirFiles.exists()) {
                        dirFiles.mkdirs();
                    }
                    if (dirFiles.exists()) {
                        dir = dirFiles.getAbsolutePath();
                    }
                }
            }
        }
        return dir;
    }

    /**
     * True when the app is installed and the controller's link mode counts as pending, or when the
     * app is not installed but a finished download file exists.
     */
    boolean shouldHandleInstalled(DownloadInfo info) {
        return isInstallLinkMode() || isInstalledAfterDownload(info);
    }

    @NonNull
    public static List<DownloadStatusChangeListener> collectStatusListeners(Map<Integer,
            Object> iDownloadStatusChangeListenerMap) {
        // Accepts listeners stored directly or wrapped in SoftReference. Cleared references and
        // other object types are skipped. A null or empty map gives an empty list.
        List<DownloadStatusChangeListener> downloadListeners = new ArrayList<>();
        if (iDownloadStatusChangeListenerMap == null || iDownloadStatusChangeListenerMap.isEmpty()) {
            return downloadListeners;
        }

        for (Object obj : iDownloadStatusChangeListenerMap.values()) {
            if (obj instanceof DownloadStatusChangeListener) {
                downloadListeners.add((DownloadStatusChangeListener) obj);
            } else if (obj instanceof SoftReference &&
                    ((SoftReference) obj).get() instanceof DownloadStatusChangeListener) {
                downloadListeners.add((DownloadStatusChangeListener)
                        ((SoftReference) obj).get());
            }
        }
        return downloadListeners;
    }

    private boolean isInstallLinkMode() {
        if (AppUtils.isModelInstalled(adBundle.model) &&
                AdDownloadHelper.isPendingStatus(adBundle.controller.getLinkMode())) {
            return true;
        }
        return false;
    }

    private boolean isInstalledAfterDownload(DownloadInfo info) {
        if (!AppUtils.isModelInstalled(adBundle.model) &&
                isDownloadedFileValid(info)) {
            return true;
        }

        return false;
    }

    private boolean isDownloadedFileValid(DownloadInfo downloadInfo) {
        // Status -3 is the code MessageDispatchListener posts for onSuccessed. The file must also
        // still exist at the save path under the recorded name.
        return downloadInfo != null && downloadInfo.getStatus() == -3 &&
                com.ss.android.socialbase.downloader.utils.DownloadUtils.fileExists(downloadInfo.getSavePath(), downloadInfo.getName());
    }

    /**
     * Calls callback.onGranted at once when the model's file path is under the data directory or
     * under the parent of the external cache directory. Otherwise it goes through
     * requestPermissionThenRun.
     */
    void checkFileBeforeDownload(@NonNull final PermissionCallback callback) {
        if (!TextUtils.isEmpty(adBundle.model.getFilePath())) {
            String filePathTmp = adBundle.model.getFilePath();
            // 私有目录或外部缓存目录下不需要存储权限
            if (filePathTmp.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                callback.onGranted();
                return;
            }
            try {
                // getExternalCacheDir can return null when external storage is unavailable. The
                // resulting exception is ignored, and control falls through to the request.
                if (filePathTmp.startsWith(AdDownloadGlobals.getContext().getExternalCacheDir().getParent())) {
                    callback.onGranted();
                    return;
                }
            } catch (Exception ignored) { }
        }
        requestPermissionThenRun(new PermissionCallback() {
            // Its own table, decoded by the inner $ into the message passed to showToast on
            // denial.
            private short[] $ = {28485, 21023, 30316, 25743, 16530, 31429, 21685, 24389, 26798, -26179, -3871,
                    -31718, 27749, 26798, 23523, 24160, 16870, -32624};

            @Override
            public void onGranted() {
                //权限请求成功
                callback.onGranted();
            }

            @Override
            public void onDenied(String deniedPermission) {
                //权限请求失败
                AdDownloadGlobals.getAppConfig().showToast(1, AdDownloadGlobals.getContext(),
                        adBundle.model, $(0, 18, 4077), null, 1);
                AdEventReporter.getInstance().onButtonClickSimple(adId, 1);
                callback.onDenied(deniedPermission);
            }

            // Same decoding as the outer $, but it reads this anonymous class's own table.
            private String $(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) ($[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * When handleUrl returns true, onGranted runs synchronously. Otherwise a single-element
     * request is made, and its onComplete and onResult are mapped to onGranted and onDenied. A
     * null callback is tolerated on every path.
     */
    private void requestPermissionThenRun(final PermissionCallback callback) {
        boolean hasPermission = DelegateCallbackRegistry.handleUrl($(103, 144, 4092));
        if (!hasPermission) {
            DelegateCallbackRegistry.requestWithCallback(new String[]{
                            $(144, 185, 557)},
                    new DelegateCallbackRegistry.Callback() {
                        @Override
                        public void onComplete() {
                            if (callback != null) {
                                callback.onGranted();
                            }
                        }

                        @Override
                        public void onResult(String deniedPermission) {
                            if (callback != null) {
                                callback.onDenied(deniedPermission);
                            }
                        }

                    });
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    /**
     * Works in two phases: first it decides whether to report click event 2, then it runs
     * status-specific actions. It returns early for a null model, null info, or id 0.
     */
    void handleStatusChange(DownloadInfo info, boolean isClicked) {
        if (adBundle.model == null || info == null || info.getId() == 0) {
            return;
        }

        int status = info.getStatus();
        // Failed (-1) and cancelled (-4) downloads always report the click. Other statuses report
        // it only for ad download models, or on a click with the alt option on while paused (-2)
        // or finished (-3).
        if (status == -1 || status == -4) {
            AdEventReporter.getInstance().onClickEvent(adId, 2);
        } else {
            if (AdDownloadHelper.isAdDownloadModel(adBundle.model)) {
                AdEventReporter.getInstance().onClickEvent(adId, 2);
            } else if (isClicked && com.ss.android.downloadlib.event.DownloadSettings.getInstance().isAltOptionEnabled()
                    && (status == -2
                    || status == -3)) {
                AdEventReporter.getInstance().onClickEvent(adId, 2);
            }
        }

        switch (status) {
            case -4:
            case -1:
                // Arms the one-shot listener so the next delivered DownloadInfo reports button
                // click 2. It also caches a DownloadAdInfo bound to this download id.
                ensurePendingListener();
                AdDownloadCache.getInstance().putAdModel(new DownloadAdInfo(adBundle.model,
                        adBundle.eventConfig,
                        adBundle.controller,
                        info.getId()));
                break;
            case -3:
                // An already installed app with a finished download only logs a warning and
                // reports no button event.
                if (AppUtils.isModelInstalled(adBundle.model)) {
                    AdErrorLogger.getInstance().reportWarning($(502, 526, 6601));
                    break;
                }
                AdEventReporter.getInstance().onButtonClick(adId, 5, info);
                // Reports the click only if the option is on and no record exists yet for this ad
                // id and log extra, which keeps repeat clicks from being counted twice.
                if (isClicked && com.ss.android.downloadlib.event.DownloadSettings.getInstance().isOptionEnabled()
                        && !com.ss.android.downloadlib.event.DownloadSettings.getInstance().hasRecord(adId, adBundle.model.getLogExtra())) {
                    AdEventReporter.getInstance().onClickEvent(adId, 2);
                }
                break;
            case -2:
                AdEventReporter.getInstance().onButtonClick(adId, 4, info);
                if (isClicked && com.ss.android.downloadlib.event.DownloadSettings.getInstance().isOptionEnabled()
                        && !com.ss.android.downloadlib.event.DownloadSettings.getInstance().hasRecord(adId, adBundle.model.getLogExtra())) {
                    AdEventReporter.getInstance().onClickEvent(adId, 2);
                }
                break;
            // These codes are treated as in progress; MessageDispatchListener posts 1, 2 and 4 for
            // prepare, start and progress.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                AdEventReporter.getInstance().onButtonClick(adId, 3, info);
                break;
            default:
                break;
        }
    }

    /**
     * True only when this is not a first download and the controller's download mode is 1.
     */
    boolean isFirstDownloadMode(boolean isFirstDownload) {
        return !isFirstDownload && adBundle.controller.getDownloadMode() == 1;
    }

    /**
     * Delivers the info at most once. The listener is cleared afterwards, so later calls do
     * nothing until ensurePendingListener arms it again.
     */
    public void notifyPendingListener(@Nullable DownloadInfo info) {
        if (pendingListener != null) {
            pendingListener.onDownloadInfo(info);
            pendingListener = null;
        }
    }

    /**
     * Both conditions must hold; the result is passed to AdDownloadHelper.startAdDownload.
     */
    private boolean isDownloadReady() {
        return isDownloadEligible() && isAddedToDownloadManager();
    }

    private boolean isDownloadEligible() {
        return adBundle.model != null && !TextUtils.isEmpty(adBundle.model.getPackageName())
                && !TextUtils.isEmpty(adBundle.model.getDownloadUrl());
    }

    private boolean isAddedToDownloadManager() {
        return adBundle.controller.isAddToDownloadManage();
    }

    @Nullable
    public String getDownloadDir() {
        // App-specific external downloads directory. It is created if missing, and null is
        // returned when external storage is unavailable or creation fails.
        File externalFile = AdDownloadGlobals.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalFile != null) {
            if (!externalFile.exists()) {
                externalFile.mkdirs();
            }

            if (externalFile.exists()) {
                return externalFile.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Because && binds tighter than ||, this means mode 2 with scene 2, or mode 2 with scene 1 and
     * the extra JSON flag set to 1. For example, mode 2, scene 1 and flag 0 gives false.
     */
    private boolean isDownloadModeAllowed(int initiativeDownloadScene) {
        return adBundle.controller.getDownloadMode() == 2 && initiativeDownloadScene == 2
                || adBundle.controller.getDownloadMode() == 2 && initiativeDownloadScene == 1
                && AdDownloadGlobals.getExtraJson().optInt($(83, 103, 440), 0) == 1;
    }

    /**
     * Does nothing if a listener is already armed, so repeated calls keep a single pending report.
     */
    void ensurePendingListener() {
        if (pendingListener == null) {
            pendingListener = new OnDownloadInfoListener() {
                @Override
                public void onDownloadInfo(DownloadInfo info) {
                    AdEventReporter.getInstance().onButtonClick(adId, 2, info);
                }
            };
        }
    }

    void reportDownloadMode(DownloadInfo info) {
        // 只上报一次
        if (AdDownloadHelper.isAdDownloadModel(adBundle.model) && !hasReportedMode) {
            int downloadMode;
            // Mode 2 is reported when there is no info or the target file is missing, and mode 1
            // when the file already exists.
            if (info == null || !AppUtils.isExistingFile(info.getTargetFilePath())) {
                downloadMode = 2;
            } else {
                downloadMode = 1;
            }

            AdEventReporter.getInstance().sendEventWithType($(540, 551, 2996), downloadMode, adBundle);
            hasReportedMode = true;
        }
    }

    /**
     * Handles only messages with what 3, posted by MessageDispatchListener with a raw status in
     * arg1 and the DownloadInfo in obj.
     */
    void dispatchMessage(Message msg, DownloadShortInfo downloadShortInfo,
                         Map<Integer, Object> iDownloadStatusChangeListenerMap) {
        if (msg == null || msg.what != 3) {
            return;
        }
        DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
        // The condition is true only when arg1 is 2, the code posted by onStart.
        if (msg.arg1 != 1 && msg.arg1 != 6 && msg.arg1 == 2) {
            // The first-download flag set in startDownload is cleared here, so notifyAdEvent fires
            // once per such download.
            if (downloadInfo.isFirstDownload()) {
                DownloadFailureHandler.getInstance().notifyAdEvent(adBundle.model, adBundle.controller,
                        adBundle.eventConfig);
                downloadInfo.setFirstDownload(false);
            }
            AdEventReporter.getInstance().onDownloadBegin(downloadInfo);
        }
        downloadShortInfo.updateFromNewDownloadInfo(downloadInfo);
        DownloadProgressAdjuster.adjustShortInfo(downloadShortInfo);
        // The raw status is mapped to a bucket. The switch below reacts to 1 (active callbacks), 2
        // (paused) and 3 (idle, failed or finished); any other bucket notifies nobody.
        int downloadStatus = DownloadUtils.mapDownloadStatus(downloadInfo.getStatus());

        long maxSize = downloadInfo.getTotalBytes();
        int percent = 0;
        // Integer percent; for example, 250 of 1000 bytes gives 25. An unknown or zero total
        // leaves 0 and avoids dividing by zero.
        if (maxSize > 0) {
            percent = (int) ((downloadInfo.getCurBytes() * 100) / maxSize);
        }

        // The pending listener fires once the total size is known, or right away when the global
        // boolean setting is true.
        if ((maxSize > 0 ||
                DownloadSettings.getGlobalSettings().optBoolean($(487, 502, 8108)))
                && pendingListener != null) {
            pendingListener.onDownloadInfo(downloadInfo);
            pendingListener = null;
        }

        for (DownloadStatusChangeListener listener : collectStatusListeners(iDownloadStatusChangeListenerMap)) {
            switch (downloadStatus) {
                case 1:
                    // Raw status 11 goes to the extended listeners' onExtraStatusChange instead of
                    // a progress update.
                    if (downloadInfo.getStatus() != 11) {
                        listener.onDownloadActive(downloadShortInfo,
                                DownloadProgressAdjuster.adjustPercent(downloadInfo.getId(), percent));
                    } else {
                        for (com.ss.android.download.api.download.ExtendedStatusChangeListener listener2
                                : collectDownloadListeners(iDownloadStatusChangeListenerMap)) {
                            listener2.onExtraStatusChange(downloadInfo);
                        }
                    }
                    break;
                case 2:
                    listener.onDownloadPaused(downloadShortInfo,
                            DownloadProgressAdjuster.adjustPercent(downloadInfo.getId(), percent));
                    break;
                case 3:
                    // Inside bucket 3, only -4, -1 and -3 produce a callback; -3 becomes
                    // onInstalled when the app is already present and onDownloadFinished
                    // otherwise.
                    if (downloadInfo.getStatus() == -4) {
                        listener.onIdle();
                    } else if (downloadInfo.getStatus() == -1) {
                        listener.onDownloadFailed(downloadShortInfo);
                    } else if (downloadInfo.getStatus() == -3) {
                        if (AppUtils.isModelInstalled(adBundle.model)) {
                            listener.onInstalled(downloadShortInfo);
                        } else {
                            listener.onDownloadFinished(downloadShortInfo);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Pushes the current state to a given listener list. An empty list does nothing. Missing info
     * or short info sends onIdle to every listener. Otherwise it switches on the raw status rather
     * than the mapped bucket.
     */
    void notifyListeners(DownloadInfo info, DownloadShortInfo downloadShortInfo,
                         List<DownloadStatusChangeListener> iDownloadStatusChangeListenerList) {
        if (!iDownloadStatusChangeListenerList.isEmpty()) {
            if (info != null && downloadShortInfo != null) {
                int percent = 0;
                // The try keeps percent at 0 if reading the byte counts throws; a negative result
                // is then clamped to 0 below.
                try {
                    if (info.getTotalBytes() > 0) {
                        percent = (int) (info.getCurBytes() * 100 / info.getTotalBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                percent = percent >= 0 ? percent : 0;
                downloadShortInfo.updateFromNewDownloadInfo(info);
                DownloadProgressAdjuster.adjustShortInfo(downloadShortInfo);

                for (DownloadStatusChangeListener listener : iDownloadStatusChangeListenerList) {
                    switch (info.getStatus()) {
                        case -4:
                        case 0:
                            // An idle or cancelled download of an installed app is shown as
                            // installed, with the short status forced to -3 before onInstalled.
                            if (AppUtils.isModelInstalled(adBundle.model)) {
                                downloadShortInfo.status = -3;
                                listener.onInstalled(downloadShortInfo);
                            } else {
                                listener.onIdle();
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                            listener.onDownloadActive(downloadShortInfo, DownloadProgressAdjuster.adjustPercent(info.getId(), percent));
                            break;
                        case -3:
                            if (AppUtils.isModelInstalled(adBundle.model)) {
                                listener.onInstalled(downloadShortInfo);
                            } else {
                                listener.onDownloadFinished(downloadShortInfo);
                            }
                            break;
                        case -2:
                            listener.onDownloadPaused(downloadShortInfo, DownloadProgressAdjuster.adjustPercent(info.getId(), percent));
                            break;
                        case -1:
                            listener.onDownloadFailed(downloadShortInfo);
                            break;
                        case 11:
                            // Status 11 reaches onExtraStatusChange only for extended listeners.
                            // Plain listeners get a progress update with the current percent
                            // instead.
                            if (listener instanceof com.ss.android.download.api.download.ExtendedStatusChangeListener) {
                                ((com.ss.android.download.api.download.ExtendedStatusChangeListener) listener).onExtraStatusChange(info);
                            } else {
                                listener.onDownloadActive(downloadShortInfo, DownloadProgressAdjuster.adjustPercent(info.getId(), percent));
                            }
                            break;
                        default:
                            break;
                    }
                }

                return;
            }
            for (DownloadStatusChangeListener listener : iDownloadStatusChangeListenerList) {
                listener.onIdle();
            }
        }
    }

    /**
     * Same filtering as collectStatusListeners, but for ExtendedStatusChangeListener, including
     * SoftReference wrappers.
     */
    @NonNull
    public static List<com.ss.android.download.api.download.ExtendedStatusChangeListener> collectDownloadListeners(Map<Integer, Object> iDownloadStatusChangeListenerMap) {
        List<com.ss.android.download.api.download.ExtendedStatusChangeListener> downloadListeners = new ArrayList<>();
        if (iDownloadStatusChangeListenerMap == null || iDownloadStatusChangeListenerMap.isEmpty()) {
            return downloadListeners;
        }

        Collection<Object> iDownloadStatusListeners = iDownloadStatusChangeListenerMap.values();
        for (Object obj : iDownloadStatusListeners) {
            if (obj instanceof com.ss.android.download.api.download.ExtendedStatusChangeListener) {
                downloadListeners.add((com.ss.android.download.api.download.ExtendedStatusChangeListener) obj);
            } else if (obj instanceof SoftReference &&
                    ((SoftReference) obj).get() instanceof com.ss.android.download.api.download.ExtendedStatusChangeListener) {
                downloadListeners.add((com.ss.android.download.api.download.ExtendedStatusChangeListener) ((SoftReference) obj).get());
            }
        }
        return downloadListeners;
    }

    /**
     * Does nothing with the message.
     */
    @Override
    public void onMessage(Message msg) {
    }

    /**
     * Re-enables reportDownloadMode for the next download and flushes any pending listener with
     * this info.
     */
    public void onDownloadEvent(DownloadInfo downloadInfo) {
        hasReportedMode = false;
        notifyPendingListener(downloadInfo);
    }

    /**
     * Builds a string of end minus start characters. Each short in the table range [start, end) is
     * XORed with key and cast to a char.
     */
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Callback used for the one-shot pendingListener.
     */
    public interface OnDownloadInfoListener {
        void onDownloadInfo(DownloadInfo info);
    }

    /**
     * Turns each downloader callback into a message with what 3, obj set to the DownloadInfo, and
     * arg1 set to the raw status code that dispatchMessage and handleStatusChange switch on.
     */
    static class MessageDispatchListener extends AbsDownloadListener {

        private MessageHandler handler;

        MessageDispatchListener(MessageHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onPrepare(DownloadInfo downloadInfo) {
            postEvent(downloadInfo, 1);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            postEvent(downloadInfo, 4);
        }

        @Override
        public void onStart(DownloadInfo downloadInfo) {
            postEvent(downloadInfo, 2);
        }

        @Override
        public void onSuccessed(DownloadInfo downloadInfo) {
            postEvent(downloadInfo, -3);
        }

        @Override
        public void onExtraStatus(DownloadInfo downloadInfo) {
            postEvent(downloadInfo, 11);
        }

        @Override
        public void onCanceled(DownloadInfo downloadInfo) {
            postEvent(downloadInfo, -4);
        }

        @Override
        public void onFailed(DownloadInfo downloadInfo, BaseException e) {
            postEvent(downloadInfo, -1);
        }

        @Override
        public void onPause(DownloadInfo downloadInfo) {
            postEvent(downloadInfo, -2);
        }

        /**
         * Message.obtain takes a message from Android's pool; the handler receives the status and
         * info together.
         */
        private void postEvent(DownloadInfo downloadInfo, int status) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = downloadInfo;
            msg.arg1 = status;
            handler.sendMessage(msg);
        }
    }
}
