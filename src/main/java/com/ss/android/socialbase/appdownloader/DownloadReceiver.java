/*
 * Reacts to broadcasts by comparing the intent action with strings decoded from the table. Two of
 * the actions are passed on, two seconds later, to DownloadHandlerService with the same action;
 * the first only when no AppInfoCallback is registered or the registered one is enabled. Two
 * further actions take a package name from the intent's data URI and, on the shared IO executor,
 * find the first successful download with a given MIME type whose package matches, notify its
 * listener and notification task, may pass it to UnknownSourceJumpHelper.onTaskStart, and a second
 * later clear a redirected save path. Delays are scheduled through a Handler on the main looper.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadDepend;
import com.ss.android.socialbase.appdownloader.interfaces.AppInfoCallback;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.notification.DownloadNotifyTask;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Action names and log messages sit in this table at 0–36, 36–102, 102–137, 137–202, 202–237
     * and 237–275, each decoded with its own key.
     */
    private static short[] encoded = {28541, 28530, 28536, 28526, 28531, 28533, 28536, 28466, 28533, 28530, 28520, 28537,
            28530, 28520, 28466, 28541, 28543, 28520, 28533, 28531, 28530, 28466, 28510, 28499, 28499, 28488, 28483,
            28511, 28499, 28497, 28492, 28496, 28505, 28488, 28505, 28504, 32061, 32010, 32012, 32010, 32006, 32025,
            32010, 32011, 32079, 32013, 32029, 32000, 32014, 32011, 32012, 32014, 32028, 32027, 32079, 32006, 32001,
            32027, 32010, 32001, 32027, 32079, 32009, 32000, 32029, 32079, 32014, 32001, 32011, 32029, 32000, 32006,
            32011, 32065, 32006, 32001, 32027, 32010, 32001, 32027, 32065, 32014, 32012, 32027, 32006, 32000, 32001,
            32065, 32045, 32032, 32032, 32059, 32048, 32044, 32032, 32034, 32063, 32035, 32042, 32059, 32042, 32043,
            20548, 20555, 20545, 20567, 20554, 20556, 20545, 20491, 20556, 20555, 20561, 20544, 20555, 20561, 20491,
            20548, 20550, 20561, 20556, 20554, 20555, 20491, 20584, 20576, 20577, 20588, 20580, 20602, 20584, 20586,
            20592, 20587, 20593, 20576, 20577, 27649, 27702, 27696, 27702, 27706, 27685, 27702, 27703, 27763, 27697,
            27681, 27708, 27698, 27703, 27696, 27698, 27680, 27687, 27763, 27706, 27709, 27687, 27702, 27709, 27687,
            27763, 27701, 27708, 27681, 27763, 27698, 27709, 27703, 27681, 27708, 27706, 27703, 27773, 27706, 27709,
            27687, 27702, 27709, 27687, 27773, 27698, 27696, 27687, 27706, 27708, 27709, 27773, 27678, 27670, 27671,
            27674, 27666, 27660, 27678, 27676, 27654, 27677, 27655, 27670, 27671, 25471, 25456, 25466, 25452, 25457,
            25463, 25466, 25392, 25463, 25456, 25450, 25467, 25456, 25450, 25392, 25471, 25469, 25450, 25463, 25457,
            25456, 25392, 25422, 25439, 25437, 25429, 25439, 25433, 25435, 25409, 25439, 25434, 25434, 25435, 25434,
            20615, 20616, 20610, 20628, 20617, 20623, 20610, 20680, 20623, 20616, 20626, 20611, 20616, 20626, 20680,
            20615, 20613, 20626, 20623, 20617, 20616, 20680, 20662, 20647, 20645, 20653, 20647, 20641, 20643, 20665,
            20660, 20643, 20662, 20650, 20647, 20645, 20643, 20642};

    private static final String TAG = DownloadReceiver.class.getSimpleName();
    /**
     * Created with the receiver on the main looper; it supplies both the two-second service start
     * delay and the one-second cleanup delay.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null context or intent, or an intent with no action, is dropped without doing
        // anything.
        if(context == null || intent == null) return;
        final String action = intent.getAction();
        if(TextUtils.isEmpty(action)) return;
        AppInfoCallback downloadCallback = AppDownloadManager.getInstance().getDownloadCallback();
        // When a callback is registered but disabled, this action does not take this branch and is
        // tested against the later comparisons instead.
        if(action.equals(decode(0, 36, 28444)) && (downloadCallback == null || downloadCallback.isEnabled())) {
            // Checking isDebugEnabled first skips decoding the message when debug logging is off.
            if(DownloadLogger.isDebugEnabled()) DownloadLogger.debug(TAG, decode(36, 102, 32111));
            startServiceDelayed(context, action);
        }
        else if(action.equals(decode(102, 137, 20517))){
            if(DownloadLogger.isDebugEnabled()) DownloadLogger.debug(TAG, decode(137, 202, 27731));
            startServiceDelayed(context, action);
        }
        else if(action.equals(decode(202, 237, 25374)) || action.equals(decode(237, 275, 20710))) {
            // Either of these two actions runs the rest on the IO executor, keeping the download
            // lookup and listener calls off the receiver's thread.
            DownloadConfig.getIoExecutor().execute(new Runnable() {
                // A table local to this task, read by its own decode: the MIME type sits at 0–39
                // and a settings key at 39–59.
                private static short[] encoded = {-19085, -19102, -19102, -19074, -19077, -19087, -19085, -19098,
                        -19077, -19075, -19076, -19139, -19100, -19076, -19082, -19140, -19085, -19076, -19082,
                        -19104, -19075, -19077, -19082, -19140, -19102, -19085, -19087, -19079, -19085, -19083,
                        -19081, -19137, -19085, -19104, -19087, -19078, -19077, -19100, -19081, -20330, -20335,
                        -20340, -20341, -20322, -20333, -20333, -20320, -20338, -20342, -20326, -20342, -20326,
                        -20320, -20326, -20335, -20322, -20323, -20333, -20326};

                @Override
                public void run() {
                    final String packageName;
                    Uri data = intent.getData();
                    // Without a data URI there is no package to match, so nothing is done, not
                    // even the depend callback.
                    if (data == null) return;
                    // The scheme-specific part of the URI is taken as the package name.
                    packageName = data.getSchemeSpecificPart();
                    AppDownloadDepend appDownloadDepend = AppDownloadManager.getInstance().getDownloadDepend();
                    if (appDownloadDepend != null) {
                        // The depend is told before any download is matched, so it hears of every
                        // package that reaches this point.
                        appDownloadDepend.onInstallRequest(context, packageName);
                    }
                    Downloader downloader = Downloader.getInstance(context);
                    // Only downloads that finished successfully and carry the decoded MIME type
                    // are searched.
                    List<DownloadInfo> downloadInfoList = downloader.getSuccessedDownloadInfosWithMimeType(decode(0, 39, -19182));
                    if (downloadInfoList == null) return;
                    for (DownloadInfo downloadInfo : downloadInfoList) {
                        // Null entries and downloads for other packages are skipped.
                        if (downloadInfo == null || !com.ss.android.socialbase.appdownloader.DownloadUtils.isSamePackage(downloadInfo, packageName))
                            continue;
                        DownloadNotificationEventListener eventListener = downloader.getDownloadNotificationEventListener(downloadInfo.getId());
                        if (eventListener != null) {
                            if (com.ss.android.socialbase.appdownloader.DownloadUtils.isJsonFlagEnabled(eventListener.getEnableFlag())) {
                                // Event code 9 is sent with an empty extra string, and only when
                                // the listener's enable flag passes isJsonFlagEnabled.
                                eventListener.onNotificationEvent(9, downloadInfo, packageName, "");
                            }
                        }
                        DownloadNotifyTask downloadNotifyTask = DownloadNotificationManager.getInstance().getNotification(downloadInfo.getId());
                        if (downloadNotifyTask != null) {
                            // If a notification task is tracked for this download, it gets
                            // onError(null, false).
                            downloadNotifyTask.onError(null, false);
                        }
                        DownloadSettings settings = DownloadSettings.getById(downloadInfo.getId());
                        // A missing setting reads as 0, so only an explicit 1 passes the download
                        // to UnknownSourceJumpHelper.onTaskStart.
                        boolean needResumeDownloadAfterInstall = settings.getInt(decode(39, 59, -20225), 0) == 1;
                        if (needResumeDownloadAfterInstall)
                            UnknownSourceJumpHelper.getInstance().onTaskStart(downloadInfo, packageName);
                        // The main-thread handler provides the one-second delay, and the work then
                        // moves back to the IO executor so the cleanup itself does not run on the
                        // main thread.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                com.ss.android.socialbase.downloader.downloader.DownloadConfig.getIoExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The save path is cleaned only when it was
                                            // redirected; any exception is printed and ignored.
                                            if (downloadInfo.isSavePathRedirected()) {
                                                DownloadUtils.cleanRedirectedSavePath(downloadInfo);
                                            }
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, 1000L);
                        // Stops at the first matching download, so at most one download is handled
                        // per broadcast.
                        break;
                    }
                }

                // Decodes an XOR-obfuscated string from this task's table.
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

    private void startServiceDelayed(final Context context, final String action) {
        // When the handler service is disabled in DownloadConfig, the action is dropped, not
        // queued.
        if(!DownloadConfig.isHandleServiceDisabled()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The forwarded intent carries only the action; the broadcast's extras and
                        // data are not passed on.
                        Intent intent = new Intent(context, DownloadHandlerService.class);
                        intent.setAction(action);
                        // Failures to start the service are caught and printed, so the delayed
                        // task cannot throw on the main thread.
                        context.startService(intent);
                    } catch(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }, 2000L);
        }
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String decode(int start, int end, int key) {
        // Builds end minus start characters, each one a table entry XORed with the key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
