/*
 * Intercepts a started ad download whose total size is within a configured limit, showing a
 * one-time confirmation dialog about the bytes still to fetch. handle checks the model, the
 * settings and the download record, then stores an ActionListener in a static field, opens the
 * dialog and flags the model. Returning true stops the dispatch chain, and the download goes on
 * only if the positive button calls the StrategyCallback. Settings keys and texts are held as
 * XOR-encoded short arrays and rebuilt through decode.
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDataSizeHandler implements DownloadStrategy {

    /**
     * Listener of the dialog last shown, exposed by getListener; each button handler sets it back
     * to null before reporting.
     */
    private static ActionListener sListener;

    private static short[] sEncoded = {1426, 1411, 1431, 1425, 1415, 1469, 1421, 1426, 1430, 1419, 1423, 1419, 1425,
            1415, 1469, 1411, 1426, 1417, 1469, 1425, 1419, 1432, 1415, 1557, 1547, 1557, 1557, 6512, 2351, 9625, 2687,
            2670, 2682, 2684, 2666, 2640, 2656, 2687, 2683, 2662, 2658, 2662, 2684, 2666, 2640, 2670, 2687, 2660, 2640,
            2684, 2662, 2677, 2666, 2640, 2684, 2680, 2662, 2683, 2668, 2663, -22048, 27662, -21128, 27902, 28836,
            27840, -19195, 8736, 8822, -8951, 29046, 32259, 27662, -21128, 31113, 16405, -8951, 17450, 30243, 23778,
            23784, 27662, -21128, -8934, 32691, 32697, 29421, 17459};

    /**
     * Returns true when it showed the dialog and took over the flow, or false so the next strategy
     * runs.
     */
    @Override
    public boolean handle(final DownloadAdInfo model, final int source, final StrategyCallback callback) {
        boolean intercepted = false;
        // The shown flag makes this a once-per-model prompt, so a second dispatch for the same
        // model falls through.
        if (model == null || model.isSizeDialogShown() || !isDialogEnabled(model)) {
            return intercepted;
        }

        DownloadInfo info = DownloadExecutorFactory.getInstance((Context) null).getDownloadInfo(model.getDownloadUrl());
        if (info == null) {
            return intercepted;
        }

        //判断已下载大小
        long downloadedBytes = DownloadProgressAdjuster.adjustCurrentBytes(info.getId(), info.getCurBytes(), info.getTotalBytes());
        long totalBytes = info.getTotalBytes();
        // Only partly downloaded files are prompted; no progress, an unknown size or a total above
        // the limit all fall through. With the default limit of 104,857,600 bytes, a file of
        // exactly that size qualifies and one byte more does not.
        if (downloadedBytes <= 0 || totalBytes <= 0 || totalBytes > getSizeLimitBytes(model.getPosition())) {
            return intercepted;
        }
        // A new dialog replaces any earlier listener, so only the latest one can be reached
        // through getListener.
        sListener = new ActionListener() {
            private final short[] encoded = {7335, 7350, 7330, 7332, 7346, 7304, 7352, 7335, 7331, 7358, 7354,
                    7358, 7332, 7346, 7304, 7331, 7342, 7335, 7346, 9335, 9318, 9341, 9289, 9317, 9343,
                    9324, 9331, 7904, 7921, 7909, 7907, 7925, 7887, 7935, 7904, 7908, 7929, 7933, 7929,
                    7907, 7925, 7887, 7921, 7923, 7908, 7929, 7935, 7934, 6016, 6028, 6029, 6021, 6026,
                    6033, 6030, 6220, 6237, 6217, 6223, 6233, 6243, 6227, 6220, 6216, 6229, 6225, 6229,
                    6223, 6233, 7096, 7081, 7101, 7099, 7085, 7063, 7079, 7096, 7100, 7073, 7077, 7073,
                    7099, 7085, 7063, 7100, 7089, 7096, 7085, 9249, 9264, 9259, 9247, 9267, 9257, 9274,
                    9253, 477, 460, 472, 478, 456, 498, 450, 477, 473, 452, 448, 452, 478, 456, 498, 460,
                    462, 473, 452, 450, 451, 9414, 9412, 9419, 9414, 9408, 9417, 378, 363, 383, 377, 367,
                    341, 357, 378, 382, 355, 359, 355, 377, 367};

            @Override
            public void onNegativeClick() {
                // Negative choice: reports a label event with two extra fields and never calls the
                // callback, so the download stays stopped.
                sListener = null;

                JSONObject extJson = new JSONObject();
                try {
                    extJson.putOpt(decode(0, 19, 7383), decode(19, 27, 9238));
                    extJson.putOpt(decode(27, 48, 7824), decode(48, 55, 6115));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventReporter.getInstance().sendLabelEvent(decode(55, 69, 6204), extJson, model);
            }

            @Override
            public void onPositiveClick() {
                sListener = null;

                JSONObject extJson = new JSONObject();
                try {
                    extJson.putOpt(decode(69, 88, 7112), decode(88, 96, 9280));
                    extJson.putOpt(decode(96, 117, 429), decode(117, 123, 9381));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventReporter.getInstance().sendLabelEvent(decode(123, 137, 266), extJson, model);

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

        // The remaining size, total minus the adjusted downloaded bytes, fills the format string.
        // The decode here is the static one over sEncoded.
        TTDelegateActivity.startAlternateDialog(model,
                String.format(decode(60, 84, 8709), formatBytes(totalBytes - downloadedBytes)),
                decode(84, 86, 340), decode(86, 88, 5231));
        // Flagging the model after the dialog is launched is what keeps the early check from
        // prompting again.
        model.setSizeDialogShown(true);
        intercepted = true;

        return intercepted;
    }

    /**
     * Sizes of a GiB or more, and of a MiB or more, are truncated by integer division; for
     * example, 3,500,000 bytes gives 3 plus a suffix. Below one MiB, a fraction of a MiB goes to
     * the DecimalFormat; for example, 524,288 bytes passes 0.5.
     */
    private static String formatBytes(long size) {
        DecimalFormat df = new DecimalFormat(decode(23, 27, 1573));
        if (size >= 1024 * 1024 * 1024) {
            return size / (1024 * 1024 * 1024) + decode(27, 28, 6455);
        } else if (size >= 1024 * 1024) {
            return size / (1024 * 1024) + decode(28, 29, 2402);
        } else {
            return df.format(size / (1024f * 1024f)) + decode(29, 30, 9684);
        }
    }

    /**
     * Needs both a settings flag equal to 1 and the model's own permission. The flag defaults to
     * 0, so the dialog is off unless it is configured.
     */
    private boolean isDialogEnabled(AdDataSource model) {
        return AdInfoUtils.getSettings(model).getInt(decode(30, 60, 2575), 0) == 1
                && model.isDialogAllowed();
    }

    private int getSizeLimitBytes(int id) {
        // The setting is in megabytes, default 100, and is turned into bytes in int arithmetic:
        // 100 * 1024 * 1024 = 104,857,600.
        return DownloadSettings.getById(id).getInt(decode(0, 23, 1506), 100) * 1024 * 1024;
    }

    public static ActionListener getListener() {
        return sListener;
    }

    // 对 [start, end) 区间按 key 异或还原字符
    private static String decode(int start, int end, int key) {
        // XORs each short in [start, end) with key to rebuild one char. When start equals end the
        // result is an empty string, and a range past the array throws.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (sEncoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
