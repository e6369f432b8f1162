/*
 * Turns intents into download-notification work, run later on a DelayedTaskExecutor: posting or
 * cancelling a notification, restarting failed and reserve-on-wifi downloads when a connected
 * network is seen, or pausing every download. Posting goes through doNotify, which may also hand
 * the notification one of two foreground slots: primary for downloads whose process resolves to
 * something other than 1, secondary for the rest. A slot holds -1 when disabled, 0 when free, or
 * the id of the download using it. The throttled path keeps only the latest notification per id in
 * pendingNotifications and posts it after a delay derived from lastNotifyTime. cancelNotification
 * frees a slot and may ask another visible task on the same side to re-post. The slot ids, flags
 * and timestamps are static, so they outlive any one service instance.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessor;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.DelayedTaskExecutor;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadNotificationService extends Service {

    private static final String TAG = DownloadNotificationService.class.getSimpleName();

    /**
     * Primary slot: -1 means disabled, 0 means free, any other value is the download id that holds
     * it. onCreate opens it when the settings type is 1 or 3.
     */
    private static int primaryNotificationId = -1;
    /**
     * Secondary slot, with the same encoding as the primary one; onCreate opens it when the
     * settings type is 2 or 3.
     */
    private static int secondaryNotificationId = -1;
    /**
     * Cleared in cancelNotification when a slot's service is already not foreground. Nothing here
     * sets it back to true, so after that canStartForeground is always false.
     */
    private static boolean notificationsEnabled = true;
    /**
     * When true, only notifications carrying FLAG_ONGOING_EVENT may take a slot. A slot holder
     * that posts a non-ongoing notification loses its slot.
     */
    private static boolean onlyOngoingNotifications = false;
    /**
     * Either the last time doNotify posted or the future time at which a throttled post is due.
     * doNotify only ever moves it forward.
     */
    private static volatile long lastNotifyTime;
    private DelayedTaskExecutor executor;

    /**
     * Latest deferred notification for each id that is waiting for its delayed post. It is read
     * and written only while holding its own lock.
     */
    private final SparseArray<Notification> pendingNotifications = new SparseArray<>(2);

    /**
     * Spacing between posts, loaded in onCreate. A value below 0 or above 1200 is replaced with
     * 900.
     */
    private static long progressIntervalMillis = 900L;
    private static boolean progressThrottled = false;
    /**
     * Due time of the most recent throttled post. A throttled progress update is dropped unless
     * more than progressIntervalMillis have passed since this time.
     */
    private static volatile long nextNotifyTime;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        handleIntent(intent);
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
        // it.
        return 2;
    }

    /**
     * Drops a null intent, an empty action, or any intent that arrives while there is no executor
     * (after onDestroy). Everything else runs on the executor, so the caller returns at once.
     */
    private void handleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action) || executor == null) {
            return;
        }
        executor.post(new Runnable() {
            @Override
            public void run() {
                final NotificationManager notificationManager =
                        (NotificationManager) DownloadNotificationService.this.getSystemService(decodeAction(0, 12, -18410));
                // An id of 0 stands for "no download"; the post branch and the cancel branch both
                // skip it.
                final int id = intent.getIntExtra(decodeAction(12, 49, -17659), 0);
                if (action.equals(decodeAction(49, 102, -19895))) {
                    final Notification notification = intent.getParcelableExtra(decodeAction(102, 136, -21620));
                    int status = intent.getIntExtra(decodeAction(136, 170, -21346), 0);
                    if (id != 0 && notification != null && notificationManager != null) {
                        // Status 4 is the value DownloadNotifyTask.updateProgress sets. A progress
                        // post only goes out while the download is still running and its info
                        // allows a progress notification.
                        if (status == 4) {
                            if (Downloader.getInstance(DownloadConfig.getAppContext()).isDownloading(id)) {
                                DownloadInfo info = Downloader.getInstance(DownloadConfig.getAppContext()).getDownloadInfo(id);
                                if (progressThrottled) {
                                    // 通知时间间隔控制在一定范围
                                    if (info != null && info.canNotifyProgress()) {
                                        // A throttled progress update inside the window is
                                        // dropped, not deferred. Example: interval 900,
                                        // nextNotifyTime 1000, now 1500 gives 500, which is not >
                                        // 900, so nothing is posted.
                                        if (System.currentTimeMillis() - nextNotifyTime > progressIntervalMillis) {
                                            doNotify(notificationManager, id, notification);
                                            info.setLastNotifyProgressTime();
                                        }
                                    }
                                } else {
                                    if (info != null && info.canNotifyProgress()) {
                                        doNotify(notificationManager, id, notification);
                                        info.setLastNotifyProgressTime();
                                    }
                                }
                            }
                        } else {
                            // Statuses -2 and -3 are delayed by 50 ms and 200 ms respectively when
                            // throttling is off.
                            if (status == -2 || status == -3) {
                                if (progressThrottled) {
                                    notifyThrottled(notificationManager, id, notification);
                                } else {
                                    if (executor != null) {
                                        executor.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                doNotify(notificationManager, id, notification);
                                            }
                                        }, status == -2 ? 50 : 200);
                                    }
                                }
                            } else {
                                // All other statuses are posted through the throttle, or
                                // immediately when throttling is off.
                                if (progressThrottled) {
                                    notifyThrottled(notificationManager, id, notification);
                                } else {
                                    doNotify(notificationManager, id, notification);
                                }
                            }
                        }
                    }
                } else if (action.equals(decodeAction(170, 223, -19818))) {
                    if (id != 0) {
                        cancelNotification(notificationManager, id);
                    }
                } else if (action.equals(decodeAction(223, 259, -16923))) {
                    // Restarts only when the permission check passes and the active network
                    // reports connected. Any exception is printed and swallowed.
                    try {
                        boolean isWifi = DownloadUtils.hasPermission(DownloadNotificationService.this, decodeAction(259, 298, -21440));
                        if (isWifi) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) DownloadNotificationService.this.getSystemService(decodeAction(298, 310, -22450));
                            if (connectivityManager != null) {
                                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                                if (networkInfo != null && networkInfo.isConnected()) {
                                    // This list holds DownloadConstants.MIME_TYPE when that is
                                    // non-empty, plus one fixed string. The same list is passed to
                                    // both restart calls.
                                    List<String> networkQueue = new ArrayList<>();
                                    if (!TextUtils.isEmpty(DownloadConstants.MIME_TYPE)) {
                                        networkQueue.add(DownloadConstants.MIME_TYPE);
                                    }
                                    networkQueue.add(decodeAction(310, 323, -23973));
                                    Context context = DownloadNotificationService.this.getApplicationContext();
                                    if (context != null) {
                                        Downloader.getInstance(context).restartAllFailedDownloadTasks(networkQueue);
                                        Downloader.getInstance(context).restartAllPauseReserveOnWifiDownloadTasks(networkQueue);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(decodeAction(323, 360, -26419)) || action.equals(decodeAction(360, 395, -18030))
                        || action.equals(decodeAction(395, 434, -24195)) || action.equals(decodeAction(434, 467, -19915))) {
                    // Any one of four actions pauses every download; a failure is printed and
                    // ignored.
                    try {
                        Downloader.getInstance(DownloadNotificationService.this).pauseAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor is created first, because handleIntent drops every intent while it is null.
        initExecutor();
        DownloadConfig.init(this);
        DownloadSettings downloadSettings = DownloadSettings.getEmpty();
        // Type 1 opens the primary slot, 2 the secondary, 3 both. Only a slot still at -1 is set
        // to 0, so a slot already held by an id stays held when the service is recreated.
        int notificationType = downloadSettings.getInt(decode(359, 386, 28795), 0);
        if (notificationType == 1 || notificationType == 3) {
            if (primaryNotificationId == -1) {
                primaryNotificationId = 0;
            }
        }
        if (notificationType == 2 || notificationType == 3) {
            if (secondaryNotificationId == -1) {
                secondaryNotificationId = 0;
            }
        }
        onlyOngoingNotifications = downloadSettings.getBooleanWithDefault(decode(386, 419, 25767), false);
        progressThrottled = downloadSettings.getBooleanWithDefault(decode(419, 434, 28644), false);
        // Clamp example: 1500 becomes 900, -5 becomes 900, 1200 is kept.
        progressIntervalMillis = downloadSettings.getLong(decode(434, 458, 28005), 900L);
        if (progressIntervalMillis < 0L) {
            progressIntervalMillis = 900L;
        } else if (progressIntervalMillis > 1200L) {
            progressIntervalMillis = 900L;
        }
    }

    /**
     * First tries to give the notification a free slot and start foreground through the download
     * processor. In every case it then posts the notification through NotificationManager.
     */
    private void doNotify(final NotificationManager notificationManager, final int id, Notification notification) {
        if (canStartForeground(id, notification)) {
            try {
                // The flag picks the slot: true uses the secondary slot, false the primary.
                // Foreground is attempted only when that slot is 0.
                boolean foreground = DownloadRouter.getInstance().resolveProcess(id) == 1;
                foreground = foreground && !DownloadUtils.isDownloaderProcess();
                if ((!foreground && primaryNotificationId == 0) || (foreground && secondaryNotificationId == 0)) {
                    DownloadProcessor manager = DownloadRouter.getInstance().getManagerForId(id);
                    // The slot is claimed only if the processor's service is connected and not yet
                    // foreground. The id is recorded before calling startForeground.
                    if (manager.isServiceConnected() && !manager.isServiceForeground()) {
                        DownloadLogger.info(TAG, decode(176, 217, 6965) + id + decode(217, 242, 1587) + foreground);
                        if (foreground) {
                            secondaryNotificationId = id;
                        } else {
                            primaryNotificationId = id;
                        }
                        manager.startForeground(id, notification);
                    } else {
                        DownloadLogger.info(TAG, decode(242, 337, 8131) + foreground);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (primaryNotificationId == id || secondaryNotificationId == id) {
            if (onlyOngoingNotifications && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
                cancelNotification(notificationManager, id);
            }
        }
        try {
            final long time = System.currentTimeMillis();
            // Because the time only moves forward, a future due time set by notifyThrottled is not
            // pulled back.
            if (lastNotifyTime < time) {
                lastNotifyTime = time;
            }
            // Any error from notify is swallowed.
            notificationManager.notify(id, notification);
        } catch (Throwable e) {

        }
    }

    private void initExecutor() {
        if (executor == null) {
            executor = new DelayedTaskExecutor(decode(337, 359, 2910));
            executor.start();
        }
    }

    /**
     * True only if: notifications are enabled, the id is in neither slot, at least one slot is 0,
     * the ongoing rule passes, and on Android O and later the channel id is non-empty. Which of
     * the two slots fits is checked later in doNotify.
     */
    private boolean canStartForeground(int id, Notification notification) {
        return notificationsEnabled
                && primaryNotificationId != id
                && secondaryNotificationId != id
                && (primaryNotificationId == 0 || secondaryNotificationId == 0)
                && (!onlyOngoingNotifications || (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !TextUtils.isEmpty(notification.getChannelId()));
    }

    /**
     * For a slot holder: frees the slot, stops foreground on its processor, cancels the
     * notification, then, if still enabled, picks one other task to re-post. needToResend is true
     * when the freed slot was the secondary one. It is compared with each candidate's process flag
     * so the candidate belongs to the same side.
     */
    private void cancelNotification(final NotificationManager notificationManager, final int id) {
        if (primaryNotificationId == id || secondaryNotificationId == id) {
            boolean needToResend;
            if (primaryNotificationId == id) {
                primaryNotificationId = 0;
                needToResend = false;
            } else {
                secondaryNotificationId = 0;
                needToResend = true;
            }
            try {
                DownloadProcessor manager = DownloadRouter.getInstance().getManagerForId(id);
                // If the service was already not foreground when the slot is released, no slot is
                // handed out again.
                if (!manager.isServiceForeground()) {
                    notificationsEnabled = false;
                    DownloadLogger.warn(TAG, decode(0, 51, 3645) + id + decode(51, 76, 8844) + needToResend);
                }
                DownloadLogger.info(TAG, decode(76, 117, 777) + id + decode(117, 142, 676) + needToResend);
                manager.stopForeground(false, true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                notificationManager.cancel(id);
            } catch (Throwable th) {
            }
            if (notificationsEnabled) {
                try {
                    SparseArray<DownloadNotifyTask> pendingNotifications = DownloadNotificationManager.getInstance().getPendingNotifications();
                    DownloadNotifyTask needToResendTask = null;
                    if (pendingNotifications != null) {
                        // Scans from the highest index down. It takes the first visible task that
                        // is not the cancelled id, holds no slot, and sits on the same side as the
                        // freed slot.
                        for (int i = pendingNotifications.size() - 1; i >= 0; i--) {
                            DownloadNotifyTask valueAt = pendingNotifications.valueAt(i);
                            if (valueAt != null) {
                                int id2 = valueAt.getId();
                                // 排除已经在通知栏展示的下载任务
                                if (id2 != id
                                        && id2 != primaryNotificationId
                                        && id2 != secondaryNotificationId
                                        && valueAt.isVisible()) {
                                    boolean checkForegroundService2 = DownloadRouter.getInstance().resolveProcess(valueAt.getId()) == 1
                                            && !DownloadUtils.isDownloaderProcess();
                                    if (checkForegroundService2 == needToResend) {
                                        // 找到需要重新通知栏通知的对象
                                        needToResendTask = valueAt;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (needToResendTask != null) {
                        int canceledId = needToResendTask.getId();
                        try {
                            // Cancels the chosen task's current notification, then calls its
                            // onError. isSilent is true when the download status is 1.
                            notificationManager.cancel(canceledId);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        boolean downloading = Downloader.getInstance(this).getStatus(canceledId) == 1;
                        DownloadLogger.info(TAG, decode(142, 176, 565) + canceledId);
                        needToResendTask.onError(null, downloading);
                    }
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
            }
        } else {
            // An id that holds no slot is only cancelled.
            try {
                notificationManager.cancel(id);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * If the id already has a pending post, only the stored notification is replaced and the
     * existing timer keeps running. Otherwise delay = interval - (now - lastNotifyTime), clamped
     * to 0..20000. Example: interval 900, lastNotifyTime 1000, now 1300 gives 600, due at 1900.
     * Another id at 1400 gets 900 - (1400 - 1900) = 1400, due at 2800, so posts for different ids
     * come at least one interval apart.
     */
    private void notifyThrottled(final NotificationManager notificationManager, final int id, Notification notification) {
        synchronized (pendingNotifications) {
            int index = pendingNotifications.indexOfKey(id);
            if (index >= 0 && index < pendingNotifications.size()) {
                pendingNotifications.setValueAt(index, notification);
                return;
            }
        }
        long pendingDelay = progressIntervalMillis - (System.currentTimeMillis() - lastNotifyTime);
        if (pendingDelay <= 0L) {
            pendingDelay = 0L;
        }
        // 最多允许推迟 20s
        if (pendingDelay > 20000L) {
            pendingDelay = 20000L;
        }
        // Both timestamps take the due time, so the next call spaces itself after this post.
        lastNotifyTime = nextNotifyTime = System.currentTimeMillis() + pendingDelay;
        // With a zero delay the post happens now, on this thread. With a delay but no executor,
        // nothing is stored or posted.
        if (pendingDelay <= 0L) {
            doNotify(notificationManager, id, notification);
        } else if (executor != null) {
            synchronized (pendingNotifications) {
                pendingNotifications.put(id, notification);
            }
            executor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPending(notificationManager, id);
                }
            }, pendingDelay);
        }
    }

    /**
     * Reads and removes the entry under the lock, so a notification that arrives after the removal
     * starts a new timer. The latest stored notification is the one posted.
     */
    private void notifyPending(final NotificationManager notificationManager, int id) {
        Notification pendingNotification;
        synchronized (pendingNotifications) {
            pendingNotification = pendingNotifications.get(id);
            pendingNotifications.remove(id);
        }
        if (pendingNotification != null) {
            doNotify(notificationManager, id, pendingNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            try {
                executor.quit();
            } catch (Throwable th) {

            }
            executor = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service does not support binding.
        return null;
    }

    private static short[] encodedChars = {3657, 3663, 3652, 3613, 3657, 3666, 3613, 3662, 3657, 3666, 3661, 3707, 3666, 3663,
            3672, 3674, 3663, 3666, 3656, 3667, 3673, 3613, 3658, 3669, 3672, 3667, 3613, 3668, 3662, 3613, 3667, 3666,
            3657, 3613, 3707, 3666, 3663, 3672, 3674, 3663, 3666, 3656, 3667, 3673, 3601, 3613, 3668, 3673, 3613, 3584,
            3613, 8864, 8876, 8933, 8959, 8901, 8930, 8936, 8937, 8956, 8937, 8930, 8936, 8937, 8930, 8952, 8924, 8958,
            8931, 8943, 8937, 8959, 8959, 8876, 8881, 8876, 877, 870, 842, 872, 871, 874, 876, 869, 805, 809, 820, 820,
            820, 820, 820, 820, 820, 820, 820, 820, 809, 890, 893, 870, 889, 847, 870, 891, 876, 878, 891, 870, 892,
            871, 877, 809, 864, 877, 809, 820, 809, 648, 644, 717, 727, 749, 714, 704, 705, 724, 705, 714, 704, 705,
            714, 720, 756, 726, 715, 711, 705, 727, 727, 644, 665, 644, 593, 602, 630, 596, 603, 598, 592, 601, 537,
            533, 576, 581, 593, 596, 577, 592, 635, 602, 577, 604, 595, 604, 598, 596, 577, 604, 602, 603, 533, 604,
            593, 533, 520, 533, 6993, 7002, 7035, 7002, 6977, 7004, 6995, 6988, 6937, 6933, 6982, 6977, 6996, 6983,
            6977, 7027, 7002, 6983, 6992, 6994, 6983, 7002, 6976, 7003, 6993, 6937, 6933, 6920, 6920, 6920, 6920, 6920,
            6920, 6920, 6920, 6933, 7004, 6993, 6933, 6920, 6933, 1567, 1555, 1626, 1600, 1658, 1629, 1623, 1622, 1603,
            1622, 1629, 1623, 1622, 1629, 1607, 1635, 1601, 1628, 1616, 1622, 1600, 1600, 1555, 1550, 1555, 8103, 8108,
            8077, 8108, 8119, 8106, 8101, 8122, 8185, 8163, 8096, 8098, 8109, 8080, 8119, 8098, 8113, 8119, 8069, 8108,
            8113, 8102, 8100, 8113, 8108, 8118, 8109, 8103, 8163, 8190, 8163, 8119, 8113, 8118, 8102, 8175, 8163, 8097,
            8118, 8119, 8163, 8115, 8113, 8108, 8123, 8122, 8163, 8096, 8098, 8109, 8163, 8109, 8108, 8119, 8163, 8112,
            8119, 8098, 8113, 8119, 8069, 8108, 8113, 8102, 8100, 8113, 8108, 8118, 8109, 8103, 8175, 8163, 8106, 8112,
            8074, 8109, 8103, 8102, 8115, 8102, 8109, 8103, 8102, 8109, 8119, 8083, 8113, 8108, 8096, 8102, 8112, 8112,
            8163, 8190, 8163, 2842, 2865, 2857, 2864, 2866, 2865, 2879, 2874, 2875, 2860, 2832, 2865, 2858, 2871, 2872,
            2855, 2826, 2870, 2860, 2875, 2879, 2874, 28703, 28692, 28684, 28693, 28695, 28692, 28698, 28703, 28708,
            28680, 28702, 28681, 28685, 28690, 28696, 28702, 28708, 28701, 28692, 28681, 28702, 28700, 28681, 28692,
            28686, 28693, 28703, 25801, 25800, 25801, 25848, 25792, 25800, 25806, 25801, 25792, 25848, 25801, 25800,
            25811, 25806, 25793, 25806, 25796, 25798, 25811, 25806, 25800, 25801, 25848, 25793, 25800, 25813, 25794,
            25792, 25813, 25800, 25810, 25801, 25795, 28554, 28555, 28560, 28557, 28546, 28573, 28603, 28560, 28555,
            28555, 28603, 28546, 28549, 28567, 28560, 27915, 27914, 27921, 27916, 27907, 27916, 27910, 27908, 27921,
            27916, 27914, 27915, 27962, 27921, 27916, 27912, 27904, 27962, 27922, 27916, 27915, 27905, 27914, 27922};

    // Encoded strings used by the intent-handling task
    private static short[] actionEncodedChars = {-18312, -18311, -18334, -18305, -18320, -18305, -18315, -18313, -18334,
            -18305, -18311, -18312, -17599, -17590, -17582, -17589, -17591, -17590, -17596, -17599,
            -17574, -17589, -17590, -17583, -17588, -17597, -17588, -17594, -17596, -17583, -17588,
            -17590, -17589, -17574, -17593, -17584, -17589, -17599, -17591, -17600, -17574, -17600,
            -17571, -17583, -17577, -17596, -17574, -17588, -17599, -19928, -19929, -19923, -19909,
            -19930, -19936, -19923, -19865, -19910, -19910, -19865, -19936, -19929, -19907, -19924,
            -19929, -19907, -19865, -19928, -19926, -19907, -19936, -19930, -19929, -19865, -19955,
            -19962, -19938, -19961, -19963, -19962, -19960, -19955, -19946, -19961, -19962, -19939,
            -19968, -19953, -19968, -19958, -19960, -19939, -19968, -19962, -19961, -19946, -19961,
            -19962, -19939, -19968, -19953, -19952, -21560, -21565, -21541, -21566, -21568, -21565,
            -21555, -21560, -21549, -21566, -21565, -21544, -21563, -21558, -21563, -21553, -21555,
            -21544, -21563, -21565, -21566, -21549, -21554, -21543, -21566, -21560, -21568, -21559,
            -21549, -21559, -21548, -21544, -21538, -21555, -21286, -21295, -21303, -21296, -21294,
            -21295, -21281, -21286, -21311, -21296, -21295, -21302, -21289, -21288, -21289, -21283,
            -21281, -21302, -21289, -21295, -21296, -21311, -21285, -21306, -21302, -21300, -21281,
            -21311, -21299, -21302, -21281, -21302, -21301, -21299, -19721, -19720, -19726, -19740,
            -19719, -19713, -19726, -19784, -19739, -19739, -19784, -19713, -19720, -19742, -19725,
            -19720, -19742, -19784, -19721, -19723, -19742, -19713, -19719, -19720, -19784, -19758,
            -19751, -19775, -19752, -19750, -19751, -19753, -19758, -19767, -19752, -19751, -19774,
            -19745, -19760, -19745, -19755, -19753, -19774, -19745, -19751, -19752, -19767, -19755,
            -19753, -19752, -19755, -19757, -19750, -17020, -17013, -17023, -17001, -17014, -17012,
            -17023, -16949, -17013, -17024, -17007, -16949, -17018, -17014, -17013, -17013, -16949,
            -16986, -16982, -16981, -16981, -16992, -16986, -16975, -16980, -16973, -16980, -16975,
            -16964, -16966, -16986, -16979, -16988, -16981, -16990, -16992, -21471, -21458, -21468,
            -21454, -21457, -21463, -21468, -21394, -21456, -21467, -21454, -21459, -21463, -21453,
            -21453, -21463, -21457, -21458, -21394, -21503, -21501, -21501, -21499, -21485, -21485,
            -21473, -21490, -21499, -21484, -21481, -21489, -21486, -21493, -21473, -21485, -21484,
            -21503, -21484, -21499, -22483, -22495, -22496, -22496, -22485, -22483, -22470, -22489,
            -22472, -22489, -22470, -22473, -24010, -24014, -24010, -24002, -24060, -24017, -24030,
            -24021, -24002, -24060, -24021, -24009, -24004, -26452, -26461, -26455, -26433, -26462,
            -26460, -26455, -26397, -26460, -26461, -26439, -26456, -26461, -26439, -26397, -26452,
            -26450, -26439, -26460, -26462, -26461, -26397, -26496, -26488, -26487, -26492, -26484,
            -26478, -26472, -26493, -26496, -26494, -26472, -26493, -26471, -26488, -26487, -17933,
            -17924, -17930, -17952, -17923, -17925, -17930, -17988, -17925, -17924, -17946, -17929,
            -17924, -17946, -17988, -17933, -17935, -17946, -17925, -17923, -17924, -17988, -17953,
            -17961, -17962, -17957, -17965, -17971, -17984, -17961, -17953, -17955, -17980, -17961,
            -17962, -24292, -24301, -24295, -24305, -24302, -24300, -24295, -24237, -24300, -24301,
            -24311, -24296, -24301, -24311, -24237, -24292, -24290, -24311, -24300, -24302, -24301,
            -24237, -24272, -24264, -24263, -24268, -24260, -24286, -24257, -24260, -24263, -24286,
            -24273, -24264, -24272, -24270, -24277, -24260, -24271, -19884, -19877, -19887, -19897,
            -19878, -19876, -19887, -19941, -19876, -19877, -19903, -19888, -19877, -19903, -19941,
            -19884, -19882, -19903, -19876, -19878, -19877, -19941, -19848, -19856, -19855, -19844,
            -19852, -19862, -19856, -19841, -19856, -19850, -19871};

    /**
     * Builds a string of length targetOffset - srcOffset by XOR-ing each short in
     * encodedChars[srcOffset, targetOffset) with key and narrowing the result to char. Its results
     * serve as log text, settings keys and the executor name. The offsets must satisfy srcOffset
     * <= targetOffset <= array length.
     */
    private static String decode(int srcOffset, int targetOffset, int key) {
        char[] chars = new char[targetOffset - srcOffset];
        for (int index = 0; index < targetOffset - srcOffset; index++) {
            chars[index] = (char) (encodedChars[srcOffset + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Uses the same XOR scheme as decode, over actionEncodedChars. Its results serve as the
     * actions, intent extra keys, system service names and the permission checked in handleIntent.
     */
    private static String decodeAction(int srcOffset, int targetOffset, int key) {
        char[] chars = new char[targetOffset - srcOffset];
        for (int index = 0; index < targetOffset - srcOffset; index++) {
            chars[index] = (char) (actionEncodedChars[srcOffset + index] ^ key);
        }
        return new String(chars);
    }

}
