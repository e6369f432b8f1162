/*
 * Intercepts an ad download that has passed a configured completion percentage, showing a one-time
 * confirmation dialog with the current percent. handle checks the model, the settings and the
 * download record, and computes an adjusted percent. It then stores an ActionListener in a static
 * field, opens the dialog and flags the model so it is not prompted again. Returning true halts
 * the dispatch chain, and only the positive button hands the model back to the StrategyCallback.
 */
package com.ss.android.downloadlib.addownload.strategy;

import android.content.Context;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadlib.DownloadExecutorFactory;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.DownloadProgressAdjuster;
import com.ss.android.downloadlib.addownload.dialog.ActionListener;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressThresholdHandler implements DownloadStrategy {

    /**
     * Listener of the dialog last shown, exposed by getListener and cleared to null by either
     * button.
     */
    private static ActionListener sListener;

    private static short[] sEncoded = {5542, 5559, 5539, 5541, 5555, 5513, 5561, 5542, 5538, 5567, 5563, 5567, 5541,
            5555, 5513, 5554, 5561, 5537, 5560, 5562, 5561, 5559, 5554, 5513, 5542, 5555, 5540, 5557, 5555, 5560, 5538,
            3219, 3202, 3222, 3216, 3206, 3260, 3212, 3219, 3223, 3210, 3214, 3210, 3216, 3206, 3260, 3207, 3212, 3220,
            3213, 3215, 3212, 3202, 3207, 3260, 3219, 3206, 3217, 3200, 3206, 3213, 3223, 3260, 3216, 3220, 3210, 3223,
            3200, 3211, 17989, 21948, -27446, 7058, 7108, 7058, 7058, -6981, 18628, 18353, 21948, -27446, 16443, 31143,
            -6981, 32152, 20369, 25936, 25946, 21948, -27446, -7000, 30462, 30452, 30909, 20067};

    @Override
    public boolean handle(final DownloadAdInfo model, final int source, final StrategyCallback callback) {
        boolean intercepted = false;
        // The progress-dialog flag limits this prompt to once per model.
        if (model == null || model.isProgressDialogShown() || !isDialogEnabled(model)) {
            return intercepted;
        }

        DownloadInfo info = DownloadExecutorFactory.getInstance((Context) null).getDownloadInfo(model.getDownloadUrl());
        if (info == null) {
            return intercepted;
        }

        long downloadedBytes = info.getCurBytes();
        long totalBytes = info.getTotalBytes();
        // Both byte counts must be positive, which also rules out a division by zero in the
        // percent below.
        if (downloadedBytes <= 0 || totalBytes <= 0) {
            return intercepted;
        }
        // Multiplying before dividing keeps precision in long arithmetic: 30,000,000 of 50,000,000
        // bytes gives 3,000,000,000 / 50,000,000 = 60. The result is truncated, so 99.9 percent
        // reads as 99.
        int downloadedProgress = (int) (100 * downloadedBytes / totalBytes);
        // The raw percent is then passed through DownloadProgressAdjuster for this download id,
        // and the returned value is used from here on.
        downloadedProgress = DownloadProgressAdjuster.adjustPercent(info.getId(), downloadedProgress);

        // The comparison is strict: with the default threshold of 50, 60 percent is intercepted
        // but exactly 50 is not.
        boolean needIntercept = downloadedProgress > getPercentThreshold(model.getPosition());
        if (!needIntercept) {
            return intercepted;
        }

        // A new dialog replaces any earlier listener, so only the latest one can be reached
        // through getListener.
        sListener = new ActionListener() {
            private final short[] encoded = {9106, 9091, 9111, 9105, 9095, 9149, 9101, 9106, 9110, 9099,
                    9103, 9099, 9105, 9095, 9149, 9110, 9115, 9106, 9095, 3034, 3025, 3017, 3024, 3026,
                    3025, 3039, 3034, 3041, 3022, 3035, 3020, 3037, 3035, 3024, 3018, 1609, 1624, 1612,
                    1610, 1628, 1638, 1622, 1609, 1613, 1616, 1620, 1616, 1610, 1628, 1638, 1624, 1626,
                    1613, 1616, 1622, 1623, 4285, 4273, 4272, 4280, 4279, 4268, 4275, 4249, 4232, 4252,
                    4250, 4236, 4278, 4230, 4249, 4253, 4224, 4228, 4224, 4250, 4236, 7661, 7676, 7656,
                    7662, 7672, 7618, 7666, 7661, 7657, 7668, 7664, 7668, 7662, 7672, 7618, 7657, 7652,
                    7661, 7672, 4367, 4356, 4380, 4357, 4359, 4356, 4362, 4367, 4404, 4379, 4366, 4377,
                    4360, 4366, 4357, 4383, 1411, 1426, 1414, 1408, 1430, 1452, 1436, 1411, 1415, 1434,
                    1438, 1434, 1408, 1430, 1452, 1426, 1424, 1415, 1434, 1436, 1437, 6730, 6728, 6727,
                    6730, 6732, 6725, 1159, 1174, 1154, 1156, 1170, 1192, 1176, 1159, 1155, 1182, 1178,
                    1182, 1156, 1170};

            @Override
            public void onNegativeClick() {
                // Negative choice: clears the listener, reports a label event with two extra
                // fields and does not call the callback, so the download stays stopped.
                sListener = null;
                JSONObject extJson = new JSONObject();
                try {
                    extJson.putOpt(decode(0, 19, 9186), decode(19, 35, 3006));
                    extJson.putOpt(decode(35, 56, 1593), decode(56, 63, 4318));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventReporter.getInstance().sendLabelEvent(decode(63, 77, 4329), extJson, model);
            }

            @Override
            public void onPositiveClick() {
                sListener = null;

                JSONObject extJson = new JSONObject();
                try {
                    extJson.putOpt(decode(77, 96, 7581), decode(96, 112, 4459));
                    extJson.putOpt(decode(112, 133, 1523), decode(133, 139, 6697));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventReporter.getInstance().sendLabelEvent(decode(139, 153, 1271), extJson, model);

                // Only the positive choice resumes the flow, by handing the model back to the
                // callback.
                callback.proceed(model);
            }

            // 对 [start, end) 区间按 key 异或还原字符
            private String decode(int start, int end, int key) {
                // Indices here refer to this listener's own encoded array, which is separate from
                // the static one.
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        };
        // The adjusted percent fills a format string rebuilt from the static array. Unlike the
        // size handler, this one opens the default dialog.
        TTDelegateActivity.startDefaultDialog(model,
                String.format(decode(69, 91, 7095), downloadedProgress),
                decode(91, 93, 2073), decode(93, 95, 7743));

        // Flagging the model after the dialog is launched keeps the early check from prompting
        // again.
        model.setProgressDialogShown(true);
        intercepted = true;

        return intercepted;
    }

    private boolean isDialogEnabled(AdDataSource model) {
        // Needs both a settings flag equal to 1 and the model's own permission; the flag defaults
        // to 0.
        return AdInfoUtils.getSettings(model).getInt(decode(31, 69, 3299), 0) == 1
                && model.isDialogAllowed();
    }

    private int getPercentThreshold(int id) {
        // Threshold in percent for this position, default 50.
        return DownloadSettings.getById(id).getInt(decode(0, 31, 5590), 50);
    }

    public static ActionListener getListener() {
        return sListener;
    }

    // 对 [start, end) 区间按 key 异或还原字符
    private static String decode(int start, int end, int key) {
        // XORs each short in [start, end) with key to rebuild one char; a range past the array
        // throws.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (sEncoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
