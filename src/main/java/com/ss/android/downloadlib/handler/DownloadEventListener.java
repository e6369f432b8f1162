/*
 * Bridges download-engine callbacks to ad tracking, install scheduling and file cleanup. For an
 * engine event it looks up the DownloadInfo and finds the cached ad record. It then dispatches on
 * the event status: install checks and tracking for 1, and reporter events for 3, 5, 6 and 7.
 * Other callbacks update the package name and clear files, delegate interception to a global
 * listener, and report a finished download as a status or failure. The stored application context
 * is the only shared state, and most callbacks return early when it or the lookups are missing.
 */
package com.ss.android.downloadlib.handler;

import android.content.Context;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadActionTracker;
import com.ss.android.downloadlib.DownloadFailureHandler;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.DownloadCleaner;
import com.ss.android.downloadlib.addownload.DownloadInstallHandler;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadDepend;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONObject;

public class DownloadEventListener implements AppDownloadDepend {
    private Context context;

    /**
     * The switch uses the status argument, while the early exit tests the stored DownloadInfo's
     * own status. Events for downloads whose stored status is 0, or that have no cached ad record,
     * are dropped.
     */
    @Override
    public void onDownloadEvent(int id, int status, String type, int code, long size) {
        if (context == null) {
            return;
        }
        DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(id);
        if (downloadInfo == null || downloadInfo.getStatus() == 0) {
            return;
        }
        DownloadAdInfo downloadAdInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        if (null == downloadAdInfo) {
            return;
        }
        switch (status) {
            case 1:
                DownloadActionTracker.handleDownloadFinished(downloadInfo, downloadAdInfo);
                // The install check is scheduled only when the MIME type exactly matches this one
                // string. A null MIME type simply fails the equals test.
                if (decodeString(0, 39, 892).equals(downloadInfo.getMimeType())) {
                    DownloadInstallHandler.getInstance().scheduleInstallCheck(
                            downloadInfo,
                            downloadAdInfo.getAdId(),
                            downloadAdInfo.getExtraValue(),
                            downloadAdInfo.getPackageName(),
                            downloadInfo.getTitle(),
                            downloadAdInfo.getLogExtra(),
                            downloadInfo.getTargetFilePath()
                    );
                }
                break;
            case 3: {
                // Only case 3 attaches network statistics; cases 5, 6 and 7 send the event with no
                // extra JSON.
                JSONObject extraJson = DownloadActionTracker.fillNetworkStats(new JSONObject(), downloadInfo);
                AdEventReporter.getInstance().sendEvent(decodeString(138, 159, 1659), decodeString(159, 188, 5678), extraJson, downloadAdInfo);
                break;
            }
            case 5:
                AdEventReporter.getInstance().sendEvent(decodeString(39, 60, 3780), decodeString(60, 87, 7030), downloadAdInfo);
                break;
            case 6:
                AdEventReporter.getInstance().sendEvent(decodeString(87, 108, 8344), decodeString(108, 138, 1770), downloadAdInfo);
                break;
            case 7:
                AdEventReporter.getInstance().sendEvent(decodeString(188, 209, 372), decodeString(209, 236, 2445), downloadAdInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPackageResolved(int downloadId, int status, String fileCachePkgName, String pkgName, String autoInstallWithoutNotify) {
        if (context != null) {
            DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(downloadId);
            if (downloadInfo != null && downloadInfo.getStatus() == -3) {
                downloadInfo.setPackageName(pkgName);
                DownloadCleaner.getInstance().clearDownloadFiles(context, downloadInfo);
            }
        }
    }

    @Override
    public boolean interceptDownload(int actionType, boolean scene) {
        if (AdDownloadGlobals.getDownloadEventListener() != null) {
            return AdDownloadGlobals.getDownloadEventListener().shouldIntercept(scene);
        }
        return false;
    }

    @Override
    public void onDownloadFinished(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            DownloadFailureHandler.getInstance().notifyChange(downloadInfo);
            if (DownloadSettings.getById(downloadInfo.getId()).getInt(decodeString(236, 258, 5301), 1) == 1) {
                AdEventReporter.getInstance().onDownloadStatus(downloadInfo, new BaseException(1012, ""));
            } else {
                AdEventReporter.getInstance().onDownloadFailed(downloadInfo, new BaseException(1012, ""));
            }
        }
    }

    @Override
    public void onInstallRequest(Context context, String pkgName) {
        DownloadActionTracker.getInstance().onAppInstalled(pkgName);
    }

    /**
     * Keeps the application context rather than the one passed in. A null argument throws
     * NullPointerException here.
     */
    public DownloadEventListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isAutoInstallEnabled() {
        // Auto-install is reported as enabled exactly when DownloadCleaner's clean setting is
        // enabled.
        return DownloadCleaner.getInstance().isCleanEnabled();
    }
    private static short[] encodedChars = {797, 780, 780, 784, 789, 799, 797, 776, 789, 787, 786, 851, 778, 786, 792, 850, 797,
            786, 792, 782, 787, 789, 792, 850, 780, 797, 799, 791, 797, 795, 793, 849, 797, 782, 799, 788, 789, 778,
            793, 3744, 3755, 3763, 3754, 3752, 3755, 3749, 3744, 3739, 3754, 3755, 3760, 3757, 3746, 3757, 3751, 3749,
            3760, 3757, 3755, 3754, 6930, 6937, 6913, 6936, 6938, 6937, 6935, 6930, 6953, 6936, 6937, 6914, 6943, 6928,
            6943, 6933, 6935, 6914, 6943, 6937, 6936, 6953, 6918, 6935, 6915, 6917, 6931, 8444, 8439, 8431, 8438, 8436,
            8439, 8441, 8444, 8391, 8438, 8439, 8428, 8433, 8446, 8433, 8443, 8441, 8428, 8433, 8439, 8438, 1678, 1669,
            1693, 1668, 1670, 1669, 1675, 1678, 1717, 1668, 1669, 1694, 1667, 1676, 1667, 1673, 1675, 1694, 1667, 1669,
            1668, 1717, 1673, 1669, 1668, 1694, 1667, 1668, 1695, 1679, 1567, 1556, 1548, 1557, 1559, 1556, 1562, 1567,
            1572, 1557, 1556, 1551, 1554, 1565, 1554, 1560, 1562, 1551, 1554, 1556, 1557, 5706, 5697, 5721, 5696, 5698,
            5697, 5711, 5706, 5745, 5696, 5697, 5722, 5703, 5704, 5703, 5709, 5711, 5722, 5703, 5697, 5696, 5745, 5703,
            5696, 5725, 5722, 5711, 5698, 5698, 272, 283, 259, 282, 280, 283, 277, 272, 299, 282, 283, 256, 285, 274,
            285, 279, 277, 256, 285, 283, 282, 2537, 2530, 2554, 2531, 2529, 2530, 2540, 2537, 2514, 2531, 2530, 2553,
            2532, 2539, 2532, 2542, 2540, 2553, 2532, 2530, 2531, 2514, 2542, 2529, 2532, 2542, 2534, 5319, 5328, 5317,
            5338, 5319, 5313, 5354, 5329, 5338, 5314, 5339, 5337, 5338, 5332, 5329, 5354, 5334, 5332, 5339, 5334, 5328,
            5337};

    /**
     * Returns endIndex - beginIndex chars, each the table entry at that index XOR key, truncated
     * to 16 bits. For example, (0, 39, k) reads the first 39 entries.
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
