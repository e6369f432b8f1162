/*
 * Drives a single download button for a download model. It keeps the bound model, event config,
 * controller and context, looks up any existing download record on a background task, and turns
 * clicks into fresh starts, resumes, status changes or quick-app launches. onMessage runs on the
 * main-looper handler and accepts only message 3, which sendInfoMessage also posts. It stores the
 * carried DownloadInfo and forwards it to AdDownloadHandler, which updates the registered status
 * listeners. Nothing is processed until activate sets the active flag. When removeListener empties
 * the listener map, the launcher is deactivated, queued messages are dropped and the cached record
 * is forgotten. Setting keys and log texts are built at run time by decode from slices of the
 * ENCODED table.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.config.ActionHandler;
import com.ss.android.download.api.config.DefaultStatusListener;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.download.api.download.EmptyDownloadController;
import com.ss.android.download.api.download.EmptyDownloadEventConfig;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.compliance.AdComplianceManager;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdEventDispatcher;
import com.ss.android.downloadlib.addownload.model.PackageStatus;
import com.ss.android.downloadlib.addownload.model.SlowDownloadReporter;
import com.ss.android.downloadlib.addownload.strategy.StrategyCallback;
import com.ss.android.downloadlib.addownload.strategy.StrategyDispatcher;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.handler.DownloadActionHandler;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.DelegateCallbackRegistry;
import com.ss.android.downloadlib.jump.EventLogger;
import com.ss.android.downloadlib.jump.MessageHandler;
import com.ss.android.downloadlib.jump.AppJumper;
import com.ss.android.downloadlib.jump.TaskExecutor;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadDepend;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 下载管理，根据下载状态回调，执行广告所需要的操作
 */

public class DownloadLauncher implements DownloadButtonHandler, MessageHandler.Callback {

    /**
     * Character table read by the static decode. Each string is a [start, end) slice XORed with a
     * key, so inserting or removing entries shifts every later slice that callers address by
     * index.
     */
    private static short[] ENCODED = {2313, 2313, 2329, 2322, 2314, 2323, 2321, 2322, 2332, 2329, 2328, 2319, 2338, 2334,
            2332, 2321, 2321, 2335, 2332, 2334, 2326, 2338, 2313, 2314, 2324, 2334, 2328, 5421, 5410, 5427, 5396, 5416,
            5415, 5410, 5416, 5408, 5396, 5432, 5439, 5418, 5433, 5439, 9678, 9679, 9684, 9673, 9670, 9673, 9667, 9665,
            9684, 9673, 9679, 9678, 9727, 9679, 9680, 9684, 9727, 9618, 7586, 7568, 7569, 7574, 2143, 2157, 2156, 2155,
            2063, 2124, 2112, 2113, 2139, 2118, 2113, 2138, 2122, 2063, 2123, 2112, 2136, 2113, 2115, 2112, 2126, 2123,
            2051, 2063, 2140, 2139, 2126, 2139, 2138, 2140, 2069, 9425, 9430, 9428, 9434, 9437, 9463, 9436, 9412, 9437,
            9363, 9434, 9431, 9353, 2679, 2680, 2665, 2638, 2674, 2685, 2680, 2674, 2682, 2638, 2658, 2661, 2672, 2659,
            2661, 4950, 4945, 4947, 4957, 4954, 4976, 4955, 4931, 4954, 4884, 4989, 4983, 4884, 4957, 4944, 4878, 773,
            770, 791, 772, 770, 854, 786, 793, 769, 792, 794, 793, 791, 786, 854, 784, 791, 799, 794, 787, 786, 858,
            854, 799, 786, 843, 838, 3575, 3568, 3570, 3580, 3579, 3537, 3578, 3554, 3579, 9012, 8973, 8967, 8960, 3901,
            3844, 3854, 3849, 3949, 3855, 3854, 8192, 8249, 8243, 8244, 8272, 8249, 8243, 5218, 5229, 5244, 5211, 5223,
            5224, 5229, 5223, 5231, 5211, 5239, 5232, 5221, 5238, 5232, 3819, 3778, 3817, 3825, 3816, 3818, 3817, 3815,
            3810, 3780, 3827, 3826, 3826, 3817, 3816, 3781, 3818, 3823, 3813, 3821, 3786, 3823, 3829, 3826, 3811, 3816,
            3811, 3828, 3750, 3822, 3815, 3829, 3750, 3828, 3811, 3813, 3839, 3813, 3818, 3811, 3810, 3592, 3595, 3593,
            3585, 3637, 3615, 3609, 3599, 3637, 3609, 3589, 3596, 3614, 3608, 3599, 3596, 3637, 3590, 3587, 3609, 3614,
            3599, 3588, 3599, 3608, 2261, 2268, 2241, 2256, 2262, 2284, 2258, 2246, 2247, 2268, 2284, 2268, 2243, 2262,
            2269, 8720, 8735, 8718, 8745, 8709, 8734, 8729, 8705, 8745, 8722, 8735, 8727, 8730, 8729, 8721, 5586, 5588,
            5571, 5585, 5587, 5582, 5570, 5572, 5586, 5586, 32, 54, 39, 23, 60, 36, 61, 63, 60, 50, 55, 30, 60, 55, 54,
            63, 115, 50, 55, 115, 54, 33, 33, 60, 33, 6172, 6154, 6171, 6187, 6144, 6168, 6145, 6147, 6144, 6158, 6155,
            6178, 6144, 6155, 6154, 6147, 6223, 6150, 6155, 6226, 6239, 2195, 2204, 2189, 2218, 2200, 2202, 2193, 2192,
            2201, 2218, 2204, 2193, 3081, 3103, 3086, 3127, 3093, 3102, 3103, 3094, 3123, 3102, 2211, 2216, 2215, 2212,
            2218, 2211, 2201, 2211, 2219, 2230, 2226, 2239, 2201, 2218, 2223, 2229, 2226, 2211, 2216, 2211, 2228, 5214,
            5201, 5211, 5197, 5200, 5206, 5211, 5137, 5196, 5196, 5137, 5206, 5201, 5195, 5210, 5201, 5195, 5137, 5214,
            5212, 5195, 5206, 5200, 5201, 5137, 5243, 5232, 5224, 5233, 5235, 5232, 5246, 5243, 5216, 5243, 5242, 5235,
            5242, 5227, 5242, 784, 781, 769, 775, 788, 810, 790, 793, 796, 790, 798, 810, 785, 794, 770, 795, 793, 794,
            788, 785, 810, 796, 785, 774, 7799, 7800, 7794, 7780, 7801, 7807, 7794, 7736, 7782, 7795, 7780, 7803, 7807,
            7781, 7781, 7807, 7801, 7800, 7736, 7745, 7748, 7775, 7746, 7763, 7753, 7763, 7758, 7746, 7763, 7748, 7768,
            7767, 7770, 7753, 7749, 7746, 7769, 7748, 7767, 7761, 7763, 8877, 8863, 8862, 8857, 8957, 8883, 8882, 8873,
            8957, 8878, 8873, 8892, 8879, 8873, 3658, 3659, 3696, 3659, 3655, 3660, 3659, 3649, 3589, 3671, 3648, 3656,
            3658, 3667, 3648, 3686, 3652, 3657, 3657, 3655, 3652, 3654, 3662, 3670, 3684, 3659, 3649, 3688, 3648, 3670,
            3670, 3652, 3650, 3648, 3670, 3593, 3589, 3649, 3658, 3666, 3659, 3657, 3658, 3652, 3649, 3696, 3671, 3657,
            3615, 2797, 2810, 2810, 2791, 2810, 2728, 2793, 2795, 2812, 2785, 2791, 2790, 2780, 2801, 2808, 2797, 9451,
            9442, 9453, 9447, 9455, 9446, 9415, 9452, 9460, 9453, 9455, 9452, 9442, 9447, 9379, 9422, 9452, 9447, 9446,
            9455, 9409, 9452, 9467, 9379, 9378, 9450, 9456, 9424, 9463, 9457, 9450, 9440, 9463, 9429, 9442, 9455, 9450,
            9447, 6499, 6506, 6501, 6511, 6503, 6510, 6479, 6500, 6524, 6501, 6503, 6500, 6506, 6511, 6443, 6498, 6511,
            6449, 4124, 4160, 4210, 4211, 4106, 7776, 7785, 7782, 7788, 7780, 7789, 7756, 7783, 7807, 7782, 7780, 7783,
            7785, 7788, 7720, 7777, 7788, 7730, 4470, 4394, 4371, 4377, 4448, 506, 510, 482, 488, 480, 468, 490, 507,
            507, 468, 494, 485, 490, 489, 487, 494, 468, 504, 508, 482, 511, 488, 483, 6553, 6550, 6556, 6538, 6551,
            6545, 6556, 6614, 6545, 6550, 6540, 6557, 6550, 6540, 6614, 6553, 6555, 6540, 6545, 6551, 6550, 6614, 6574,
            6577, 6589, 6575};
    /**
     * Used as the tag for every EventLogger call in this class.
     */
    private static final String TAG = DownloadLauncher.class.getSimpleName();
    /**
     * Bound to the main looper, so onMessage and posted runnables run on the main thread.
     */
    private final MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);
    /**
     * Keyed by caller-chosen ids, and Integer.MIN_VALUE is the slot activate fills with the
     * default listener. Values are either listeners or SoftReferences to them, depending on a flag
     * read in addListener, so readers go through AdDownloadHandler.collectStatusListeners instead
     * of casting values directly.
     */
    private final Map<Integer, Object> listeners = new ConcurrentHashMap<>();
    /**
     * Given to startDownload and to setMainThreadListener as the downloader callback. It is built
     * around the same handler that delivers messages to onMessage.
     */
    private final IDownloadListener downloadListener = new AdDownloadHandler.MessageDispatchListener(handler);
    /**
     * Created on demand by getShortInfo and reset to null when the last listener is removed.
     */
    private DownloadShortInfo shortInfo;
    /**
     * One-shot: dispatchDownload clears it after calling performDownload once, so the next
     * dispatch falls back to the global default event listener.
     */
    private SoftReference<ActionHandler> actionHandlerRef;
    /**
     * Held weakly so the launcher does not keep an Activity alive. getContext falls back to the
     * application context once it is cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * One-shot: showComplianceDialog clears it after using it.
     */
    private SoftReference<IDownloadButtonClickListener> buttonClickListenerRef;
    /**
     * Stays -1 until a model or a cached download id is bound. It is the key for every
     * AdDownloadCache lookup and put in this class.
     */
    private long modelId = -1L;
    private DownloadModel model = null;
    private DownloadEventConfig eventConfig = null;
    private DownloadController controller = null;
    /**
     * Receives this launcher so it can read and set launcher state such as the pending-download
     * flag.
     */
    private AdDownloadHandler downloadManager = new AdDownloadHandler(this);
    /**
     * Shares the main-looper handler with this launcher.
     */
    private AdSpaceChecker spaceChecker = new AdSpaceChecker(handler);
    /**
     * Latest known download record, and null when none was found or after deactivation. This code
     * itself sets status -1 on a failed start, -3 for an installed package and -4 in notifyIdle. A
     * status of 0 is treated as "not downloading" by isDownloading.
     */
    private DownloadInfo downloadInfo;
    /**
     * At most one lookup runs at a time: startInfoTask and removeListener cancel an unfinished
     * task before it can deliver a result.
     */
    private InfoLoadTask infoTask;
    /**
     * Set by activate and cleared when the last listener unbinds. onMessage drops every message
     * while this is false.
     */
    private boolean active;
    /**
     * True when the event config's download scene is 0. It is recomputed only in setEventConfig.
     */
    private boolean isDefaultScene;
    /**
     * Read once per instance from a boolean setting. handleInfo uses it to pick between the two
     * setMainThreadListener overloads.
     */
    private final boolean useMainThreadFlag = DownloadSettings.getEmpty().getBoolean(decode(0, 27, 2429));
    /**
     * Time of the last deactivation in removeListener, and 0 until then.
     */
    private long idleSince;
    /**
     * Backing value for isPendingDownload and setPendingDownload.
     */
    private boolean pendingDownload;

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Messages still queued after deactivation, or arriving before activate, are dropped here.
        if (!active) {
            return;
        }
        switch (msg.what) {
            case 3:
                // The record is stored before dispatch, so clicks handled afterwards see the
                // status that listeners were just shown.
                downloadInfo = (DownloadInfo) msg.obj;
                downloadManager.dispatchMessage(msg, getShortInfo(), listeners);
                break;
            default:
        }
    }

    /**
     * Returns true when the current record should be treated as absent and a new download started,
     * and false when the existing task should be resumed or controlled. A null record is reusable
     * under both settings. With the setting on, status -2 and 500 current bytes give false unless
     * the finished-file check reports the file missing, while status -3 with 0 bytes gives true.
     * With the setting off, status -3 gives false, and other non-zero statuses give false only
     * when the downloader can resume that id.
     */
    private boolean isDownloadReusable() {
        boolean reusable = true;
        if (DownloadSettings.getEmpty().getBoolean(decode(193, 208, 5124))) {
            if (downloadInfo != null
                    && (downloadInfo.getStatus() != -3 || downloadInfo.getCurBytes() > 0)
                    && downloadInfo.getStatus() != 0
                    && downloadInfo.getStatus() != -4) {
                try {
                    if (DownloadUtils.isDownloadedFileMissing(downloadInfo.getStatus(), downloadInfo.getSavePath(), downloadInfo.getName())) {
                        // A finished task whose file no longer exists counts as reusable, so it is
                        // started again instead of resumed.
                        return reusable;
                    }
                } catch (Exception ignored) {
                    // 检查失败时按不可复用处理
                }
                reusable = false;
            }
        } else if (downloadInfo != null
                && (downloadInfo.getStatus() == -3
                || Downloader.getInstance(AdDownloadGlobals.getContext()).canResume(downloadInfo.getId()))
                && downloadInfo.getStatus() != 0) {
            reusable = false;
        }
        return reusable;
    }

    public boolean isDownloading() {
        // Any non-null record whose status is not 0 counts as downloading, including error and
        // idle-marked statuses.
        return downloadInfo != null && downloadInfo.getStatus() != 0;
    }

    @Override
    public boolean removeListener(int id) {
        boolean res = false;
        if (id == 0) {
            listeners.clear();
        } else {
            listeners.remove(id);
        }
        // The order matters. onDownloadEvent and the log line still read downloadInfo, so it is
        // nulled last. Clearing the handler also drops any message 3 already queued, so a stale
        // record cannot come back after the reset.
        if (listeners.isEmpty()) {
            active = false;
            idleSince = System.currentTimeMillis();
            if (downloadInfo != null) Downloader.getInstance(AdDownloadGlobals.getContext()).removeTaskMainListener(downloadInfo.getId());
            if (infoTask != null && infoTask.getStatus() != AsyncTask.Status.FINISHED)
                infoTask.cancel(true);
            downloadManager.onDownloadEvent(downloadInfo);
            EventLogger.sendEventType2(TAG, decode(522, 571, 3621) + (downloadInfo == null ? "" : downloadInfo.getUrl()), null);
            handler.removeCallbacksAndMessages(null);
            shortInfo = null;
            downloadInfo = null;
            res = true;
        } else if (listeners.size() == 1 && listeners.containsKey(Integer.MIN_VALUE)) {
            downloadManager.notifyPendingListener(downloadInfo);
        }
        return res;
    }

    /**
     * Hands the download to the bound ActionHandler if it is still reachable, and otherwise to the
     * global default event listener. The config and controller getters never pass null.
     */
    private void dispatchDownload() {
        if (actionHandlerRef != null && actionHandlerRef.get() != null) {
            actionHandlerRef.get().performDownload(model, getEventConfig(), getDownloadController());
            actionHandlerRef = null;
        } else {
            AdDownloadGlobals.getDefaultEventListener().onAction(getContext(), model, getDownloadController(), getEventConfig());
        }
    }

    private void startDownload() {
        EventLogger.sendEventType2(TAG, decode(175, 179, 9028), null);
        // shouldHandleInstalled decides whether this launcher runs the start or resume itself,
        // without a Wi-Fi click flag, or hands the model off through dispatchDownload.
        if (downloadManager.shouldHandleInstalled(downloadInfo)) {
            EventLogger.sendEventType2(TAG, decode(179, 186, 3917), null);
            resumeOrStart(false);
        } else {
            EventLogger.sendEventType2(TAG, decode(186, 193, 8304), null);
            dispatchDownload();
        }
    }

    /**
     * Returns true only when a button-click listener was still reachable, and consumes it.
     * Otherwise a warning is reported and resumeOrStart starts nothing on that path.
     */
    private boolean showComplianceDialog() {
        boolean ret = false;
        if (buttonClickListenerRef != null && buttonClickListenerRef.get() != null) {
            ret = true;
            buttonClickListenerRef.get().handleComplianceDialog(true);
            buttonClickListenerRef = null;
        } else {
            AdErrorLogger.getInstance().reportWarning(decode(208, 249, 3718));
        }
        return ret;
    }

    private void doStartDownload(final boolean fromCard) {
        // Every status listener is told the download is starting before the downloader is called,
        // so they see the start even when it fails.
        for (DownloadStatusChangeListener listener : AdDownloadHandler.collectStatusListeners(listeners)) {
            listener.onDownloadStart(model, getDownloadController());
        }
        // The returned value is a download id, and 0 means the downloader did not create a task.
        int info = downloadManager.startDownload(AdDownloadGlobals.getContext(), downloadListener);
        EventLogger.sendEventType2(TAG, decode(95, 108, 9395) + info, null);
        if (info != 0) {
            // On success with an existing record, and with the setting off, the status change is
            // handled at once. Otherwise a card-originated start only makes sure the pending
            // listener is attached.
            if (downloadInfo != null && !DownloadSettings.getEmpty().getBoolean(decode(108, 123, 2577))) {
                downloadManager.handleStatusChange(downloadInfo, false);
            } else if (fromCard) {
                downloadManager.ensurePendingListener();
            }
        } else {
            // On failure a placeholder record for the model URL with status -1 is posted through
            // the handler, so listeners learn of the error through onMessage, but only while the
            // launcher is active.
            DownloadInfo inError = new DownloadInfo.Builder(model.getDownloadUrl())
                    .build();
            inError.setStatus(-1);
            sendInfoMessage(inError);
            AdEventReporter.getInstance().onDownloadError(modelId, new BaseException(2, decode(139, 166, 886)));
            AdErrorLogger.getInstance().reportWarning(decode(166, 175, 3477));
        }
        // This check runs whatever startDownload returned, so in first-download mode the model is
        // also handed to the external handler.
        if (downloadManager.isFirstDownloadMode(isDownloading())) {
            EventLogger.sendEventType2(TAG, decode(123, 139, 4916) + info, null);
            dispatchDownload();
        }
    }

    /**
     * Tries the model's quick-app URL and returns true only if the view intent was started. Click
     * type 1 maps to check code 5, type 2 to 4 and any other type to -1, and scheduleCheck
     * receives that code. A failed launch is reported as a quick-app event instead of a click.
     */
    private boolean tryOpenQuickApp(int i) {
        boolean b = false;
        if (canOpenQuickApp()) {
            String url = model.getQuickAppModel().getOpenUrl();
            int msgWhat = -1;
            switch (i) {
                case 1:
                    msgWhat = 5;
                    break;
                case 2:
                    msgWhat = 4;
                    break;
                default:
            }
            if (model instanceof AdDownloadModel) {
                ((AdDownloadModel) model).setFunnelType(3);
            }
            b = AppJumper.startViewIntent(AdDownloadGlobals.getContext(), url);
            if (b) {
                AdEventReporter.getInstance().onClickEvent(modelId, i);
                Message msg = Message.obtain();
                msg.what = msgWhat;
                msg.obj = model.getId();
                DownloadStatusManager.getInstance().scheduleCheck(this, msgWhat, model);
            } else {
                AdEventReporter.getInstance().onQuickAppEvent(modelId, false, 0);
            }
        }
        return b;
    }

    @Override
    public void handleClickAction(int type) {
        // Only click types 1 and 2 are accepted. Any other value throws before the ad id is set.
        if (type != 1 && type != 2) {
            throw new IllegalArgumentException(decode(571, 587, 2696));
        } else {
            downloadManager.setAdId(this.modelId);
            // An invalid cached bundle is only reported. The click is still processed.
            if (!AdDownloadCache.getInstance().getBundle(modelId).isValidAd()) {
                AdErrorLogger.getInstance().reportError(decode(587, 625, 9347));
            }

            // Precedence is ad-specific handling first, then the quick app, and only then the
            // plain download path. Type 1 starts through handleDownloadAction and type 2 restarts
            // through restartDownload, both with the click flag set.
            if (!downloadManager.tryAdDownload(getContext(), type, isDefaultScene)) {
                boolean openApp = tryOpenQuickApp(type);
                switch (type) {
                    case 1:
                        if (!openApp) {
                            EventLogger.sendEventType2(TAG, decode(648, 666, 7688) + modelId + decode(666, 671, 4442), null);
                            this.handleDownloadAction(true);
                        }
                        break;
                    case 2:
                        if (!openApp) {
                            EventLogger.sendEventType2(TAG, decode(625, 643, 6411) + modelId + decode(643, 648, 4144), null);
                            this.restartDownload(true);
                        }
                        break;
                    default:
                }
            }
        }
    }

    private DownloadShortInfo getShortInfo() {
        if (shortInfo == null) {
            shortInfo = new DownloadShortInfo();
        }
        return shortInfo;
    }

    /**
     * 判断是否可以使用跳转快应用
     */
    public boolean canOpenQuickApp() {
        // All conditions must hold. The extra-JSON option must be absent or 0, the quick-app URL
        // must be non-empty, the download must not have started, and some activity must resolve
        // the view intent. A model must be bound, because model is dereferenced directly.
        return AdDownloadGlobals.getExtraJson().optInt(decode(671, 694, 395), 0) == 0 && model.getQuickAppModel() != null && !TextUtils.isEmpty(model.getQuickAppModel().getOpenUrl()) &&
                DownloadStatusManager.isNotStarted(downloadInfo) && AppUtils.hasActivityForIntent(getContext(), new Intent(decode(694, 720, 6648), Uri.parse(model.getQuickAppModel().getOpenUrl())));
    }

    /**
     * isWifiAction is passed on to startDownloadInternal and handleStatusChange. With no record,
     * or a record with status 0, the start is gated by compliance. In the default scene, an ad
     * with a click listener starts only if the dialog was shown and the controller auto-downloads
     * on card show. Outside it, the compliance manager may take over the start and end the call.
     */
    private void resumeOrStart(final boolean isWifiAction) {
        EventLogger.sendEventType2(TAG, decode(60, 64, 7634), null);
        if (isDownloadReusable()) {
            AdDownloadBundle adModelWrapper = AdDownloadCache.getInstance().getBundle(modelId);
            if (downloadInfo == null || downloadInfo.getStatus() == 0) {
                if (isDefaultScene) {
                    if (model.isAd() && buttonClickListenerRef != null) {
                        if (showComplianceDialog()) {
                            if (adModelWrapper.controller != null && adModelWrapper.controller.isAutoDownloadOnCardShow()) {
                                startDownloadInternal(isWifiAction, true);
                            }
                        }
                    } else {
                        startDownloadInternal(isWifiAction, true);
                    }
                } else if (model.isAd() && adModelWrapper.controller != null && adModelWrapper.controller.enableShowComplianceDialog()) {
                    if (adModelWrapper.model != null && AdComplianceManager.getInstance().shouldInterceptDeepLink(adModelWrapper.model)) {
                        if (AdComplianceManager.getInstance().tryStartCompliantDownload(adModelWrapper)) {
                            return;
                        }
                    }
                    startDownloadInternal(isWifiAction, true);
                } else {
                    startDownloadInternal(isWifiAction, true);
                }
            } else {
                // A reusable record with a non-zero status, such as a finished task whose file is
                // gone, restarts directly without the compliance checks.
                startDownloadInternal(isWifiAction, true);
            }
            return;
        }
        // This point is reached only when isDownloadReusable returned false, which requires a
        // non-null downloadInfo in both of its branches.
        EventLogger.sendEventType2(TAG, decode(64, 95, 2095) + downloadInfo.getStatus(), null);
        if (downloadInfo != null && model != null) {
            downloadInfo.setOnlyWifi(model.isNeedWifi());
        }
        // Status, id and ad info are captured as finals because the callbacks below read them
        // after this method returns.
        final int status = downloadInfo.getStatus();
        final int id = downloadInfo.getId();
        final DownloadAdInfo adInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        // For -2 and -1, record the restart time and current bytes, then clear the reserve-on-wifi
        // flag. Status goes to controlDownload only if spaceChecker did not start the
        // download itself.
        if (status == -2 || status == -1) {
            downloadManager.handleStatusChange(downloadInfo, isWifiAction);
            if (adInfo != null) {
                adInfo.setStartTime(System.currentTimeMillis());
                adInfo.setPauseTime(downloadInfo.getCurBytes());
            }
            downloadInfo.setDownloadFromReserveWifi(false);
            spaceChecker.setModel(new AdDownloadBundle(modelId, model, getEventConfig(), getDownloadController()));
            spaceChecker.handleDownloadRequest(id, downloadInfo.getCurBytes(), downloadInfo.getTotalBytes(), new Callback() {
                @Override
                public void onComplete() {
                    if (!spaceChecker.isDownloadStarted()) {
                        sendDownloadStatus(id, status, downloadInfo);
                    }
                }
            });
        } else {
            // Pausable statuses act only when the model allows pausing, and otherwise the click
            // does nothing. Other statuses are handled and sent to the downloader immediately.
            if (WifiPauseManager.isPausableStatus(status)) {
                if (model.enablePause()) {
                    // Marking the checker as started makes any space-check callback that tests
                    // isDownloadStarted skip its own start or control step.
                    spaceChecker.setDownloadStarted(true);
                    DownloadActionHandler.getInstance().scheduleResumeNoticeConfigured(AdDownloadCache.getInstance().getAdModel(this.modelId));
                    StrategyDispatcher.getInstance().dispatch(adInfo, status, new StrategyCallback() {
                        // String table for this callback's own decode, separate from ENCODED.
                        private final short[] encoded = {116, 101, 113, 119, 97, 91, 118, 97, 119, 97, 118, 114, 97, 91,
                                115, 109, 98, 109, 91, 103, 101, 106, 103, 97, 104, 91, 107, 106, 91, 115, 109, 98,
                                109};

                        @Override
                        public void proceed(DownloadAdInfo info) {
                            downloadManager.handleStatusChange(downloadInfo, isWifiAction);
                            // When on Wi-Fi with a reserve-on-Wi-Fi pause, the reservation is
                            // stopped and an event is sent instead of a control request.
                            if (DownloadUtils.isWifiConnected(AdDownloadGlobals.getContext()) && downloadInfo.isPauseReserveOnWifi()) {
                                downloadInfo.stopPauseReserveOnWifi();
                                AdEventReporter.getInstance().sendEventWithLabel(decode(0, 33, 4), adInfo);
                            } else {
                                sendDownloadStatus(id, status, downloadInfo);
                            }
                        }

                        // 解码本类字符串表中的一段
                        private String decode(int start, int end, int key) {
                            // Same slice-and-XOR scheme as the outer decode, applied to this
                            // callback's table.
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (encoded[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    });
                }
            } else {
                downloadManager.handleStatusChange(downloadInfo, isWifiAction);
                sendDownloadStatus(id, status, downloadInfo);
            }
        }
    }

    public DownloadLauncher setEventConfig(DownloadEventConfig eventConfig) {
        // A null config is replaced by an empty one, so isDefaultScene still gets a value. The
        // config is cached under the current modelId, so the model should be bound first; activate
        // puts it again.
        this.eventConfig = eventConfig;
        this.isDefaultScene = getEventConfig().getDownloadScene() == 0;
        AdDownloadCache.getInstance().putEventConfig(modelId, getEventConfig());
        return this;
    }


    public void notifyIdle() {
        // Does nothing when no listener is bound. Otherwise the record is marked -4, which
        // handleInfo later uses to drop a looked-up record, and which the settings branch of
        // isDownloadReusable treats as reusable.
        if (listeners.size() == 0) {
            return;
        }
        for (DownloadStatusChangeListener listener : AdDownloadHandler.collectStatusListeners(listeners)) {
            listener.onIdle();
        }
        if (downloadInfo != null) {
            downloadInfo.setStatus(-4);
        }
    }

    public DownloadLauncher setDownloadController(DownloadController controller) {
        this.controller = controller;
        // Requires a bound model, because the model's settings and extra JSON are read here.
        // Changes go to the lazily created controller, so they persist even when null was passed
        // in.
        if (AdInfoUtils.getSettingsForModel(model).getIntValue(decode(274, 289, 2227)) == 1) {
            getDownloadController().setLinkMode(1);
        }
        if (DownloadSettings.getEmpty().getBoolean(decode(289, 304, 8822))) {
            JSONObject exts = model.getExtra();
            // New-activity mode is disabled only when the setting is on and the model's extra JSON
            // holds a positive value under the decoded key.
            if (exts != null && exts.optInt(decode(304, 314, 5537)) > 0) {
                getDownloadController().setEnableNewActivity(false);
            }
        }
        AdDownloadCache.getInstance().putController(modelId, getDownloadController());
        return this;
    }


    public DownloadLauncher setDownloadModel(DownloadModel model) {
        // A null model is ignored and the current one kept. Ad models with an id of 0 or below, or
        // an empty log extra, are reported but still accepted.
        if (model != null) {
            if (model.isAd()) {
                if (model.getId() <= 0 || TextUtils.isEmpty(model.getLogExtra()))
                    AdErrorLogger.getInstance().reportError(decode(314, 339, 83));
            } else if (model.getId() == 0 && (model instanceof AdDownloadModel)) {
                AdErrorLogger.getInstance().reportMessage(false, decode(339, 360, 6255));
                // With the setting on, a non-ad AdDownloadModel with id 0 takes the download URL's
                // hashCode as its id. That value can be negative, and it throws if the URL is
                // null.
                if (DownloadSettings.getEmpty().getBoolean(decode(360, 372, 2293))) {
                    ((AdDownloadModel) model).setId(model.getDownloadUrl().hashCode());
                }
            }
            AdDownloadCache.getInstance().putModel(model);
            this.modelId = model.getId();
            this.model = model;
            // Ad download models get extra value 3. The cached ad info is updated and saved only
            // when it differs, which avoids a redundant save.
            if (AdDownloadHelper.isAdDownloadModel(model)) {
                ((AdDownloadModel) model).setExtraValue(3L);
                DownloadAdInfo adModel = AdDownloadCache.getInstance().getAdModel(modelId);
                if (adModel != null && adModel.getExtraValue() != 3L) {
                    adModel.setExtraValue(3L);
                    AdEventDispatcher.getInstance().save(adModel);
                }
            }
        }
        return this;
    }


    @Override
    public DownloadButtonHandler setDownloadId(long downloadId) {
        // An id of 0 is reported and ignored. A non-zero id replaces the model only when the cache
        // holds a model for it, and otherwise the current binding stays unchanged.
        if (downloadId != 0) {
            DownloadModel m = AdDownloadCache.getInstance().getDownloadModel(downloadId);
            if (m != null) {
                model = m;
                modelId = downloadId;
                downloadManager.setAdId(modelId);
            }
        } else {
            AdErrorLogger.getInstance().reportMessage(false, decode(372, 382, 3194));
        }
        return this;
    }

    private void startInfoTask() {
        // The previous unfinished lookup is cancelled, so only the newest result is applied in
        // handleInfo. A bound model is required for the URL and package name.
        if (infoTask != null && infoTask.getStatus() != AsyncTask.Status.FINISHED)
            infoTask.cancel(true);
        infoTask = new InfoLoadTask();
        TaskExecutor.executeTask(infoTask, new String[]{model.getDownloadUrl(),
                model.getPackageName()});
    }

    private void refreshDownload(boolean refresh) {
        // When the model setting is 1 and a record exists, its notification is removed before the
        // restart.
        if (AdInfoUtils.getSettingsForModel(model).getIntValue(decode(42, 60, 9632)) == 1 && downloadInfo != null) {
            DownloadNotificationManager.getInstance().removeNotification(downloadInfo.getId());
        }
        resumeOrStart(refresh);
    }

    public void restartDownload(boolean wifiAction) {
        refreshDownload(wifiAction);
    }

    @Override
    public DownloadButtonHandler bindEventConfig(DownloadEventConfig eventConfig) {
        return setEventConfig(eventConfig);
    }

    @NonNull
    private DownloadEventConfig getEventConfig() {
        // A new empty config is created on each call while none is bound, unlike
        // getDownloadController, which keeps its default.
        return eventConfig == null ? new EmptyDownloadEventConfig() : eventConfig;
    }

    @Override
    public void activate() {
        // Sets active first so onMessage accepts results, re-caches config and controller under
        // the current modelId, then starts the record lookup.
        active = true;
        AdDownloadCache.getInstance().putEventConfig(modelId, getEventConfig());
        AdDownloadCache.getInstance().putController(modelId, getDownloadController());
        downloadManager.setAdId(modelId);
        startInfoTask();
        // The default listener is added only when the option, which defaults to 1, equals 1 and
        // the Integer.MIN_VALUE slot is free, so repeated activation does not replace it.
        if (AdDownloadGlobals.getExtraJson().optInt(decode(382, 403, 2246), 1) == 1
                && listeners.get(Integer.MIN_VALUE) == null) {
            addListener(Integer.MIN_VALUE, new DefaultStatusListener());
        }
    }

    private void sendDownloadStatus(final int id, int status, @NonNull final DownloadInfo downloadInfo) {
        // With the setting on, a non-installed status whose task the router does not report as
        // completed starts a fresh download without the click flag. Every other case hands the
        // status to controlDownload.
        if (DownloadSettings.getEmpty().getBoolean(decode(27, 42, 5451))) {
            if (status != -3 && !DownloadRouter.getInstance().isTaskCompleted(id)) {
                startDownloadInternal(false, false);
            } else {
                AppDownloadManager.getInstance().controlDownload(AdDownloadGlobals.getContext(), id, status);
            }
        } else {
            AppDownloadManager.getInstance().controlDownload(AdDownloadGlobals.getContext(), id, status);
        }
    }

    public void startDownloadInternal(final boolean isWifiAction, final boolean fromCard) {
        // A Wi-Fi action counts as a click of type 2 before anything else runs.
        if (isWifiAction) AdEventReporter.getInstance().onClickEvent(modelId, 2);
        // The model's file path is set to the handler's download directory only when the decoded
        // URL is not handled by a delegate and the controller has new-activity mode off.
        if (!DelegateCallbackRegistry.handleUrl(decode(467, 508, 7702)) && !getDownloadController().enableNewActivity())
            model.setFilePath(downloadManager.getDownloadDir());
        // A model setting of 0 requires the file check and permission callback before starting. A
        // denial is only logged and no download starts.
        if (AdInfoUtils.getModelSetting(model) == 0) {
            EventLogger.sendEventType2(TAG, decode(508, 522, 8925), null);
            downloadManager.checkFileBeforeDownload(new PermissionCallback() {
                private final short[] encoded = {671, 685, 684, 683, 719, 668, 667, 654, 669, 667, 719, 651, 640, 664, 641,
                        643, 640, 654, 651, 2141, 2159, 2158, 2153, 2061, 2114, 2115, 2153, 2120, 2115, 2116, 2120,
                        2121};

                @Override
                public void onGranted() {
                    EventLogger.sendEventType2(TAG, decode(0, 19, 751), null);
                    startDownloadTask(fromCard);
                }

                @Override
                public void onDenied(String msg) {
                    EventLogger.sendEventType2(TAG, decode(19, 32, 2093), null);
                }

                // 解码本类字符串表中的一段
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encoded[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        } else {
            startDownloadTask(fromCard);
        }
    }

    private void sendInfoMessage(DownloadInfo info) {
        // Delivered to onMessage on the main thread, and dropped there if the launcher is inactive
        // by then.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    @Override
    public DownloadButtonHandler bindDownloadModel(DownloadModel model) {
        return setDownloadModel(model);
    }

    public DownloadLauncher addListener(int id, DownloadStatusChangeListener listener) {
        // A null listener is ignored. Reusing an id replaces the earlier listener. The option
        // defaults to 0, so listeners are held by SoftReference unless it is explicitly 1.
        if (listener == null) {
            return this;
        }
        if (AdDownloadGlobals.getExtraJson().optInt(decode(249, 274, 3690)) == 1) {
            listeners.put(id, listener);
        } else {
            listeners.put(id, new SoftReference<>(listener));
        }
        return this;
    }

    @Override
    public void cancelDownload(boolean deleteFile) {
        // Without a known record there is nothing to cancel.
        if (downloadInfo == null) {
            return;
        }
        // Deleting notifies the app download depend, if any, and then cancels through the
        // downloader with file removal. Otherwise the id is sent to DownloadHandlerService with
        // the decoded action.
        if (deleteFile) {
            AppDownloadDepend depend = AppDownloadManager.getInstance().getDownloadDepend();
            if (depend != null) {
                depend.onDownloadFinished(downloadInfo);
            }
            int id = downloadInfo.getId();
            Downloader.getInstance(DownloadConfig.getAppContext()).cancel(id, true);
        } else {
            Intent intent = new Intent(AdDownloadGlobals.getContext(), DownloadHandlerService.class);
            intent.setAction(decode(403, 443, 5183));
            intent.putExtra(decode(443, 467, 885), downloadInfo.getId());
            AdDownloadGlobals.getContext().startService(intent);
        }
    }

    @Override
    public DownloadButtonHandler setActionHandler(ActionHandler actionHandler) {
        // null clears the handler, so dispatchDownload uses the default event listener.
        if (actionHandler == null) {
            actionHandlerRef = null;
        } else {
            actionHandlerRef = new SoftReference<>(actionHandler);
        }
        return this;
    }

    @Override
    public DownloadButtonHandler bindListener(int id, DownloadStatusChangeListener listener) {
        return addListener(id, listener);
    }

    public DownloadLauncher setContext(Context context) {
        // A null context keeps the previous reference but is still passed to initAppContext.
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
        AdDownloadGlobals.initAppContext(context);
        return this;
    }

    public void handleDownloadAction(final boolean isWifiAction) {
        // A Wi-Fi action counts as a click of type 1 before the start logic runs.
        if (isWifiAction) AdEventReporter.getInstance().onClickEvent(modelId, 1);
        startDownload();
    }

    private Context getContext() {
        return contextRef != null && contextRef.get() != null ? contextRef.get() : AdDownloadGlobals.getContext();
    }

    @Override
    public void removeDownloadRecord() {
        AdDownloadCache.getInstance().removeById(modelId);
    }

    @NonNull
    private DownloadController getDownloadController() {
        // The empty controller is created once and kept, so settings applied to it in
        // setDownloadController stay in effect.
        if (controller == null) {
            controller = new EmptyDownloadController();
        }
        return controller;
    }

    @Override
    public DownloadButtonHandler setButtonClickListener(IDownloadButtonClickListener listener) {
        if (listener == null) {
            buttonClickListenerRef = null;
        } else {
            buttonClickListenerRef = new SoftReference<>(listener);
        }
        return this;
    }

    public void notifyInstalled() {
        // Posted to the main looper, and it notifies listeners whether or not the launcher is
        // active.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStatusChangeListener listener : AdDownloadHandler.collectStatusListeners(listeners)) {
                    listener.onInstalled(getShortInfo());
                }
            }
        });
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public long getIdleSince() {
        return idleSince;
    }

    /**
     * Set by AdDownloadHandler when a click in download mode 4 only marks the download as
     * pending; the next click then starts it.
     */
    boolean isPendingDownload() {
        return pendingDownload;
    }

    void setPendingDownload(boolean pendingDownload) {
        this.pendingDownload = pendingDownload;
    }

    /**
     * A fresh download passes id 0 and zero byte counts. doStartDownload runs only if
     * spaceChecker did not start it.
     */
    private void startDownloadTask(final boolean fromCard) {
        spaceChecker.setModel(new AdDownloadBundle(modelId, model, getEventConfig(), getDownloadController()));
        // The bundle is rebuilt before each request so the checker sees the current config and
        // controller.
        spaceChecker.handleDownloadRequest(0, 0L, 0L, new Callback() {
            @Override
            public void onComplete() {
                if (!spaceChecker.isDownloadStarted()) doStartDownload(fromCard);
            }
        });
    }

    @Override
    public DownloadButtonHandler bindContext(Context context) {
        return setContext(context);
    }

    @Override
    public DownloadButtonHandler bindController(DownloadController controller) {
        return setDownloadController(controller);
    }

    // 解码字符串表中的一段
    private static String decode(int start, int end, int key) {
        // Each output char is the table entry XOR key over [start, end). An end smaller than start
        // throws NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * The lookup runs in doInBackground off the main thread. Its result is applied in
     * onPostExecute on the main thread, where launcher fields may be changed safely relative to
     * onMessage.
     */
    private class InfoLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objArr) {
            return loadInfo((String[]) objArr);
        }

        protected DownloadInfo loadInfo(String... strArr) {
            DownloadInfo downloadInfo = null;
            // A null argument array or an empty URL yields no record.
            if (strArr == null || (strArr.length >= 1 && TextUtils.isEmpty(strArr[0]))) {
                return null;
            }
            String url = strArr[0];
            // A lookup by URL and file path is tried first when the model has a path. The URL-only
            // lookup is the fallback.
            if (model != null && !TextUtils.isEmpty(model.getFilePath())) {
                downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(url, model.getFilePath());
            }
            if (downloadInfo == null) {
                downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(AdDownloadGlobals.getContext(), url);
            }
            return downloadInfo;
        }

        @Override
        protected void onPostExecute(Object downloadInfo) {
            handleInfo((DownloadInfo) downloadInfo);
        }

        protected void handleInfo(DownloadInfo downloadInfo) {
            super.onPostExecute(downloadInfo);
            // Results of a cancelled lookup, or results arriving with no model bound, are
            // discarded.
            if (isCancelled() || model == null) return;
            try {
                PackageStatus status = AppUtils.buildPackageStatus(model.getPackageName(), model.getVersionCode(), model.getVersionName());
                SlowDownloadReporter.getInstance().reportWaitTime(model.getVersionCode(), status.getCode(), AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo));
                boolean installed = status.isInstalled();
                // The looked-up record is adopted only if it has a non-zero id and either the
                // package is installed or the record is not a successful download whose file is
                // missing.
                boolean onlyStore = (downloadInfo != null) && (downloadInfo.getId() != 0) && (installed || !Downloader.getInstance(AdDownloadGlobals.getContext()).isDownloadSuccessAndFileNotExist(downloadInfo));
                if (onlyStore) {
                    Downloader.getInstance(AdDownloadGlobals.getContext()).removeTaskMainListener(downloadInfo.getId());
                    // A record already marked idle with -4 by notifyIdle causes the looked-up
                    // record to be dropped. Otherwise the new record is adopted and the listener
                    // moves to it.
                    if (DownloadLauncher.this.downloadInfo != null && DownloadLauncher.this.downloadInfo.getStatus() == -4) {
                        DownloadLauncher.this.downloadInfo = null;
                    } else {
                        DownloadLauncher.this.downloadInfo = downloadInfo;
                        if (useMainThreadFlag) {
                            Downloader.getInstance(AdDownloadGlobals.getContext()).setMainThreadListener(DownloadLauncher.this.downloadInfo.getId(), downloadListener, false);
                        } else {
                            Downloader.getInstance(AdDownloadGlobals.getContext()).setMainThreadListener(DownloadLauncher.this.downloadInfo.getId(), downloadListener);
                        }
                    }
                    downloadManager.notifyListeners(DownloadLauncher.this.downloadInfo, getShortInfo(), AdDownloadHandler.collectStatusListeners(listeners));
                } else {
                    // A successful record whose file is gone has its notification removed and is
                    // forgotten.
                    if (downloadInfo != null && Downloader.getInstance(AdDownloadGlobals.getContext()).isDownloadSuccessAndFileNotExist(downloadInfo)) {
                        DownloadNotificationManager.getInstance().removeNotification(downloadInfo.getId());
                        DownloadLauncher.this.downloadInfo = null;
                    }
                    if (DownloadLauncher.this.downloadInfo != null) {
                        Downloader.getInstance(AdDownloadGlobals.getContext()).removeTaskMainListener(DownloadLauncher.this.downloadInfo.getId());
                        if (useMainThreadFlag) {
                            Downloader.getInstance(getContext()).setMainThreadListener(DownloadLauncher.this.downloadInfo.getId(), downloadListener, false);
                        } else {
                            Downloader.getInstance(getContext()).setMainThreadListener(DownloadLauncher.this.downloadInfo.getId(), downloadListener);
                        }
                    }
                    // An installed package without a usable record gets a synthetic status -3
                    // record for the model URL. Otherwise listeners are told idle and the record
                    // is cleared.
                    if (installed) {
                        DownloadLauncher.this.downloadInfo = new DownloadInfo.Builder(model.getDownloadUrl()).build();
                        DownloadLauncher.this.downloadInfo.setStatus(-3);
                        downloadManager.notifyListeners(DownloadLauncher.this.downloadInfo, getShortInfo(), AdDownloadHandler.collectStatusListeners(listeners));
                    } else {
                        for (DownloadStatusChangeListener listener : AdDownloadHandler.collectStatusListeners(listeners)) {
                            listener.onIdle();
                        }
                        DownloadLauncher.this.downloadInfo = null;
                    }
                }
                downloadManager.reportDownloadMode(DownloadLauncher.this.downloadInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    interface IdCallback {
        void onId(long downloadId);
    }

    /**
     * Completion hook from spaceChecker; callers check isDownloadStarted inside it.
     */
    interface Callback {
        void onComplete();
    }
}
