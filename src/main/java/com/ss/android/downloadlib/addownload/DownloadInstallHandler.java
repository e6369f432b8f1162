/*
 * After a download, schedules a delayed message carrying an AdInfo on a main-looper
 * MessageHandler; onMessage hands it to tryOpenApp, which reports one event by download id. That
 * event depends on whether the package is installed, the file still exists or an install is
 * pending. A settings-gated branch, taken on matching ROM signatures with two permissions granted,
 * either schedules one arg1 = 2 message after a configured delay or reports a type-5 failure right
 * away. Ordinary checks are spaced apart through the shared lastSendTime.
 */
package com.ss.android.downloadlib.addownload;

import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.install.InstallGuideManager;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdInfo;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.MessageHandler;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONObject;

/**
 * 下载完成后延时检查应用安装状态并上报
 */
public class DownloadInstallHandler implements MessageHandler.Callback {
    private static final String TAG = DownloadInstallHandler.class.getSimpleName();
    /**
     * Reference time for spacing checks. delayMessage may set it ahead of the current time, and it
     * starts at 0.
     */
    private long lastSendTime;
    private MessageHandler handler;

    /**
     * Later code reads adInfo.versionCode as the key for ad-model lookup and events,
     * adInfo.appName as the package to check, adInfo.logExtra as a file path, and
     * adInfo.downloadId for the status recheck.
     */
    public void scheduleInstallCheck(@NonNull DownloadInfo downloadInfo, long modelId, long downloadId, String packageName, String appName, String downloadUrl, String logExtra) {
        AdInfo adInfo = new AdInfo(downloadInfo.getId(), modelId, downloadId, packageName, appName, downloadUrl, logExtra);
        DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());

        // This branch runs only when the setting is 0; a missing key defaults to 1 and skips it.
        if (downloadSettings.getInt(dc(277, 301, 9511), 1) == 0) {

            // Either signature check is enough, but both permission checks must pass.
            if (RomUtils.isSignatureMatchC() || RomUtils.isSignatureMatchB()) {
                if (DownloadUtils.hasPermission(AdDownloadGlobals.getContext(), dc(301, 322, 2109)) && DownloadUtils.hasPermission(AdDownloadGlobals.getContext(), dc(322, 367, 430))) {
                    // A missing or unconvertible temp-cache value counts as false.
                    boolean forcePatch = DownloadUtils.castToBoolean(downloadInfo.getTempCacheData().get(dc(367, 395, 1119)), false);
                    if (forcePatch) {
                        // arg1 = 2 makes tryOpenApp send its extra status report before the normal
                        // checks. The delay defaults to 60000 ms, and the return below skips the
                        // spaced scheduling, so only this one message is queued.
                        Message message = handler.obtainMessage(200, adInfo);
                        message.arg1 = 2;
                        int delayMillis = downloadSettings.getInt(dc(395, 424, 9646), 60 * 1000);
                        handler.sendMessageDelayed(message, delayMillis);
                        return;
                    } else {
                        // Without the flag a failure is reported at once, and execution falls
                        // through to the spaced scheduling below.
                        DownloadAdInfo downloadAdInfo = AdDownloadCache.getInstance().getAdModel(adInfo.versionCode);
                        JSONObject jsonObject = new JSONObject();
                        // If a put throws before type = 5, the exception carries -1 and whatever
                        // JSON was already added.
                        int type = -1;
                        try {
                            jsonObject.put(dc(424, 441, 7691), dc(441, 460, 8008));
                            jsonObject.put(dc(460, 480, 257), dc(480, 531, 4840));
                            type = 5;
                        } catch (Exception e) {
                        }
                        BaseException baseException = new BaseException(type, jsonObject.toString());
                        AdDownloadGlobals.getDefaultDownloadListener().onDownloadStatusChanged(null, baseException, type);
                        AdEventReporter.getInstance().sendEvent(dc(531, 541, 1112), dc(541, 550, 5808), jsonObject, downloadAdInfo);
                    }
                }
            }
        }

        if (AdInfoUtils.isFeatureEnabled()) {
            long currentTime = System.currentTimeMillis();
            // With lastSendTime still 0 on the first call, outTime equals the current epoch time.
            long outTime = currentTime - lastSendTime;
            delayMessage(adInfo, outTime);
        }
    }

    /**
     * Example with getAdTimeout T and getAdDelayTimeout 5000: if outTime is 2000, difTime is 3000,
     * the delay becomes T + 3000, and lastSendTime moves to now + 3000, so a call one second later
     * measures from that future point. When outTime is at least 5000, the delay is T and
     * lastSendTime is now.
     */
    private void delayMessage(AdInfo adInfo, long outTime) {
        long delayTime = AdInfoUtils.getAdTimeout();
        if (outTime < AdInfoUtils.getAdDelayTimeout()) {
            long difTime = AdInfoUtils.getAdDelayTimeout() - outTime;
            delayTime += difTime;
            lastSendTime = difTime + System.currentTimeMillis();
        } else {
            lastSendTime = System.currentTimeMillis();
        }
        // arg1 stays at 0 here, so tryOpenApp skips the type-2 report for these messages.
        handler.sendMessageDelayed(handler.obtainMessage(200, adInfo), delayTime);
    }

    @Override
    public void onMessage(Message msg) {
        // Only what 200 is acted on; any other message is ignored.
        switch (msg.what) {
            case 200:
                AdInfo adInfo = (AdInfo) msg.obj;
                tryOpenApp(adInfo, msg.arg1);
                break;
        }
    }

    /**
     * Runs on the main thread. It does nothing when the config callback is missing or blocked, or
     * when adInfo is null.
     */
    private void tryOpenApp(AdInfo adInfo, int type) {
        if (AdDownloadGlobals.getDownloadConfigCallback() == null) {
            return;
        }
        if (AdDownloadGlobals.getDownloadConfigCallback().isBlocked()) {
            return;
        }
        if (adInfo == null) {
            return;
        }
        // Type 2 sends a status report naming errType 4 when the package is installed and 5
        // otherwise. It then continues to the chain below, so a second event also goes out.
        if (2 == type) {
            DownloadAdInfo downloadAdInfo = AdDownloadCache.getInstance().getAdModel(adInfo.versionCode);
            JSONObject jsonObject = new JSONObject();
            int errType = -1;
            try {
                jsonObject.put(dc(0, 17, 8335), dc(17, 36, 1780));
                // If a put throws, errType remains -1 and the JSON keeps only the entries added
                // before the throw.
                if (AppUtils.isPackageInstalled(AdDownloadGlobals.getContext(), adInfo.appName)) {
                    jsonObject.put(dc(36, 56, 9297), dc(56, 83, 7455));
                    errType = 4;
                } else {
                    jsonObject.put(dc(124, 144, 1752), dc(144, 191, 8071));
                    errType = 5;
                }
            } catch (Exception e) {
            }
            BaseException baseException = new BaseException(errType, jsonObject.toString());
            AdDownloadGlobals.getDefaultDownloadListener().onDownloadStatusChanged(null, baseException, errType);
            AdEventReporter.getInstance().sendEvent(dc(83, 93, 4025), dc(93, 102, 9060), jsonObject, downloadAdInfo);
        }
        // The checks run in order and exactly one event is sent. Installed wins first, then a
        // missing file, then a pending install. Only the final fallback also asks
        // AppDownloadManager to recheck the download status.
        if (AppUtils.isPackageInstalled(AdDownloadGlobals.getContext(), adInfo.appName)) {// 安装好了
            AdEventReporter.getInstance().sendEventByDownloadId(dc(102, 124, 3945), adInfo.versionCode);
        } else if (!AppUtils.isExistingFile(adInfo.logExtra)) { // 文件不存在
            AdEventReporter.getInstance().sendEventByDownloadId(dc(191, 213, 1370), adInfo.versionCode);
        } else if (InstallGuideManager.getInstance().isPendingPackage(adInfo.appName)) { // 正在执行未知安装
            AdEventReporter.getInstance().sendEventByDownloadId(dc(213, 251, 422), adInfo.versionCode);
        } else {
            // 兜底处理
            AdEventReporter.getInstance().sendEventByDownloadId(dc(251, 277, 23), adInfo.versionCode);
            // checkStatus takes an int, so the long downloadId is narrowed with a cast.
            AppDownloadManager.checkStatus(AdDownloadGlobals.getContext(), (int) adInfo.downloadId);
        }
    }

    private static DownloadInstallHandler sInstance;

    /**
     * The handler is bound to the main looper with this object as callback, so every scheduled
     * check arrives in onMessage on the main thread.
     */
    private DownloadInstallHandler() {
        handler = new MessageHandler(Looper.getMainLooper(), this);
    }

    /**
     * The single instance is created on first use, which also creates the MessageHandler.
     */
    public static DownloadInstallHandler getInstance() {
        if (sInstance == null) {
            synchronized (DownloadInstallHandler.class) {
                if (sInstance == null) {
                    sInstance = new DownloadInstallHandler();
                }
            }
        }
        return sInstance;
    }

    private static short[] encodedChars = new short[]{8443, 8443, 8427, 8416, 8440, 8417, 8419, 8416, 8430, 8427, 8426, 8445, 8400, 8443,
            8438, 8447, 8426, 1689, 1693, 1665, 1693, 1707, 1671, 1693, 1688, 1681, 1690, 1664, 1707, 1693, 1690, 1671,
            1664, 1685, 1688, 1688, 9253, 9253, 9269, 9278, 9254, 9279, 9277, 9278, 9264, 9269, 9268, 9251, 9230, 9276,
            9268, 9250, 9250, 9264, 9270, 9268, 7538, 7542, 7530, 7542, 7488, 7532, 7542, 7539, 7546, 7537, 7531, 7488,
            7542, 7537, 7532, 7531, 7550, 7539, 7539, 7488, 7532, 7530, 7548, 7548, 7546, 7546, 7547, 4060, 4052, 4059,
            4060, 4061, 4060, 4061, 4070, 4056, 4061, 8965, 8972, 9019, 8982, 8961, 8983, 8977, 8968, 8976, 3853, 3852,
            3845, 3848, 3856, 3840, 3847, 3866, 3869, 3848, 3845, 3845, 3894, 3840, 3847, 3866, 3869, 3848, 3845, 3845,
            3852, 3853, 1708, 1708, 1724, 1719, 1711, 1718, 1716, 1719, 1721, 1724, 1725, 1706, 1671, 1717, 1725, 1707,
            1707, 1721, 1727, 1725, 8170, 8174, 8178, 8174, 8152, 8180, 8174, 8171, 8162, 8169, 8179, 8152, 8174, 8169,
            8180, 8179, 8166, 8171, 8171, 8152, 8161, 8166, 8174, 8171, 8162, 8163, 8125, 8103, 8175, 8166, 8180, 8103,
            8180, 8179, 8166, 8181, 8179, 8162, 8163, 8103, 8180, 8162, 8181, 8177, 8174, 8164, 8162, 1342, 1343, 1334,
            1339, 1315, 1331, 1332, 1321, 1326, 1339, 1334, 1334, 1285, 1340, 1331, 1334, 1343, 1285, 1334, 1333, 1321,
            1326, 450, 451, 458, 455, 479, 463, 456, 469, 466, 455, 458, 458, 505, 453, 457, 456, 448, 458, 463, 453,
            466, 505, 465, 463, 466, 462, 505, 452, 455, 453, 461, 505, 450, 463, 455, 458, 457, 449, 115, 114, 123,
            118, 110, 126, 121, 100, 99, 118, 123, 123, 72, 126, 121, 100, 99, 118, 123, 123, 72, 100, 99, 118, 101, 99,
            9541, 9542, 9540, 9548, 9592, 9546, 9550, 9554, 9550, 9592, 9556, 9550, 9547, 9538, 9545, 9555, 9592, 9550,
            9545, 9556, 9555, 9542, 9547, 9547, 2142, 2130, 2128, 2067, 2128, 2132, 2120, 2132, 2067, 2126, 2136, 2142,
            2120, 2127, 2132, 2121, 2116, 2142, 2130, 2127, 2136, 461, 449, 451, 384, 451, 455, 475, 455, 384, 459, 448,
            474, 459, 476, 478, 476, 455, 477, 459, 384, 477, 459, 476, 472, 455, 461, 459, 384, 491, 448, 474, 487,
            448, 477, 474, 463, 450, 450, 509, 459, 476, 472, 455, 461, 459, 1082, 1063, 1067, 1069, 1086, 1024, 1068,
            1078, 1075, 1082, 1073, 1067, 1024, 1078, 1073, 1068, 1067, 1086, 1075, 1075, 1024, 1068, 1066, 1084, 1084,
            1082, 1082, 1083, 9677, 9670, 9675, 9677, 9669, 9713, 9693, 9671, 9666, 9675, 9664, 9690, 9713, 9671, 9664,
            9693, 9690, 9679, 9666, 9666, 9713, 9671, 9664, 9690, 9675, 9692, 9688, 9679, 9666, 7807, 7807, 7791, 7780,
            7804, 7781, 7783, 7780, 7786, 7791, 7790, 7801, 7764, 7807, 7794, 7803, 7790, 7973, 7969, 7997, 7969, 7959,
            7995, 7969, 7972, 7981, 7974, 7996, 7959, 7969, 7974, 7995, 7996, 7977, 7972, 7972, 373, 373, 357, 366, 374,
            367, 365, 366, 352, 357, 356, 371, 350, 364, 356, 370, 370, 352, 358, 356, 4741, 4737, 4765, 4737, 4791,
            4763, 4737, 4740, 4749, 4742, 4764, 4791, 4737, 4742, 4763, 4764, 4745, 4740, 4740, 4791, 4750, 4745, 4737,
            4740, 4749, 4748, 4818, 4808, 4736, 4745, 4763, 4808, 4742, 4743, 4764, 4808, 4763, 4764, 4745, 4762, 4764,
            4749, 4748, 4808, 4763, 4749, 4762, 4766, 4737, 4747, 4749, 1085, 1077, 1082, 1085, 1084, 1085, 1084, 1031,
            1081, 1084, 5841, 5848, 5871, 5826, 5845, 5827, 5829, 5852, 5828};
    /**
     * Each entry from index from up to, but not including, to is XORed with key, so the result
     * length is to - from. For example, (0, 17, ...) yields 17 chars, and each call site passes
     * its own key.
     */
    private static String dc(int from, int to, int key){
        char[] chars = new char[to - from];
        for(int k = 0; k < to - from; k ++){
            chars[k] = (char) (encodedChars[from+k] ^ key);
        }
        return new String(chars);
    }
}
