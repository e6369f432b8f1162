/*
 * Decides whether a download running without Wi-Fi should first offer the user a pause until
 * Wi-Fi, and carries out the user's choice. handleWifiPause reports whether the ad requests such a
 * pause. When the status qualifies, Wi-Fi is off and the download is not already reserved, it
 * stores a one-shot ActionListener in static state and opens a dialog through TTDelegateActivity;
 * getWifiPauseCallback exposes that listener. Either answer clears the listener, changes the
 * reserve flag on the current DownloadInfo and resumes the strategy chain through proceed.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.callback.ActionListener;
import com.ss.android.downloadlib.addownload.strategy.StrategyCallback;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONObject;

public class WifiPauseManager {
    /**
     * Holds at most one pending listener; a new dialog overwrites any earlier listener that has
     * not yet been answered.
     */
    private static ActionListener wifiPauseCallback = null;

    // Decodes an XOR-masked string from stringData.
    private static short[]stringData={297,303,292,271,312,299,312,303,302,312,266,308,315,308,381,307,316,297,308,299,312,272,306,313,312,305,381,307,296,305,305,4147,4149,4158,4117,4130,4145,4130,4149,4148,4130,4112,4142,4129,4142,4199,4142,4137,4129,4136,4199,4137,4146,4139,4139,4807,4803,4829,4800,4823,4828,4843,4807,4800,4821,4800,4801,4807,3259,3242,3262,3256,3246,3220,3257,3246,3256,3246,3257,3261,3246,3220,3260,3234,3245,3234,3220,3256,3260,3234,3263,3240,3235,3220,3256,3263,3242,3263,3262,3256};private static String decryptString(int start,int end,int key){char[]string=new char[end-start];for(int i=0;i<(end-start);i++){string[i]=(char)(stringData[start+i]^key);}return new String(string);}

    /**
     * Returns true only when the dialog was shown, in which case strategyCallback.proceed is
     * called later by the listener. Returns false for a null adModel or downloadInfo, after
     * logging an error, and whenever no dialog is needed.
     */
    public static boolean handleWifiPause(DownloadAdInfo adModel, DownloadInfo downloadInfo, int innerStatus, StrategyCallback strategyCallback) {
        boolean isPausable = false;

        if (adModel == null) {
            AdErrorLogger.getInstance().reportError(decryptString(0,31,349));
            return isPausable;
        } else if (downloadInfo == null) {
            AdErrorLogger.getInstance().reportError(decryptString(31,55,4167));
            return isPausable;
        }

        // Only the id is kept, so when the user answers, the listener fetches the current
        // DownloadInfo from Downloader instead of acting on this captured object.
        final int downloadId = downloadInfo.getId();

        boolean pauseReserveOnWifi = AdInfoUtils.shouldPauseOnWifi(adModel);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(decryptString(55,68,4788), pauseReserveOnWifi ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This label event is sent whenever both inputs are non-null, whether or not a dialog
        // follows, with the ad's flag recorded as 1 or 0.
        AdEventReporter.getInstance().sendLabelEvent(decryptString(68,100,3275), jsonObject, adModel);

        if (pauseReserveOnWifi && isPausableStatus(innerStatus)) {

            // The dialog is skipped when Wi-Fi is already connected or the download is already
            // reserved for Wi-Fi; isPausable then stays false.
            if (!DownloadUtils.isWifiConnected(AdDownloadGlobals.getContext()) && !downloadInfo.isPauseReserveOnWifi()) {
                setWifiPauseCallback(new ActionListener() {
                    // Decodes an XOR-masked string from callbackStringData.
                    private final short[] callbackStringData = {3765, 3748, 3760, 3766, 3744, 3738, 3767, 3744, 3766, 3744, 3767, 3763,
                            3744, 3738, 3762, 3756, 3747, 3756, 3738, 3750, 3754, 3755, 3747, 3756, 3767, 3752, 4739,
                            4754, 4742, 4736, 4758, 4780, 4737, 4758, 4736, 4758, 4737, 4741, 4758, 4780, 4740, 4762,
                            4757, 4762, 4780, 4752, 4754, 4765, 4752, 4758, 4767};

                    @Override
                    public void onCancel() {

                        // Clears the static slot before doing any work, so it no longer points to
                        // this listener once it has been answered.
                        setWifiPauseCallback(null);

                        // The download may have been removed in the meantime; a null lookup only
                        // skips the flag change, and the event and proceed still run.
                        DownloadInfo info = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadId);
                        if (info != null) {
                            info.stopPauseReserveOnWifi();
                        }

                        AdEventReporter.getInstance().sendEventWithLabel(decryptCallbackString(26,51,4851), adModel);
                        strategyCallback.proceed(adModel);
                    }
                    @Override
                    public void onConfirm() {

                        setWifiPauseCallback(null);

                        DownloadInfo info = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(downloadId);
                        if (info != null) {
                            // On confirm, the confirm event is sent only when the download was
                            // found, unlike onCancel, which sends its event in every case; proceed
                            // runs either way.
                            info.startPauseReserveOnWifi();
                            RetryScheduler.getInstance().onTaskStarted(info);

                            AdEventReporter.getInstance().sendEventWithLabel(decryptCallbackString(0,26,3781), adModel);
                        }

                        strategyCallback.proceed(adModel);
                    }

                    private String decryptCallbackString(int start, int end, int key) {
                        char[] string = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            string[i] = (char) (callbackStringData[start + i] ^ key);
                        }
                        return new String(string);
                    }
                });
                TTDelegateActivity.showWifiPauseDialog(adModel);

                isPausable = true;
            }

        }

        return isPausable;
    }

    // Statuses for which a pause until wifi may be offered.
    public static boolean isPausableStatus(int status) {
        boolean isPausable = false;

        // The cases fall through to a single assignment: 1 to 5, 7 and 8 give true, while 6, 0,
        // negatives and anything above 8 give false. Example: 7 gives true and 6 gives false.
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                isPausable = true;
        }

        return isPausable;
    }


    /**
     * Accepts null, which is how both listener methods clear the slot.
     */
    public static void setWifiPauseCallback(ActionListener wifiPauseCallback) {
        WifiPauseManager.wifiPauseCallback = wifiPauseCallback;
    }

    public static ActionListener getWifiPauseCallback() {
        return wifiPauseCallback;
    }
}
