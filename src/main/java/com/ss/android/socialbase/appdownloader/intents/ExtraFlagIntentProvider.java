/*
 * Builds an intent with a fully masked action, carrying the file path and two boolean extras that
 * are both set to true. IntentFactory.create gives it the download's target file path. canStart
 * gives it the default download directory, and only on the primary vendor ROM. The flags open it
 * in a new, cleared task kept out of history.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * 构造带文件路径及两个布尔附加信息的意图
 */
public class ExtraFlagIntentProvider extends AbstractIntentProvider {

    /**
     * Masked action, path key and two boolean keys, read as four slices with different keys.
     */
    private static short[] ENCODED = {2776, 2772, 2774, 2709, 2778, 2773, 2783, 2761, 2772, 2770, 2783, 2709, 2781, 2770,
            2775, 2782, 2774, 2778, 2773, 2778, 2780, 2782, 2761, 2709, 2813, 2802, 2807, 2814, 2788, 2804, 2795, 2814,
            2805, 8059, 8020, 8017, 8024, 8045, 8028, 8009, 8021, 8041, 8018, 8063, 8024, 8050, 8013, 8024, 8019, 8060,
            8027, 8009, 8024, 8015, 8046, 8030, 8028, 8019, 6019, 6031, 6029, 6094, 6025, 6033, 6031, 6031, 6094, 6035,
            6021, 6019, 6037, 6034, 6021, 557, 530, 519, 524, 562, 515, 528, 519, 524, 534, 547, 524, 518, 558, 525,
            513, 515, 534, 523, 525, 524, 550, 519, 529, 534, 548, 523, 526, 519};

    public ExtraFlagIntentProvider(Context context, DownloadSettings downloadInfo, String filePath) {
        super(context, downloadInfo, filePath);
    }

    @Override
    public Intent buildIntent() {
        // The decoded string is the complete action; no prefix is added.
        Intent intent = new Intent(decode(0, 33, 2747));
        intent.putExtra(decode(33, 58, 7997), filePath);
        // Both booleans are fixed at true, so this provider differs from
        // ExtraFlagAltIntentProvider only by the second flag and its own keys.
        intent.putExtra(decode(58, 73, 6112), true);
        intent.putExtra(decode(73, 102, 610), true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    // 按异或密钥还原加密的字符片段
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
