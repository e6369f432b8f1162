/*
 * Schedules a delayed check through ForegroundCheckScheduler. When the callback reports whether
 * the target started, it records a quick-app event through AdEventReporter. Depending on the
 * action code and the result, it then restarts the download, reruns the launcher's download
 * action, or posts a stored runnable from pendingTasks. On success the default download callback
 * is also notified. A single instance is shared through getInstance.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.DownloadFailureHandler;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.guide.CheckCallback;
import com.ss.android.downloadlib.guide.ForegroundCheckScheduler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadStatusManager {
    private static volatile DownloadStatusManager sInstance;

    /**
     * A null info, status 0 or status -4 all count as not started.
     */
    public static boolean isNotStarted(DownloadInfo downloadInfo) {
        return downloadInfo == null
                || downloadInfo.getStatus() == 0
                || downloadInfo.getStatus() == -4;
    }

    /**
     * isAppAlive is the isStart value from the scheduled check. Only actions 4, 5 and 7 have
     * effects; any other action only sets the funnel type.
     */
    public void onDownloadStatus(DownloadLauncher adHandler, boolean isAppAlive, int action, DownloadModel downloadModel) {
        if (downloadModel instanceof AdDownloadModel) {
            ((AdDownloadModel) downloadModel).setFunnelType(3);
        }
        long id = downloadModel.getId();
        switch (action) {
            // For action 4 a failed check reports funnel 2 and restarts the download with false.
            case 4: {
                if (!isAppAlive) {
                    onDownloadResult(id, false, 2);
                    adHandler.restartDownload(false);
                }
                else {
                    onDownloadResult(id, true, 2);
                }
                break;
            }
            // For action 5 a failed check reports funnel 1 and calls handleDownloadAction(false).
            case 5: {
                if (!isAppAlive) {
                    onDownloadResult(id, false, 1);
                    adHandler.handleDownloadAction(false);
                }
                else {
                    onDownloadResult(id, true, 1);
                }
                break;
            }
            case 7: {
                // The entry is removed for every outcome, so a later check for the same id finds
                // nothing. It is posted to the main handler only when the check failed.
                Runnable r = pendingTasks.remove(id);
                if (isAppAlive) {
                    AdEventReporter.getInstance().onClickEvent(id, 1);
                    onDownloadResult(id,true,1);
                } else {
                    if (r != null) {
                        DownloadFailureHandler.getInstance().getMainHandler().post(r);
                    }
                    onDownloadResult(id,false,1);
                }
            }
            break;
        }
    }

    /**
     * Every outcome is reported to AdEventReporter. The default callback fires only on success,
     * with all-null arguments and 3.
     */
    private void onDownloadResult(long downloadId,boolean isDownloadStart,int funnelType){
        AdEventReporter.getInstance().onQuickAppEvent(downloadId,isDownloadStart,funnelType);
        if (isDownloadStart){
            AdDownloadGlobals.getDefaultDownloadCallback().onDownload(null,null,null,null,null,3);
        }
    }
    private static String TAG = DownloadStatusManager.class.getSimpleName();
    /**
     * Runnables keyed by model id; action 7 takes them out.
     */
    private ConcurrentHashMap<Long, Runnable> pendingTasks;

    public DownloadStatusManager() {
        pendingTasks = new ConcurrentHashMap<>();
    }

    public static DownloadStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadStatusManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The callback captures the launcher, action and model and forwards isStart as isAppAlive once
     * the scheduler runs it after getDelay.
     */
    public void scheduleCheck(final DownloadLauncher adHandler, final int action, final DownloadModel downloadModel) {
        CheckCallback checkRunnable = new CheckCallback() {
            @Override
            public void onCheck(boolean isStart) {
                onDownloadStatus(adHandler, isStart, action, downloadModel);
            }
        };
        ForegroundCheckScheduler.getInstance().postDelayedCheck(checkRunnable, getDelay());
    }

    public long getDelay() {
        // Falls back to 1200 when the key is absent from the extra JSON.
        return AdDownloadGlobals.getExtraJson().optLong(dc(0,24,4938), 1200);
    }


    private static short[] encodedChars = new short[]{4923, 4927, 4899, 4905, 4897, 4885, 4907, 4922, 4922, 4885, 4905, 4898, 4911, 4905,
            4897, 4885, 4899, 4900, 4926, 4911, 4920, 4900, 4907, 4902};
    /**
     * Each entry in [from, to) is XORed with key; (0, 24, 4938) reads all 24 entries.
     */
    private static String dc(int from, int to, int key){
        char[] chars = new char[to - from];
        for(int k = 0; k < to - from; k ++){
            chars[k] = (char) (encodedChars[from+k] ^ key);
        }
        return new String(chars);
    }
}
