/*
 * Routes download notifications through DownloadNotificationService: each show or cancel request
 * becomes an explicit Intent whose action and extra keys come from decryptString, and it is sent
 * with startService. A SparseArray keyed by notification id holds registered DownloadNotifyTask
 * objects, and every read or write of it locks on the array. refreshNotification ties this to
 * download state: it marks a finished download's notification visibility as 3, then drops and
 * cancels the notification if visibility is 1 or 3. Updates with status 4 are rate-limited per id.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownloadNotificationManager {

    // 经异或编码的字符串数据，由decryptString按区间还原
    private static short[] encodedChars = {4053, 4058, 4048, 4038, 4059, 4061, 4048, 3994, 4039, 4039, 3994, 4061, 4058, 4032,
            4049, 4058, 4032, 3994, 4053, 4055, 4032, 4061, 4059, 4058, 3994, 4080, 4091, 4067, 4090, 4088, 4091, 4085,
            4080, 4075, 4090, 4091, 4064, 4093, 4082, 4093, 4087, 4085, 4064, 4093, 4091, 4090, 4075, 4090, 4091, 4064,
            4093, 4082, 4077, 8441, 8434, 8426, 8435, 8433, 8434, 8444, 8441, 8418, 8435, 8434, 8425, 8436, 8443, 8436,
            8446, 8444, 8425, 8436, 8434, 8435, 8418, 8440, 8421, 8425, 8431, 8444, 8418, 8430, 8425, 8444, 8425, 8424,
            8430, 1931, 1920, 1944, 1921, 1923, 1920, 1934, 1931, 1936, 1921, 1920, 1947, 1926, 1929, 1926, 1932, 1934,
            1947, 1926, 1920, 1921, 1936, 1933, 1946, 1921, 1931, 1923, 1930, 1936, 1930, 1943, 1947, 1949, 1934, 1936,
            1926, 1931, 3612, 3607, 3599, 3606, 3604, 3607, 3609, 3612, 3591, 3606, 3607, 3596, 3601, 3614, 3601, 3611,
            3609, 3596, 3601, 3607, 3606, 3591, 3610, 3597, 3606, 3612, 3604, 3613, 3591, 3613, 3584, 3596, 3594, 3609,
            4049, 4062, 4052, 4034, 4063, 4057, 4052, 3998, 4035, 4035, 3998, 4057, 4062, 4036, 4053, 4062, 4036, 3998,
            4049, 4051, 4036, 4057, 4063, 4062, 3998, 4084, 4095, 4071, 4094, 4092, 4095, 4081, 4084, 4079, 4094, 4095,
            4068, 4089, 4086, 4089, 4083, 4081, 4068, 4089, 4095, 4094, 4079, 4083, 4081, 4094, 4083, 4085, 4092, 5611,
            5600, 5624, 5601, 5603, 5600, 5614, 5611, 5616, 5601, 5600, 5627, 5606, 5609, 5606, 5612, 5614, 5627, 5606,
            5600, 5601, 5616, 5613, 5626, 5601, 5611, 5603, 5610, 5616, 5610, 5623, 5627, 5629, 5614, 5616, 5606, 5611,
            1615, 1624, 1616, 1618, 1611, 1624, 1651, 1618, 1609, 1620, 1627, 1620, 1630, 1628, 1609, 1620, 1618, 1619,
            1652, 1625, 1565};

    /**
     * Volatile so that getInstance's double-checked locking never hands out a partly built
     * instance.
     */
    private static volatile DownloadNotificationManager instance = null;
    private static final Object lock = new Object();
    // 通知发送最小间隔（毫秒）
    private final long minIntervalMillis = 1000L;
    // 最近通知发送时间缓存，key为通知ID
    private final Map<Integer, Long> lastNotifyTimes = new HashMap<>();
    private final Set<String> notifiedKeys = new HashSet<>();
    // SparseArray容器，存储已添加的DownloadNotifyTask，key为ID
    private final SparseArray<DownloadNotifyTask> pendingNotifications = new SparseArray<>();

    private DownloadNotificationManager() {

    }

    /**
     * The first null check skips the lock on later calls, and the second one stops two racing
     * threads from each creating an instance.
     */
    public static DownloadNotificationManager getInstance() {
        if (instance == null) {
            synchronized (DownloadNotificationManager.class) {
                if (instance == null) {
                    instance = new DownloadNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * If the download exists and has finished, hideNotification sets visibility to 3, which makes
     * removeIfCompleted true. Both then take the task off the pending array and send a cancel.
     * Without a binder source, removal depends on the visibility already stored.
     */
    public void refreshNotification(int notificationId) {
        final Context appContext = DownloadConfig.getAppContext();
        DownloadInfo downloadInfo = Downloader.getInstance(appContext).getDownloadInfo(notificationId);

        if (downloadInfo != null) {
            hideNotification(downloadInfo);
            removeIfCompleted(downloadInfo);

        }
    }

    /**
     * Id 0 stands for no notification and returns null without locking.
     */
    public DownloadNotifyTask getNotification(int id) {
        if (id == 0) {
            return null;
        }

        synchronized (pendingNotifications) {
            return pendingNotifications.get(id);
        }

    }

    /**
     * Returns the same array instance the other methods lock on, not a copy.
     */
    SparseArray<DownloadNotifyTask> getPendingNotifications() {
        synchronized (pendingNotifications) {
            return pendingNotifications;
        }
    }

    /**
     * Takes the task off the pending array first, then asks the service to cancel the shown
     * notification. Id 0 does neither.
     */
    public void removeNotification(int id) {

        this.takeNotification(id);

        if (id != 0) {
            DownloadNotificationManager.getInstance().cancelNotification(id);
        }
    }

    /**
     * Takes the task out and returns it, so a second call for the same id returns null. A log line
     * is written only when something was removed.
     */
    public DownloadNotifyTask takeNotification(int id) {

        if (id == 0) {
            return null;
        }

        synchronized (pendingNotifications) {
            DownloadNotifyTask task = pendingNotifications.get(id);

            if (task != null) {
                pendingNotifications.remove(id);

                DownloadLogger.log(decryptString(248, 269, 1597) + id);
            }
            return task;
        }

    }

    /**
     * 判断通知可见性取值是否为1或3。
     */
    static boolean isProgressStatus(int status) {
        return status == 1 || status == 3;
    }

    /**
     * Does nothing when there is no app context, the id is 0 or the notification is null.
     */
    public void sendNotification(int id, int status, Notification notification) {
        Context appContext = DownloadConfig.getAppContext();

        if (appContext == null || id == 0 || notification == null) {
            // 空安全校验
            return;
        }

        // Only status 4 is throttled, per id. If the last send was at t, a call at t+600 ms is
        // dropped and a call at t+1000 ms goes through and records its own time. Math.abs also
        // blocks sends when the clock has moved back by less than the interval.
        if (status == 4) {
            synchronized (lastNotifyTimes) {
                Long lastTime = lastNotifyTimes.get(id);
                long now = System.currentTimeMillis();
                if (lastTime != null && Math.abs(now - lastTime) < minIntervalMillis) {
                    // 距上次发送小于最小间隔，跳过
                    return;
                }
                // 记录本次发送时间
                lastNotifyTimes.put(id, now);
            }
        }

        // Any failure building or starting the service is printed and swallowed, so the caller is
        // never told whether the notification was sent.
        try {
            Intent intent = new Intent(appContext, DownloadNotificationService.class);
            intent.setAction(decryptString(0, 53, 4020));
            intent.putExtra(decryptString(53, 87, 8381), status);
            intent.putExtra(decryptString(87, 124, 1999), id);
            intent.putExtra(decryptString(124, 158, 3672), notification);
            appContext.startService(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Uses its own action and id key, separate from those in sendNotification, and carries no
     * status or Notification.
     */
    public void cancelNotification(int id) {
        Context appContext = DownloadConfig.getAppContext();

        if (appContext == null || id == 0) {
            // 空安全校验
            return;
        }
        try {
            Intent intent = new Intent(appContext, DownloadNotificationService.class);
            intent.setAction(decryptString(158, 211, 4016));
            intent.putExtra(decryptString(211, 248, 5551), id);
            appContext.startService(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Replaces any task already stored under the same id. A null task is ignored.
     */
    public void addNotification(DownloadNotifyTask notification) {

        if (notification != null) {
            synchronized (pendingNotifications) {
                pendingNotifications.put(notification.getId(), notification);
            }
        }
    }

    /**
     * Acts only on finished downloads and only when a binder source exists. A SQLiteException from
     * saving the change is printed, but the in-memory visibility stays 3.
     */
    void hideNotification(DownloadInfo downloadInfo) {
        DownloadBinderSource downloadBinderSource = DownloadConfig.getBinderSource();

        if (downloadBinderSource != null && downloadInfo.isDownloadOverStatus()) {
            downloadInfo.setNotificationVisibility(3);
            try {
                downloadBinderSource.updateDownloadInfo(downloadInfo);

            } catch (SQLiteException ex) {
                ex.printStackTrace();

            }
        }
    }

    /**
     * 判断下载已结束且通知可见性为1或3。
     */
    static boolean isCompletedAndVisible(DownloadInfo downloadInfo) {
        return downloadInfo.isDownloadOverStatus()
                && isProgressStatus(downloadInfo.getNotificationVisibility());

    }

    /**
     * Cancels by the download's id, so notification ids and download ids are expected to match.
     */
    void removeIfCompleted(DownloadInfo downloadInfo) {
        if (isCompletedAndVisible(downloadInfo)) {
            removeNotification(downloadInfo.getId());
        }
    }

    // 将encodedChars中[start, end)区间的字符与key异或还原
    private static String decryptString(int start, int end, int key) {
        // Each char is the encoded short at start+index XORed with key. The result has end-start
        // chars, so start must not exceed end and both must lie within encodedChars.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
