/*
 * Handles intents sent from download notifications. Each start command reads an action and a
 * download id, acts on them, then stops the service. Action names, extra keys and setting keys are
 * built by decode from slices of a shared short table. The restart-all actions run on the IO
 * executor before any DownloadInfo lookup. Every other action needs an existing DownloadInfo and
 * leads to deletion, status handling (pause, resume, restart, install) or notification cancelling,
 * with numbered events (3, 5, 6, 7) sent to AppDownloadDepend and to the per-id
 * DownloadNotificationEventListener.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadDepend;
import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadHandlerService extends Service {
    private static final String TAG = DownloadHandlerService.class.getSimpleName();

    /**
     * Binding is not supported; the service is driven only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each command is handled on the main thread, then the service stops itself. START_NOT_STICKY
     * keeps the system from recreating it with a null intent after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(TAG, decode(566, 580, -4633));
        }
        handleIntent(intent);
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Returns true only for the restart-all actions. Every other path returns false, including the
     * ones that did work, so callers cannot read the result as success.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // A missing id extra gives 0. Lookups for that id then find nothing and the method exits
        // at the DownloadInfo check.
        int id = intent.getIntExtra(decode(133, 157, 4916), 0);
        intent.getIntExtra(decode(157, 182, 4665), 0);

        AppDownloadDepend appDownloadDepend = AppDownloadManager.getInstance().getDownloadDepend();
        DownloadNotificationEventListener downloadNotificationEventListener =
                Downloader.getInstance(this).getDownloadNotificationEventListener(id);
        // When the boolean extra is set, the per-id setting decides whether the notification
        // record is removed before the action is handled: only the value 1 removes it.
        if (intent.getBooleanExtra(decode(182, 205, 3564), false)) {
            DownloadSettings downloadSettings =
                    DownloadSettings.getById(id);
            int value = downloadSettings.getIntValue(decode(205, 223, 5372));
            if (value == 1) {
                DownloadNotificationManager.getInstance().removeNotification(id);
            }
        }

        // The restart of the failed downloads (the receiver's broadcasts) carries no download id.
        if (action.equals(decode(471, 507, 2630))
                || action.equals(decode(507, 542, 7084))) {
            // The restart runs on the IO executor, so the command returns and the service stops
            // without waiting for it.
            DownloadConfig.getIoExecutor().execute(new Runnable() {
                // The Runnable has its own table and decode method. Calls to decode inside run
                // resolve to these, not to the service's. Negative entries still give chars,
                // because the int-to-char cast keeps the low 16 bits of each XOR.
                private static short[] encodedChars = {-19552, -19535, -19535, -19539, -19544, -19550, -19552, -19531,
                        -19544, -19538, -19537, -19474, -19529, -19537, -19547, -19473, -19552, -19537,
                        -19547, -19533, -19538, -19544, -19547, -19473, -19535, -19552, -19550, -19542,
                        -19552, -19546, -19548, -19476, -19552, -19533, -19550, -19543, -19544, -19529,
                        -19548, -24910, -24906, -24910, -24902, -24960, -24917, -24922, -24913, -24902,
                        -24960, -24913, -24909, -24904};

                @Override
                public void run() {
                    try {
                        final List<String> mimeTypes = new ArrayList<>();
                        mimeTypes.add(decode(0, 39, -19519));
                        mimeTypes.add(decode(39, 52, -24865));
                        // Failures are only printed. The service has already returned, so no
                        // result reaches the caller.
                        Downloader.getInstance(DownloadConfig.getAppContext()).restartAllFailedDownloadTasks(mimeTypes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                private static String decode(int beginIndex, int endIndex, int key) {
                    char[] chars = new char[endIndex - beginIndex];
                    for (int i = 0; i < endIndex - beginIndex; i++) {
                        chars[i] = (char) (encodedChars[beginIndex + i] ^ key);
                    }
                    return new String(chars);
                }

            });
            return true;
        }

        // All actions below act on a known task, so an unknown id ends here with nothing done.
        DownloadInfo downloadInfo = Downloader.getInstance(this).getDownloadInfo(id);
        if (downloadInfo == null) {
            return false;
        }

        if (action.equals(decode(223, 270, 2962))) {
            handleTaskDeletion(downloadInfo, appDownloadDepend,
                    downloadNotificationEventListener);

        } else if (action.equals(decode(270, 308, 6844))) {
            processDownloadStatus(this, downloadInfo, appDownloadDepend,
                    downloadNotificationEventListener);

        } else if (action.equals(decode(308, 351, 6598))) {
            // Status 0 is skipped entirely: no status handling and no notification clean-up.
            if (downloadInfo.getStatus() != 0) {
                processDownloadStatus(this, downloadInfo, appDownloadDepend,
                        downloadNotificationEventListener);
                // Notification clean-up happens only after processDownloadStatus, and only when
                // the resulting state is a finished one.
                if (downloadInfo.isDownloadOverStatus()) {
                    DownloadSettings downloadSettings = DownloadSettings.getById(id);
                    // A missing setting reads as 0, so the clean-up below runs by default.
                    if (downloadSettings.getInt(decode(351, 371, 4465), 0) == 0) {
                        DownloadSettings settings = DownloadSettings.getById(id);
                        final int value = settings.getIntValue(decode(371, 393, 3347));
                        final boolean b;
                        // The notification is kept only when the setting value is at least 2 and
                        // the status is -1. For example, value 1 with any status cancels and
                        // removes it, and value 3 with status -3 also cancels it.
                        if (value < 2) {
                            b = false;
                        } else if (downloadInfo.getStatus() != -1) {
                            b = false;
                        } else {
                            b = true;
                        }
                        if (!b) {
                            DownloadNotificationManager.getInstance().cancelNotification(id);
                            DownloadNotificationManager.getInstance().removeNotification(id);
                        }
                    }
                }
            }

        } else if (action.equals(decode(393, 433, 3080))) {
            openDeleteActivity(downloadInfo, appDownloadDepend,
                    downloadNotificationEventListener);

        } else if (action.equals(decode(433, 471, 173))) {
            // Only the visible notification is cancelled; the task and its DownloadInfo are left
            // alone.
            DownloadNotificationManager.getInstance().cancelNotification(id);

        }
        return false;
    }

    /**
     * 打开删除确认页面
     */
    private void openDeleteActivity(@NonNull DownloadInfo downloadInfo, AppDownloadDepend adepend, DownloadNotificationEventListener eventListener) {
        // Shows the delete confirmation screen without first offering the task to
        // DownloadFileInfo.interceptDelete, unlike handleTaskDeletion.
        final int downloadId = downloadInfo.getId();

        final Intent intent =
                new Intent(this, DownloadTaskDeleteActivity.class);
        intent.putExtra(decode(542, 566, 1233), downloadId);
        // A service is not an activity context, so the new activity needs FLAG_ACTIVITY_NEW_TASK
        // to be started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        DownloadNotificationManager.getInstance().cancelNotification(downloadId);

        //回调事件 7
        downloadInfo.updateDownloadTime();
        if (adepend != null) {
            adepend.onDownloadEvent(downloadId, 7, "", downloadInfo.getStatus(), downloadInfo.getDownloadTime());
        }
        if (eventListener != null) {
            eventListener.onNotificationEvent(7, downloadInfo, "", "");
        }
    }

    /**
     * Public and static so that it can run without this service instance. A finished APK download
     * (its MIME type matching the decoded value) that can be installed is first offered to
     * interceptClick, and a true result stops all further handling. Otherwise the task status
     * picks the step: -1 or -4 restart, -3 starts the install step, -2 resumes or re-enqueues, and
     * 1 to 5 pause. Any other status does nothing.
     */
    public static void processDownloadStatus(Context context, DownloadInfo downloadInfo,
                                             AppDownloadDepend adepend, DownloadNotificationEventListener eventListener) {
        final int id = downloadInfo.getId();
        final DownloadFileInfo downloadFileInfo = DownloadRouter.getInstance().getDownloadFileInfo(id);
        if (decode(10, 49, 1549).equals(downloadInfo.getMimeType()) && downloadFileInfo != null && DownloadUtils.canInstallApk(context, downloadInfo)) {
            if (downloadFileInfo.interceptClick(downloadInfo)) {
                return;
            }
        }
        switch (downloadInfo.getStatus()) {
            case -4:
            case -1:
                DownloadSettings settings = DownloadSettings.getById(id);
                // At setting value 2 or more, a failed or -4 task loses its Wi-Fi-only flag before
                // the restart, so it may continue on mobile data.
                if (settings.getIntValue(decode(49, 71, 9691)) >= 2) {
                    if (downloadInfo.isOnlyWifi()) {
                        downloadInfo.setOnlyWifi(false);
                    }
                }
                Downloader.getInstance(context).restart(id);
                break;
            case -3:
                // The isPause argument is true here, so the file info gets the first chance to
                // handle the install.
                showFailureToast(DownloadConfig.getAppContext(), id, true);
                notifyInstallComplete(context, adepend, downloadInfo);
                boolean cancelDownloadNotification = true;
                DownloadSettings downloadSettings = DownloadSettings.getById(id);
                // The default of 1 keeps cancelling on. Only an explicit 0 keeps the notification,
                // and then only when a notify task for this id still exists.
                if (downloadSettings.getInt(decode(71, 109, 2280), 1) == 0) {
                    cancelDownloadNotification = false;
                }
                if (!cancelDownloadNotification) {
                    DownloadNotifyTask notifyTask = DownloadNotificationManager.getInstance()
                            .getNotification(id);
                    if (notifyTask != null) {
                        // The kept notification is updated in place to status -3 after its retry
                        // count is incremented.
                        notifyTask.incrementRetryCount();
                        notifyTask.updateStatus(-3, null, false, true);
                    } else {
                        cancelDownloadNotification = true;
                    }
                }
                if (cancelDownloadNotification) {
                    DownloadNotificationManager
                            .getInstance().cancelNotification(id);
                }
                break;
            case -2:
                // A task the router reports as completed is resumed directly. Otherwise it is
                // queued again through DownloadUtils with the flags true and false.
                if (DownloadRouter.getInstance().isTaskCompleted(id)) {
                    Downloader.getInstance(context).resume(id);
                } else {
                    DownloadUtils.enqueueInstallDownload(downloadInfo, true, false);
                }
                if (adepend != null) {
                    adepend.onDownloadEvent(id, 6, "", downloadInfo.getStatus(), downloadInfo.getDownloadTime());
                }
                if (eventListener != null) {
                    eventListener.onNotificationEvent(6, downloadInfo, "", "");
                }

                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Wi-Fi reservation is cleared only after the pause call, and only when Wi-Fi is
                // currently connected.
                Downloader.getInstance(context).pause(id);
                stopReserveOnWifi(context, downloadInfo);
                if (adepend != null) {
                    adepend.onDownloadEvent(id, 5, "", downloadInfo.getStatus(), downloadInfo.getDownloadTime());
                }
                if (eventListener != null) {
                    eventListener.onNotificationEvent(5, downloadInfo, "", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers the delete to DownloadFileInfo.interceptDelete first. A true result means it was
     * handled, and nothing else happens. A false result, no file info, or a thrown error all fall
     * back to the delete screen, notification cancelling and event 7, as in openDeleteActivity.
     */
    private void handleTaskDeletion(@NonNull final DownloadInfo downloadInfo, AppDownloadDepend adepend, DownloadNotificationEventListener eventListener) {
        boolean deleteResult = false;

        int id = downloadInfo.getId();
        DownloadFileInfo downloadFileInfo = DownloadRouter.getInstance().getDownloadFileInfo(id);
        if (downloadFileInfo != null) {
            try {
                deleteResult = downloadFileInfo.interceptDelete(downloadInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (!deleteResult) {
            final Intent intent =
                    new Intent(this, DownloadTaskDeleteActivity.class);
            intent.putExtra(decode(109, 133, 3540), id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            DownloadNotificationManager.getInstance().cancelNotification(id);
            downloadInfo.updateDownloadTime();

            if (adepend != null) {
                adepend.onDownloadEvent(id, 7, "", downloadInfo.getStatus(), downloadInfo.getDownloadTime());
            }
            if (eventListener != null) {
                eventListener.onNotificationEvent(7, downloadInfo, "", "");
            }
        }
    }

    /**
     * Despite the name, this tries to install the downloaded file. With isPause true,
     * interceptInstall may take over, and a true result skips the rest. A failed intercept is
     * printed and counts as not handled. Otherwise installWithCallback is called, and the short
     * toast appears only when it returns 0.
     */
    private static void showFailureToast(Context context, int id, boolean isPause) {
        final Toast toast;
        boolean isShow = false;
        if (isPause) {
            DownloadFileInfo downloadFileInfo = DownloadRouter.getInstance().getDownloadFileInfo(id);
            if (downloadFileInfo != null) {
                try {
                    DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(id);
                    if (downloadInfo != null) {
                        isShow = downloadFileInfo.interceptInstall(downloadInfo);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        if (!isShow && DownloadUtils.installWithCallback(context, id, true) == 0) {
            toast = Toast.makeText(context, decode(0, 10, 4524), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Does nothing when there is no DownloadInfo or when neither the host callback nor the
     * listener exists. The listener is looked up again by id rather than passed in. The work runs
     * on the IO executor because reading package info from the file can be slow.
     */
    private static void notifyInstallComplete(final Context context, AppDownloadDepend adepend,
                                              final DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        DownloadNotificationEventListener eventListener =
                Downloader.getInstance(context).getDownloadNotificationEventListener(downloadInfo.getId());
        if (adepend == null && eventListener == null) {
            return;
        }
        final AppDownloadDepend app = adepend;
        final DownloadNotificationEventListener listener = eventListener;

        DownloadConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file is taken as savePath/name. If it is absent, no event is sent at
                    // all.
                    final File apkFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
                    if (!apkFile.exists()) {
                        return;
                    }
                    try {
                        // The package name stays empty when no app context is available or the
                        // package info cannot be read, and event 3 is still sent with that empty
                        // string.
                        String packageName = "";
                        if (DownloadConfig.getAppContext() != null) {
                            PackageInfo packageInfo = DownloadUtils.getPackageInfoFromFile(downloadInfo, apkFile);
                            if (packageInfo != null) {
                                packageName = packageInfo.packageName;
                            }
                        }
                        //回调事件 3
                        if (app != null) {
                            // The status passed with event 3 is always -3, whatever the task
                            // status is by the time this runs.
                            app.onDownloadEvent(downloadInfo.getId(), 3, packageName, -3, downloadInfo.getDownloadTime());
                        }
                        if (listener != null) {
                            listener.onNotificationEvent(3, downloadInfo, packageName, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Clears the pause-until-Wi-Fi reservation only while Wi-Fi is connected. With no Wi-Fi, the
     * reservation stays set.
     */
    private static void stopReserveOnWifi(Context context, DownloadInfo downloadInfo) {

        if (!com.ss.android.socialbase.downloader.utils.DownloadUtils.isWifiConnected(context.getApplicationContext())) {
            return;
        }
        if (downloadInfo.isPauseReserveOnWifi()) {
            downloadInfo.stopPauseReserveOnWifi();
        }
    }

    @Override
    public void onCreate() {
        // onCreate runs before the first onStartCommand, so DownloadConfig is initialised with
        // this context before any intent is handled.
        super.onCreate();
        DownloadConfig.init(this);
    }

    /**
     * Shared by every decode call in the service. Each string is a slice of this table chosen by
     * begin and end indexes, and slices must not run past its length.
     */
    private static short[] encodedChars = {4579, 4572, 4553, 4546, 4492, 4586, 4557, 4549, 4544, 4493, 1644, 1661, 1661,
            1633, 1636, 1646, 1644, 1657, 1636, 1634, 1635, 1570, 1659, 1635, 1641, 1571, 1644, 1635, 1641, 1663, 1634,
            1636, 1641, 1571, 1661, 1644, 1646, 1638, 1644, 1642, 1640, 1568, 1644, 1663, 1646, 1637, 1636, 1659, 1640,
            9662, 9653, 9658, 9657, 9655, 9662, 9604, 9653, 9652, 9647, 9650, 9661, 9650, 9656, 9658, 9647, 9650, 9652,
            9653, 9604, 9646, 9650, 2182, 2183, 2204, 2177, 2190, 2177, 2187, 2185, 2204, 2177, 2183, 2182, 2231, 2187,
            2180, 2177, 2187, 2179, 2231, 2177, 2182, 2203, 2204, 2185, 2180, 2180, 2231, 2185, 2205, 2204, 2183, 2231,
            2187, 2185, 2182, 2187, 2189, 2180, 3505, 3500, 3488, 3494, 3509, 3467, 3511, 3512, 3517, 3511, 3519, 3467,
            3504, 3515, 3491, 3514, 3512, 3515, 3509, 3504, 3467, 3517, 3504, 3495, 4945, 4940, 4928, 4934, 4949, 4971,
            4951, 4952, 4957, 4951, 4959, 4971, 4944, 4955, 4931, 4954, 4952, 4955, 4949, 4944, 4971, 4957, 4944, 4935,
            4700, 4673, 4685, 4683, 4696, 4710, 4698, 4693, 4688, 4698, 4690, 4710, 4701, 4694, 4686, 4695, 4693, 4694,
            4696, 4701, 4710, 4685, 4672, 4681, 4700, 3465, 3476, 3480, 3486, 3469, 3507, 3466, 3486, 3459, 3457, 3507,
            3458, 3459, 3480, 3461, 3466, 3461, 3471, 3469, 3480, 3461, 3459, 3458, 5266, 5267, 5256, 5269, 5274, 5269,
            5279, 5277, 5256, 5269, 5267, 5266, 5283, 5267, 5260, 5256, 5283, 5326, 3059, 3068, 3062, 3040, 3069, 3067,
            3062, 3004, 3041, 3041, 3004, 3067, 3068, 3046, 3063, 3068, 3046, 3004, 3059, 3057, 3046, 3067, 3069, 3068,
            3004, 3030, 3037, 3013, 3036, 3038, 3037, 3027, 3030, 3021, 3025, 3038, 3035, 3025, 3033, 3021, 3025, 3037,
            3036, 3014, 3031, 3036, 3014, 6877, 6866, 6872, 6862, 6867, 6869, 6872, 6802, 6863, 6863, 6802, 6869, 6866,
            6856, 6873, 6866, 6856, 6802, 6877, 6879, 6856, 6869, 6867, 6866, 6802, 6904, 6899, 6891, 6898, 6896, 6899,
            6909, 6904, 6883, 6899, 6892, 6905, 6898, 6567, 6568, 6562, 6580, 6569, 6575, 6562, 6632, 6581, 6581, 6632,
            6575, 6568, 6578, 6563, 6568, 6578, 6632, 6567, 6565, 6578, 6575, 6569, 6568, 6632, 6530, 6537, 6545, 6536,
            6538, 6537, 6535, 6530, 6553, 6533, 6538, 6543, 6533, 6541, 6553, 6532, 6546, 6536, 4383, 4382, 4398, 4377,
            4376, 4373, 4372, 4398, 4383, 4382, 4357, 4376, 4375, 4376, 4370, 4368, 4357, 4376, 4382, 4383, 3446, 3453,
            3442, 3441, 3455, 3446, 3404, 3453, 3452, 3431, 3450, 3445, 3450, 3440, 3442, 3431, 3450, 3452, 3453, 3404,
            3430, 3450, 3177, 3174, 3180, 3194, 3175, 3169, 3180, 3110, 3195, 3195, 3110, 3169, 3174, 3196, 3181, 3174,
            3196, 3110, 3177, 3179, 3196, 3169, 3175, 3174, 3110, 3148, 3143, 3167, 3142, 3140, 3143, 3145, 3148, 3159,
            3148, 3149, 3140, 3149, 3164, 3149, 204, 195, 201, 223, 194, 196, 201, 131, 222, 222, 131, 196, 195, 217,
            200, 195, 217, 131, 204, 206, 217, 196, 194, 195, 131, 233, 226, 250, 227, 225, 226, 236, 233, 242, 229,
            228, 233, 232, 2599, 2600, 2594, 2612, 2601, 2607, 2594, 2664, 2607, 2600, 2610, 2595, 2600, 2610, 2664,
            2599, 2597, 2610, 2607, 2601, 2600, 2664, 2564, 2569, 2569, 2578, 2585, 2565, 2569, 2571, 2582, 2570, 2563,
            2578, 2563, 2562, 7117, 7106, 7112, 7134, 7107, 7109, 7112, 7042, 7109, 7106, 7128, 7113, 7106, 7128, 7042,
            7117, 7119, 7128, 7109, 7107, 7106, 7042, 7137, 7145, 7144, 7141, 7149, 7155, 7137, 7139, 7161, 7138, 7160,
            7145, 7144, 1204, 1193, 1189, 1187, 1200, 1166, 1202, 1213, 1208, 1202, 1210, 1166, 1205, 1214, 1190, 1215,
            1213, 1214, 1200, 1205, 1166, 1208, 1205, 1186, -4728, -4727, -4684, -4717, -4730, -4715, -4717, -4700,
            -4728, -4726, -4726, -4730, -4727, -4733};

	/**
	 * Builds endIndex minus beginIndex chars, each one the table entry XORed with key. For
	 * example, decode(0, 10, k) returns a 10-char string from the first ten entries. An endIndex
	 * lower than beginIndex makes the array size negative and throws.
	 */
	private static String decode(int beginIndex, int endIndex, int key) {
		char[] chars = new char[endIndex - beginIndex];
		for (int i = 0; i < endIndex - beginIndex; i++) {
			chars[i] = (char) (encodedChars[beginIndex + i] ^ key);
		}
		return new String(chars);
	}
}
