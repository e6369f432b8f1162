/*
 * Decides whether to guide the user to install a downloaded APK that is not yet installed, and
 * keeps ad download entries across restarts through EntryStorage. addOrUpdateEntry records
 * entries. showIfNeeded checks a config flag and the one-shot handled flag, then
 * findLatestSuccessInfo picks the newest qualifying finished download. showForDownloadInfo chooses
 * between that download and the newest usable stored entry, and show() opens the dialog. show()
 * clears the stored entries and sets handled, so later showIfNeeded calls on this instance return
 * false. pendingPackageName holds the shown entry's appName until resetPendingPackage clears it.
 */
package com.ss.android.downloadlib.addownload.install;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadExecutorFactory;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdInfo;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.EventLogger;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class InstallGuideManager {

    private EntryStorage storage;
    private static InstallGuideManager instance;

    private String pendingPackageName;
    private boolean handled = false;
    @NonNull
    private CopyOnWriteArrayList<AdInfo> entries;

    /**
     * XORs each value of encoded from start (inclusive) to end (exclusive) with key. The result's
     * length is end - start, so decrypt(0, 25, k) gives 25 chars.
     */
    private static String decrypt(int start, int end, int key) {
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            short value = encoded[start + i];
            char decoded = (char)(value ^ key);
            chars[i] = decoded;
        }

        return new String(chars);
    }


    /**
     * Runs in full even when showInstallDialog finds no ad model and shows nothing: entries are
     * still cleared in memory and in storage, and handled is still set. resetCreateTime changes
     * the value that findLatestSuccessInfo later reads through getCreateTime as its lower time
     * bound.
     */
    public void show(final Context context, final AdInfo info, boolean withDetail, final ActionCallback callback) {
        entries.clear();
        showInstallDialog(context, info, callback, withDetail);
        handled = true;
        DownloadExecutorFactory.getInstance(context).resetCreateTime();
        storage.clearEntry(decrypt(332, 357, 3716), decrypt(357, 377, 1476));
        EventLogger.sendEventType2(TAG, decrypt(377, 409, 4474), null);
    }

    /**
     * Returns null when the config flag is 0 or missing. Otherwise it keeps successful downloads
     * of the requested mime type that meet all of these: the package is not installed, the file
     * exists, the file was modified at or after the create time, and the extra JSON has the
     * required key. Of those it returns the most recently modified one, and on a tie the earlier
     * one in the list stays. For example, with a bound of 50 and files modified at 100, 300 and
     * 200, it picks the one at 300.
     */
    public DownloadInfo findLatestSuccessInfo(Context context) {
        DownloadInfo result = null;

        try {
            // Read before the flag check, so a failure here also lands in the outer catch and
            // returns null.
            long latestCreateTime = DownloadExecutorFactory.getInstance(context).getCreateTime();
            if (AdDownloadGlobals.getExtraJson().optInt(decrypt(173, 194, 2262), 0) == 0) {
                return null;
            }
            List<DownloadInfo> successedList = Downloader.getInstance(context).getSuccessedDownloadInfosWithMimeType(decrypt(194, 233, 6857));
            if (successedList != null && !successedList.isEmpty()) {
                long newestReadyModify = 0;
                Iterator<DownloadInfo> iterator = successedList.iterator();
                while (iterator.hasNext()) {
                    DownloadInfo downloadInfo = iterator.next();
                    if (downloadInfo != null && !AppUtils.isPackageInstalled(context, downloadInfo.getPackageName()) && AppUtils.isExistingFile(downloadInfo.getTargetFilePath())) {
                        long lastModified = new File(downloadInfo.getTargetFilePath()).lastModified();
                        if (lastModified >= latestCreateTime && downloadInfo.getExtra() != null) {
                            try {
                                boolean hasExtraKey = new JSONObject(downloadInfo.getExtra()).has(decrypt(233, 242, 7967));
                                // keep the most recently modified matching file
                                if (hasExtraKey && (newestReadyModify == 0 || lastModified > newestReadyModify)) {
                                    newestReadyModify = lastModified;
                                    result = downloadInfo;
                                }
                            } catch (Exception e) {
                                // Malformed extra JSON skips only this download. The search
                                // continues with the next one.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Replaces the first entry with a matching versionCode in place, keeping its list position;
     * otherwise appends to the end, which makes later additions newer. Both paths persist the
     * whole list.
     */
    public void addOrUpdateEntry(long id, long versionCode, long createTime, String logExtra, String versionName, String apkSize, String packageName) {
        for (int i = 0; i < entries.size(); ++i) {
            AdInfo item = entries.get(i);
            if (item == null)  {
                continue;
            }
            if (item.versionCode == versionCode) {
                entries.set(i, new AdInfo(id, versionCode, createTime, logExtra, versionName, apkSize, packageName));
                storage.saveEntries(decrypt(242, 267, 1892), decrypt(267, 287, 9017), entries);
                return;
            }
        }
        entries.add(new AdInfo(id, versionCode, createTime, logExtra, versionName, apkSize, packageName));
        storage.saveEntries(decrypt(287, 312, 8220), decrypt(312, 332, 1454), entries);
    }

    /**
     * Looks up the ad model by info.versionCode. If none is found it reports an error and shows no
     * dialog, and pendingPackageName keeps its old value.
     */
    private void showInstallDialog(final Context context, final AdInfo info, final ActionCallback callback, boolean withDetail) {
        final DownloadAdInfo adInfo = AdDownloadCache.getInstance().getAdModel(info.versionCode);
        if (adInfo == null) {
            AdErrorLogger.getInstance().reportError(decrypt(45, 83, 2123));
        } else {
            // withDetail chooses between two titles and two negative-button texts. Without detail,
            // the negative text formats in the host app's label from labelRes. The dialog cannot
            // be cancelled, and its icon comes from info.logExtra through getApkIcon.
            AdDownloadGlobals.getAppConfig().showDialog(new DownloadAlertDialogInfo.Builder(context).setTitle(withDetail ? decrypt(83, 89, 7837) : decrypt(135, 139, 9153)).setMessage(String.format(decrypt(89, 105, 9760), TextUtils.isEmpty(info.versionName) ? decrypt(105, 112, 3972) : info.versionName)).setPositiveText(decrypt(112, 116, 7518)).setNegativeText(withDetail ? decrypt(116, 120, 9313) : String.format(decrypt(139, 145, 5081), context.getResources().getString(context.getApplicationContext().getApplicationInfo().labelRes))).setCancelable(false).setIcon(AppUtils.getApkIcon(context, info.logExtra)).setClickListener(new DownloadAlertDialogInfo.OnDialogClickListener() {
                // Values read by decodeClickString: range 0 to 18 is the positive-click label and
                // 18 to 33 is the negative-click label.
                private final short[] clickEncoded = {5489, 5490, 5488, 5496, 5495, 5498, 5490, 5503, 5500, 5492, 5452, 5498,
                        5501, 5472, 5479, 5490, 5503, 5503, 533, 534, 532, 540, 531, 542, 534, 539, 536, 528, 552, 530,
                        527, 542, 515};

                @Override
                public void onPositiveClick(DialogInterface dialogInterface) {
                    AdEventReporter.getInstance().sendEventWithLabel(decodeClickString(0, 18, 5395), adInfo);
                    // downloadId is narrowed to int for checkStatus.
                    AppDownloadManager.checkStatus(context, (int)info.downloadId);
                    dialogInterface.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialogInterface) {
                    AdEventReporter.getInstance().sendEventWithLabel(decodeClickString(18, 33, 631), adInfo);
                    if (callback != null) {
                        callback.onAction();
                    }

                    // An empty argument makes resetPendingPackage clear the pending name
                    // unconditionally.
                    InstallGuideManager.this.resetPendingPackage("");
                    dialogInterface.dismiss();
                }

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    InstallGuideManager.this.resetPendingPackage("");
                }

                // Same XOR scheme as decrypt, but over clickEncoded.
                private String decodeClickString(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (clickEncoded[start + i] ^ key);
                    }
                    return new String(chars);
                }
            }).setDialogType(1).build());
            // Sent once the dialog is requested. pendingPackageName is set afterwards so
            // isPendingPackage can match this entry's appName.
            AdEventReporter.getInstance().sendEventWithLabel(decrypt(120, 135, 4835), adInfo);
            this.pendingPackageName = info.appName;
        }
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Returns false when there is neither a download nor a stored entry, or when the activity is
     * null or finishing. With only a download, it shows that download as a new AdInfo. Otherwise
     * it takes the newest usable entry and shows it if its file is at least as new as the
     * download's file, or shows the download if not. Any exception gives false.
     */
    private boolean showForDownloadInfo(Activity activity, DownloadInfo info, boolean detail, ActionCallback callback) {
        try {
            if (info == null && this.entries.isEmpty()) {
                return false;
            }

            if (activity == null || activity.isFinishing()) {
                return false;
            }

            if (info != null && this.entries.isEmpty()) {
                AdInfo entry = new AdInfo(info.getId(), 0L, 0L, info.getPackageName(), info.getTitle(), null, info.getTargetFilePath());
                this.show(activity, entry, detail, callback);
                return true;
            }

            // With no download, latestModify is 0. lastModified() is never negative, so the first
            // usable entry always wins and the else branch, which dereferences info, only runs
            // when info is non-null.
            long latestModify = info != null ? (new File(info.getTargetFilePath())).lastModified() : 0L;
            ListIterator<AdInfo> iterator = this.entries.listIterator(this.entries.size());

            // walk from the newest entry back to the first usable one
            boolean shown = false;
            while (iterator.hasPrevious()) {
                AdInfo currentEntry = iterator.previous();
                // Skips null entries, entries whose appName package is already installed, and
                // entries whose logExtra file no longer exists.
                if (currentEntry == null || AppUtils.isPackageInstalled(AdDownloadGlobals.getContext(), currentEntry.appName) || !AppUtils.isExistingFile(currentEntry.logExtra)) {
                    continue;
                }
                // For example, an entry file modified at 500 and a download file at 700 give the
                // download.
                if (new File(currentEntry.logExtra).lastModified() >= latestModify) {
                    show(activity, currentEntry, detail, callback);
                } else {
                    show(activity, new AdInfo(info.getId(), 0L, 0L, info.getPackageName(), info.getTitle(), null, info.getTargetFilePath()), detail, callback);
                }
                shown = true;
                break;
            }
            // Logs whether anything was shown, appending the boolean to the label.
            EventLogger.sendEventType2(TAG, decrypt(145, 173, 7829) + shown, null);
            return shown;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void tryLaunchDelegate(DownloadAdInfo adInfo) {
        // Marking the ad ready before starting the activity stops repeat calls from launching it
        // again.
        if (AdDownloadGlobals.getExtraJson().optInt(decrypt(409, 431, 2431), 0) == 1 && !adInfo.isReady() && adInfo.enableNewActivity()) {
            adInfo.setReady(true);
            TTDelegateActivity.startWithAd(adInfo);
        }
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static InstallGuideManager getInstance() {
        if (instance == null) {
            instance = new InstallGuideManager();
        }

        return instance;
    }

    private InstallGuideManager() {
        this.storage = new EntryStorage();
        // Loads the persisted entries, so entries added before a restart are still available.
        this.entries = this.storage.loadEntries(decrypt(0, 25, 4897), decrypt(25, 45, 9023));
    }

    /**
     * An empty argument clears unconditionally. A non-empty one clears only when it equals the
     * current pending name.
     */
    public void resetPendingPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            this.pendingPackageName = "";
        } else if (TextUtils.equals(this.pendingPackageName, packageName)) {
            this.pendingPackageName = "";
        }

    }

    @MainThread
    public boolean showIfNeeded(Activity activity, boolean detail, ActionCallback callback) {
        // optInt without a default returns 0 for a missing key, so the search runs unless the flag
        // is exactly 1 or a dialog was already handled.
        return AdDownloadGlobals.getExtraJson().optInt(decrypt(431, 457, 4952)) != 1 && !this.handled ? this.showForDownloadInfo(activity, this.findLatestSuccessInfo(activity), detail, callback) : false;
    }

    public boolean isPendingPackage(String packageName) {
        return TextUtils.equals(this.pendingPackageName, packageName);
    }
    private static final String TAG = InstallGuideManager.class.getSimpleName();
    /**
     * Table read by decrypt. Each call reads a contiguous range with its own key.
     */
    private static short[] encoded = {4946, 4945, 4990, 4928, 4933, 4990, 4936, 4943, 4946, 4949, 4928, 4941, 4941, 4990,
            4931, 4928, 4930, 4938, 4990, 4933, 4936, 4928, 4941, 4942, 4934, 9044, 9050, 9030, 9056, 9034, 9041, 9046,
            9041, 9036, 9035, 9054, 9043, 9043, 9050, 9051, 9056, 9043, 9046, 9036, 9035, 2104, 2083, 2084, 2108, 2057,
            2090, 2088, 2080, 2050, 2085, 2104, 2111, 2090, 2087, 2087, 2063, 2082, 2090, 2087, 2084, 2092, 2155, 2085,
            2090, 2111, 2082, 2109, 2094, 2054, 2084, 2095, 2094, 2087, 2155, 2085, 2110, 2087, 2087, 16393, 27573,
            17684, -27048, 26355, -27335, 9733, 9745, 9732, 9811, 26667, -22179, 32172, 17456, -9940, 16399, 29190,
            23787, 30035, 32169, -20763, -9921, 23966, 23966, 16783, -32519, 30976, 20752, 31404, 26517, 20013, 18135,
            -27237, 17123, 27244, 32744, -21340, 4737, 4738, 4736, 4744, 4743, 4746, 4738, 4751, 4748, 4740, 4796, 4752,
            4747, 4748, 4756, -19519, 29243, 23471, -22427, -31783, 16931, 5116, 5096, 5117, 5034, 7905, 7911, 7916,
            7878, 7933, 7930, 7906, 7900, 7931, 7910, 7905, 7924, 7929, 7929, 7889, 7932, 7924, 7929, 7930, 7922, 7861,
            7932, 7910, 7878, 7933, 7930, 7906, 7855, 2227, 2232, 2231, 2228, 2234, 2227, 2185, 2235, 2239, 2232, 2239,
            2231, 2214, 2214, 2185, 2226, 2239, 2231, 2234, 2233, 2225, 6824, 6841, 6841, 6821, 6816, 6826, 6824, 6845,
            6816, 6822, 6823, 6886, 6847, 6823, 6829, 6887, 6824, 6823, 6829, 6843, 6822, 6816, 6829, 6887, 6841, 6824,
            6826, 6818, 6824, 6830, 6828, 6884, 6824, 6843, 6826, 6817, 6816, 6847, 6828, 8054, 8044, 8018, 8054, 8049,
            8054, 8030, 8047, 8047, 1815, 1812, 1851, 1797, 1792, 1851, 1805, 1802, 1815, 1808, 1797, 1800, 1800, 1851,
            1798, 1797, 1799, 1807, 1851, 1792, 1805, 1797, 1800, 1803, 1795, 9042, 9052, 9024, 9062, 9036, 9047, 9040,
            9047, 9034, 9037, 9048, 9045, 9045, 9052, 9053, 9062, 9045, 9040, 9034, 9037, 8303, 8300, 8259, 8317, 8312,
            8259, 8309, 8306, 8303, 8296, 8317, 8304, 8304, 8259, 8318, 8317, 8319, 8311, 8259, 8312, 8309, 8317, 8304,
            8307, 8315, 1477, 1483, 1495, 1521, 1499, 1472, 1479, 1472, 1501, 1498, 1487, 1474, 1474, 1483, 1482, 1521,
            1474, 1479, 1501, 1498, 3831, 3828, 3803, 3813, 3808, 3803, 3821, 3818, 3831, 3824, 3813, 3816, 3816, 3803,
            3814, 3813, 3815, 3823, 3803, 3808, 3821, 3813, 3816, 3819, 3811, 1455, 1441, 1469, 1435, 1457, 1450, 1453,
            1450, 1463, 1456, 1445, 1448, 1448, 1441, 1440, 1435, 1448, 1453, 1463, 1456, 4366, 4360, 4355, 4393, 4370,
            4373, 4365, 4403, 4372, 4361, 4366, 4379, 4374, 4374, 4414, 4371, 4379, 4374, 4373, 4381, 4442, 4371, 4361,
            4393, 4370, 4373, 4365, 4416, 4366, 4360, 4367, 4383, 2330, 2321, 2334, 2333, 2323, 2330, 2336, 2320, 2319,
            2330, 2321, 2336, 2334, 2319, 2319, 2336, 2331, 2326, 2334, 2323, 2320, 2328, 4924, 4913, 4907, 4921, 4922,
            4916, 4925, 4871, 4913, 4918, 4907, 4908, 4921, 4916, 4916, 4871, 4921, 4904, 4904, 4871, 4924, 4913, 4921,
            4916, 4919, 4927};
}
