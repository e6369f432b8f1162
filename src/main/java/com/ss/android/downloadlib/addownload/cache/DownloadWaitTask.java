/*
 * Handles low-disk-space callbacks from the downloader for one download id. A setting decides
 * whether to try at all. The task then runs the host's clean callback and both CacheCleaner expiry
 * passes, optionally sleeps, and returns whether free external space now covers the requested
 * bytes. shouldWait throttles using DownloadCache's last-update time, which handleDiskSpace
 * refreshes before cleaning, so calls within the interval return false without cleaning.
 * setDownloadId must come first. Outcomes go to EventLogger and the action tracker.
 */
package com.ss.android.downloadlib.addownload.cache;

import com.ss.android.download.api.config.AppEventListener;
import com.ss.android.downloadlib.DownloadActionTracker;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.EventLogger;
import com.ss.android.socialbase.downloader.depend.DiskSpaceCallback;
import com.ss.android.socialbase.downloader.depend.DiskSpaceHandler;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

public class DownloadWaitTask implements DiskSpaceHandler {

    /**
     * Stays 0 until setDownloadId is called.
     */
    private int downloadId;

    /**
     * Must be set before handleDiskSpace runs, because settings and download info are looked up by
     * this id.
     */
    public void setDownloadId(int dowloadId) {
        this.downloadId = dowloadId;
    }

    /**
     * Returns true only when free bytes reach totalBytes, and then calls onSpaceFreed first.
     * Returns false when throttled, when disabled or when space is still short.
     */
    @Override
    public boolean handleDiskSpace(long remainBytes, long totalBytes, DiskSpaceCallback wC) {
        DownloadSettings settings = DownloadSettings.getById(downloadId);
        if (shouldWait(settings)) {
            long beforeWaitMills = System.currentTimeMillis();
            // Stamped before cleaning so that any other call within the interval is throttled,
            // even while this cleanup is still running.
            DownloadCache.getInstance().updateTimestamp();
            long beforeWait = AppUtils.getExternalFreeBytes(0L);
            refreshCaches();
            long afterFreeByte = AppUtils.getExternalFreeBytes(0L);
            long afterWaitMills = System.currentTimeMillis();
            // Covers only the cleaning; the sleep is reported separately.
            long duration = afterWaitMills - beforeWaitMills;
            long sleep = 0;
            // The sleep happens only when cleaning fell short. Free space is read again only if a
            // sleep actually took place.
            if (afterFreeByte < totalBytes) {
                sleep = sleepForConfig(settings);

                if (sleep > 0) {
                    afterFreeByte = AppUtils.getExternalFreeBytes(0L);
                }
            }

            EventLogger.sendEventType3(decrypt(182, 209, 8305), decrypt(209, 237, 9457) + totalBytes + decrypt(237, 260, 4998) + afterFreeByte + decrypt(260, 272, 1413) + (afterFreeByte - beforeWait), null);
            // totalBytes is passed as reportWait's remainBytes.
            reportWait(beforeWait, afterFreeByte, totalBytes, duration, sleep);
            if (afterFreeByte < totalBytes) {

                return false;
            } else {
                if (wC != null) {
                    wC.onSpaceFreed();
                }
                return true;
            }
        } else {

            return false;
        }
    }


    /**
     * Skipped when there is no download info for downloadId. Tracker exceptions are caught, so
     * they never change the result of handleDiskSpace.
     */
    private void reportWait(long beforeWait, long afterWait, long remainBytes, long duration, long sleep) {
        DownloadInfo info = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadId);
        if (info != null) {
            try {

                // Uses a strict comparison, while handleDiskSpace uses >=, so when the free bytes
                // exactly equal the needed bytes the handler returns true but success is reported
                // as false.
                boolean isSuccess = afterWait > remainBytes;
                DownloadActionTracker.getInstance().reportStorageStats(info, beforeWait, afterWait, remainBytes, duration, sleep, isSuccess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Waits for the configured time (at most 5 seconds) and returns the time slept
    private long sleepForConfig(DownloadSettings settings) {

        // The setting is in milliseconds. A missing or non-positive value means no sleep, and 8000
        // is capped to 5000. The sleep blocks the calling thread, and after an interrupt the
        // configured value is still returned.
        long sleep = settings.getLong(decrypt(57, 79, 7298), 0l);
        if (sleep <= 0) {
            return 0;
        }

        if (sleep > 5000) {
            sleep = 5000;
        }
        EventLogger.sendEventType3(decrypt(79, 106, 1470), decrypt(106, 143, 5185) + sleep, null);
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        EventLogger.sendEventType3(decrypt(143, 170, 3755), decrypt(170, 182, 4504), null);
        return sleep;
    }

    /**
     * The host listener runs before the expiry passes.
     */
    private void refreshCaches() {
        AppEventListener appEventListener = AdDownloadGlobals.getAppEventListener();
        if (appEventListener != null) {
            appEventListener.onCleanSpace();
        }
        CacheCleaner.cleanExpiredDownloads();
        CacheCleaner.cleanExpiredDownloadedFiles();
    }

    private boolean shouldWait(DownloadSettings settings) {
        // Waiting is enabled only when the setting is exactly 1; its default of 0 means off.
        int allow = settings.getInt(decrypt(0, 28, 1172), 0);

        if (allow == 1) {
            // The interval defaults to 600,000 ms, which is ten minutes. A last update four
            // minutes ago (240,000 ms) gives false.
            long interval = settings.getLong(decrypt(28, 57, 7616), 600000L);
            long lastUpdateMills = DownloadCache.getInstance().getLastUpdateMillis();
            return (System.currentTimeMillis() - lastUpdateMills) >= interval;
        }

        return false;
    }

    /**
     * decrypt slices this table by [start, end) with per-call keys. Changing it shifts every later
     * slice.
     */
    private static short[] stringTable = {1271, 1272, 1265, 1269, 1254, 1227, 1255, 1252, 1269, 1271, 1265, 1227, 1249, 1255, 1265, 1227, 1264, 1277, 1255, 1279, 1227, 1276, 1269, 1274, 1264, 1272, 1265, 1254, 7587, 7596, 7589, 7585, 7602, 7583, 7603, 7600, 7585, 7587, 7589, 7583, 7597, 7593, 7598, 7583, 7604, 7593, 7597, 7589, 7583, 7593, 7598, 7604, 7589, 7602, 7606, 7585, 7596, 7393, 7406, 7399, 7395, 7408, 7389, 7409, 7410, 7395, 7393, 7399, 7389, 7409, 7406, 7399, 7399, 7410, 7389, 7414, 7403, 7407, 7399, 1535, 1486, 1486, 1530, 1489, 1481, 1488, 1490, 1489, 1503, 1498, 1530, 1495, 1485, 1493, 1517, 1486, 1503, 1501, 1499, 1526, 1503, 1488, 1498, 1490, 1499, 1484, 5174, 5152, 5160, 5173, 5160, 5167, 5158, 5217, 5159, 5166, 5171, 5217, 5170, 5169, 5152, 5154, 5156, 5217, 5154, 5165, 5156, 5152, 5171, 5229, 5217, 5170, 5165, 5156, 5156, 5169, 5141, 5160, 5164, 5156, 5217, 5244, 5217, 3818, 3803, 3803, 3823, 3780, 3804, 3781, 3783, 3780, 3786, 3791, 3823, 3778, 3800, 3776, 3832, 3803, 3786, 3784, 3790, 3811, 3786, 3781, 3791, 3783, 3790, 3801, 4591, 4601, 4593, 4588, 4593, 4598, 4607, 4536, 4605, 4598, 4604, 4537, 8240, 8193, 8193, 8245, 8222, 8198, 8223, 8221, 8222, 8208, 8213, 8245, 8216, 8194, 8218, 8226, 8193, 8208, 8210, 8212, 8249, 8208, 8223, 8213, 8221, 8212, 8195, 9362, 9373, 9364, 9360, 9375, 9380, 9345, 9397, 9368, 9346, 9370, 9437, 9425, 9363, 9352, 9349, 9364, 9379, 9364, 9344, 9348, 9368, 9347, 9364, 9365, 9425, 9420, 9425, 5034, 5030, 5092, 5119, 5106, 5091, 5063, 5104, 5095, 5103, 5098, 5095, 5092, 5098, 5091, 5063, 5088, 5106, 5091, 5108, 5030, 5051, 5030, 1449, 1445, 1510, 1513, 1504, 1508, 1515, 1504, 1505, 1445, 1464, 1445};

    // Decodes an XOR-obfuscated string from the table
    private static String decrypt(int start, int end, int xorKey) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            data[i] = (char) (stringTable[start + i] ^ xorKey);
        }
        return new String(data);
    }
}
