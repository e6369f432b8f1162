/*
 * Covers two retry-related jobs for ad downloads. `onDownloadRetry` records the retry kind on the
 * download's cached ad model, saves it, and reports an ad event with a snapshot of the download's
 * progress and settings. `onStop` schedules a task to run 5000 ms later. That task walks every
 * cached ad model and may schedule one of three notices, depending on install state and download
 * status. Each notice type is capped by a per-download counter, compared against a settings limit.
 * `onStart` and `onDownloadInfosLoaded` do nothing. The ad cache is reloaded from its store before
 * each pass.
 */
package com.ss.android.downloadlib.handler;

import android.support.annotation.WorkerThread;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdEventDispatcher;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.appdownloader.interfaces.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadGlobalCallback;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;

import org.json.JSONObject;

public class DownloadRetryHandler implements DownloadEventListener, DownloadGlobalCallback {
    /**
     * XOR-encoded keys and tags for the retry report. `reportDownloadRetry` uses slices from 0 up
     * to 149.
     */
    private static short[] ENCODED_STRINGS = {635, 624, 616, 625, 627, 624, 638, 635, 576, 630, 635, 2430, 2417, 2429,
            2421, 6118, 6113, 6143, 7964, 7959, 7951, 7958, 7956, 7959, 7961, 7964, 7975, 7948, 7953, 7957, 7965, 1352,
            1347, 1371, 1346, 1344, 1347, 1357, 1352, 1395, 1375, 1368, 1357, 1368, 1369, 1375, 7611, 7597, 7594, 7559,
            7610, 7585, 7596, 7613, 7595, 5285, 5310, 5285, 5296, 5309, 5262, 5299, 5288, 5285, 5300, 5282, 9114, 9115,
            9113, 9100, 9130, 9090, 9116, 9107, 9116, 5374, 5365, 5352, 5363, 5366, 5314, 5374, 5362, 5352, 5363, 5353,
            6630, 6635, 6655, 6628, 6633, 6626, 6613, 6648, 6639, 6649, 6655, 6631, 6639, 6638, 9272, 9279, 9271, 9266,
            9275, 9274, 9217, 9260, 9275, 9261, 9259, 9267, 9275, 9217, 9277, 9265, 9259, 9264, 9258, 3600, 3608, 3607,
            3600, 3601, 3600, 3601, 3626, 3604, 3601, 7436, 7431, 7455, 7430, 7428, 7431, 7433, 7436, 7479, 7453, 7430,
            7435, 7431, 7429, 7448, 7428, 7437, 7452, 7437, 7436};

    /**
     * Marked for a worker thread because the method reloads the ad cache and saves the model
     * before reporting.
     */
    @WorkerThread
    public void reportDownloadRetry(DownloadInfo downloadInfo, int status, boolean isAutoRetry) {
        // The cache is loaded from its store first, so the lookup that follows works on stored
        // models.
        AdDownloadCache.getInstance().loadFromStore();
        DownloadAdInfo model = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        if (model != null) {
            try {
                // An automatic retry copies the download's failed-resume count. A manual retry
                // sets the model's count to -1 and reports only once. For example, count 3 with
                // auto retry saves 3 and reports. A manual retry then saves -1 and reports. A
                // second manual retry returns at the check without reporting, until an auto retry
                // overwrites the -1.
                if (isAutoRetry) {
                    model.setFailedResumeCount(downloadInfo.getFailedResumeCount());
                } else {
                    if (model.getFailedResumeCount() == -1) {
                        return;
                    }
                    model.setFailedResumeCount(-1);
                }
                // The model is saved before the event JSON is built. A failure while filling the
                // JSON therefore still leaves the new count stored.
                AdEventDispatcher.getInstance().save(model);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(decode(0, 11, 543), downloadInfo.getId());
                jsonObject.put(decode(11, 15, 2320), downloadInfo.getName());
                jsonObject.put(decode(15, 18, 6035), downloadInfo.getUrl());
                jsonObject.put(decode(18, 31, 8056), downloadInfo.getDownloadTime());
                jsonObject.put(decode(31, 46, 1324), status);
                jsonObject.put(decode(46, 55, 7640), downloadInfo.getCurBytes());
                jsonObject.put(decode(55, 66, 5329), downloadInfo.getTotalBytes());
                // Booleans are encoded as 1/0 here. The retry kind below uses 1 for automatic and
                // 2 for manual.
                jsonObject.put(decode(66, 75, 9205), downloadInfo.isOnlyWifi() ? 1 : 0);
                jsonObject.put(decode(75, 86, 5277), downloadInfo.getChunkCount());
                jsonObject.put(decode(86, 100, 6538), isAutoRetry ? 1 : 2);
                jsonObject.put(decode(100, 119, 9310), downloadInfo.getFailedResumeCount());
                // The event is sent with two decoded tag strings and the ad model that was found.
                AdEventReporter.getInstance().sendEvent(decode(119, 129, 3701), decode(129, 149, 7528), jsonObject, model);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }


    @Override
    public void onStop() {
        // The check is deferred by 5000 ms on the download thread manager, not run inside
        // `onStop`.
        DownloadThreadManager.getInstance().scheduleDelayed(new Runnable() {
            // Entries and keys here are negative shorts. XOR of the two sign-extended values, cast
            // to char, keeps only the low 16 bits.
            private static short[] ENCODED_STRINGS = {-17515, -17516, -17521, -17518, -17507, -17518, -17512, -17510,
                    -17521, -17518, -17516, -17515, -17500, -17516, -17525, -17521, -17500, -17463, -23508, -23493,
                    -23507, -23510, -23489, -23508, -23510, -23551, -23504, -23503, -23510, -23497, -23496, -23513,
                    -23551, -23503, -23506, -23493, -23504, -23551, -23489, -23506, -23506, -23551, -23491, -23503,
                    -23509, -23504, -23510, -26299, -26300, -26273, -26302, -26252, -26300, -26277, -26290, -26299,
                    -26252, -26279, -26290, -26280, -26273, -26294, -26279, -26273, -26252, -26273, -26302, -26298,
                    -26290, -26280, -23471, -23482, -23472, -23465, -23486, -23471, -23465, -23428, -23475, -23476,
                    -23465, -23478, -23483, -23462, -23428, -23476, -23469, -23482, -23475, -23428, -23486, -23469,
                    -23469, -23428, -23488, -23476, -23466, -23475, -23465, -20879, -20890, -20880, -20873, -20894,
                    -20879, -20873, -20900, -20883, -20884, -20873, -20886, -20891, -20870, -20900, -20896, -20884,
                    -20883, -20873, -20886, -20883, -20874, -20890, -20900, -20896, -20884, -20874, -20883, -20873,
                    -16633, -16634, -16611, -16640, -16586, -16630, -16634, -16633, -16611, -16640, -16633, -16612,
                    -16628, -16586, -16613, -16628, -16614, -16611, -16632, -16613, -16611, -16586, -16611, -16640,
                    -16636, -16628, -16614, -16430, -16443, -16429, -16428, -16447, -16430, -16428, -16385, -16434,
                    -16433, -16428, -16439, -16442, -16423, -16385, -16445, -16433, -16434, -16428, -16439, -16434,
                    -16427, -16443, -16385, -16445, -16433, -16427, -16434, -16428, -26086, -26099, -26085, -26084,
                    -26103, -26086, -26084, -26057, -26106, -26105, -26084, -26111, -26098, -26095, -26057, -26111,
                    -26106, -26085, -26084, -26103, -26108, -26108, -26057, -26101, -26105, -26083, -26106, -26084,
                    -16652, -16651, -16658, -16653, -16699, -16653, -16652, -16663, -16658, -16645, -16650, -16650,
                    -16699, -16664, -16641, -16663, -16658, -16645, -16664, -16658, -16699, -16658, -16653, -16649,
                    -16641, -16663, -26158, -26171, -26157, -26156, -26175, -26158, -26156, -26113, -26162, -26161,
                    -26156, -26167, -26170, -26151, -26113, -26167, -26162, -26157, -26156, -26175, -26164, -26164,
                    -26113, -26173, -26161, -26155, -26162, -26156};

            @Override
            public void run() {
                AdDownloadCache.getInstance().loadFromStore();

                // Iterates over the values of the ad model map after reloading. Models without a
                // usable download id or with settings switched off are skipped.
                for (DownloadAdInfo model : AdDownloadCache.getInstance().getAdModelMap().values()) {

                    // The model's position serves as the download id, and 0 marks a model with no
                    // download.
                    int downloadId = model.getPosition();
                    if (downloadId == 0) continue;
                    DownloadSettings settings = DownloadSettings.getById(downloadId);
                    // The settings flag must be exactly 1. Any other value skips this model.
                    if (settings.getIntValue(decode(0, 18, -17413)) != 1) continue;

                    DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadId);
                    if (downloadInfo == null) {
                        continue;
                    }
                    // Only the first matching branch runs. Installed and not outdated leads to the
                    // wifi notice, status -2 to the resume notice, and status -3 with a valid file
                    // and no install to the install notice. Each branch checks a counter held in
                    // the download's stored values against a settings limit that defaults to 1.
                    // For example, counter 0 with limit 1 schedules the notice and stores "1". On
                    // the next stop, 1 < 1 fails and nothing is scheduled.
                    if (AppUtils.isAdInstalled(model) && !AppUtils.isInstalledOutdated(model.getPackageName())) {
                        int msg = downloadInfo.getSpIntVal(decode(18, 47, -23458));
                        if (msg < settings.getInt(decode(47, 70, -26325), 1)) {
                            DownloadActionHandler.getInstance().scheduleWifiNoticeDefault(model);
                            // The counter is stored as a string and read back as an int, and it is
                            // raised only when a notice was scheduled.
                            downloadInfo.setSpValue(decode(70, 99, -23517), String.valueOf(msg + 1));
                        }
                    } else if (downloadInfo.getStatus() == -2) {
                        int msg = downloadInfo.getSpIntVal(decode(99, 128, -20989));
                        if (msg < settings.getInt(decode(128, 155, -16535), 1)) {
                            DownloadActionHandler.getInstance().scheduleResumeNoticeDefault(model);
                            downloadInfo.setSpValue(decode(155, 184, -16480), String.valueOf(msg + 1));
                        }
                    } else if (downloadInfo.getStatus() == -3) {
                        // The downloaded file must pass the downloader's check. Otherwise no
                        // install notice is considered.
                        if (DownloadUtils.checkDownloadedFile(downloadInfo)) {
                            // Installed apps are skipped here. This branch can be reached by an
                            // installed but outdated app, which gets no notice.
                            if (!AppUtils.isAdInstalled(model)) {
                                int msg = downloadInfo.getSpIntVal(decode(184, 212, -26008));
                                if (msg < settings.getInt(decode(212, 238, -16742), 1)) {
                                    DownloadActionHandler.getInstance().scheduleInstallNoticeDefault(model);
                                    downloadInfo.setSpValue(decode(238, 266, -26208), String.valueOf(msg + 1));
                                }
                            }
                        }
                    }
                }
            }

            // 解码字符串表中 [start, end) 的一段
            private static String decode(int start, int end, int key) {
                // Same XOR slice decode as the outer class, applied to this runnable's table.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
                }
                return new String(chars);
            }
        }, 5000);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDownloadRetry(DownloadInfo downloadInfo, boolean isAutoRetry) {
        // A null record produces no report. Otherwise the status at callback time is what gets
        // reported.
        if (downloadInfo == null) return;
        int status = downloadInfo.getStatus();
        reportDownloadRetry(downloadInfo, status, isAutoRetry);
    }

    @Override
    public void onDownloadInfosLoaded(List<DownloadInfo> downloadInfos) {

    }

    // 解码字符串表中 [start, end) 的一段
    private static String decode(int start, int end, int key) {
        // Decodes the slice [start, end) of the outer table with the given key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
