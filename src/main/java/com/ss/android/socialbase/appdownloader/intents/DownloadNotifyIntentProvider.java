/*
 * Builds an intent whose action is the shared DownloadConstants prefix followed by an unmasked
 * suffix, carrying the file path and one integer extra set to 1. IntentFactory chooses this
 * provider for one config code, and in canStart only on the secondary vendor ROM. The three flags
 * open the target in a fresh, cleared task that stays out of history.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * 构造带文件路径附加信息的意图
 *
 */
public class DownloadNotifyIntentProvider extends AbstractIntentProvider {

    /**
     * Masked action suffix and the two extra keys, each unmasked by its own slice and key.
     */
    private static short[] ENCODED = {5236, 5180, 5171, 5174, 5183, 5175, 5179, 5172, 5179, 5181, 5183, 5160, 5236, 5171,
            5172, 5166, 5183, 5172, 5166, 5236, 5179, 5177, 5166, 5171, 5173, 5172, 5236, 5144, 5128, 5141, 5133, 5129,
            5151, 5128, 5125, 5148, 5139, 5142, 5151, 2353, 2311, 2304, 2304, 2327, 2332, 2310, 2358, 2331, 2304, 4694,
            4704, 4711, 4711, 4720, 4731, 4705, 4696, 4730, 4721, 4720};

    public DownloadNotifyIntentProvider(
            Context context,
            DownloadSettings downloadInfo,
            String apkFilePath
    ) {
        super(context, downloadInfo, apkFilePath);
    }

    @Override
    public Intent buildIntent() {
        // The prefix is shared with DownloadNotifyExtendedIntentProvider, so the two differ only
        // in suffix and extras.
        Intent intent = new Intent(DownloadConstants.ACTION_PREFIX + decode(0, 39, 5210));
        intent.putExtra(decode(39, 49, 2418), filePath);
        // A fixed integer 1, not a value taken from the download settings.
        intent.putExtra(decode(49, 60, 4629), 1);
        // CLEAR_TASK needs NEW_TASK to act; NO_HISTORY drops the activity once the user leaves it.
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
