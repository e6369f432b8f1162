/*
 * Builds an intent whose action is the shared DownloadConstants prefix followed by an unmasked
 * suffix. It carries the file path, two integer extras set to 1 and one boolean extra set to true.
 * Compared with DownloadNotifyIntentProvider, it adds one integer extra and the boolean extra. The
 * flags start the target in a new task, clear any existing task, and keep it out of history.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * 构造带文件路径及更多附加信息的意图
 *
 */
public class DownloadNotifyExtendedIntentProvider extends AbstractIntentProvider {

    /**
     * Masked action suffix and extra keys; each decode call below reads its own slice with its own
     * key.
     */
    private static short[] ENCODED = {5410, 5477, 5474, 5496, 5481, 5474, 5496, 5410, 5485, 5487, 5496, 5477, 5475, 5474,
            5410, 5443, 5468, 5449, 5442, 5459, 5450, 5445, 5440, 5449, 5441, 5453, 5442, 5453, 5451, 5449, 5470, 6209,
            6263, 6256, 6256, 6247, 6252, 6262, 6214, 6251, 6256, 8435, 8444, 8423, 8422, 8417, 8394, 8421, 8442, 8422,
            8444, 8417, 8444, 8442, 8443, 7965, 7979, 7980, 7980, 7995, 7984, 7978, 7955, 7985, 7994, 7995, 2218, 2214,
            2212, 2279, 2208, 2232, 2214, 2214, 2279, 2234, 2220, 2218, 2236, 2235, 2220};

    public DownloadNotifyExtendedIntentProvider(
            Context context,
            DownloadSettings downloadInfo,
            String apkFilePath
    ) {
        super(context, downloadInfo, apkFilePath);
    }

    @Override
    public Intent buildIntent() {
        // The action is complete only after the prefix and suffix are joined, and the base-class
        // resolution check matches on this exact string.
        Intent intent = new Intent(DownloadConstants.ACTION_PREFIX + decode(0, 31, 5388));
        // The path given to the constructor goes in unchanged; the factory passes an absolute save
        // path or the default directory.
        intent.putExtra(decode(31, 41, 6146), filePath);
        intent.putExtra(decode(41, 55, 8341), 1);
        intent.putExtra(decode(55, 66, 8030), 1);
        intent.putExtra(decode(66, 81, 2249), true);
        // NEW_TASK lets the intent start from a non-activity context, and CLEAR_TASK only takes
        // effect together with NEW_TASK.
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
