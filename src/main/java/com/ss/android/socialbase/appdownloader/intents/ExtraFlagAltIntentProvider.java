/*
 * Builds an intent with a fully masked action, with no shared prefix, carrying the file path under
 * one key and a single boolean extra set to true. It is the one-boolean variant of
 * ExtraFlagIntentProvider and uses the same three task flags. The settings object is stored by the
 * base class but not read here.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * 构造带文件路径及一个布尔附加信息的意图
 *
 */
public class ExtraFlagAltIntentProvider extends AbstractIntentProvider {

    /**
     * Masked action, path key and boolean key; decode slices them by start, end and key.
     */
    private static short[] ENCODED = {2164, 2168, 2170, 2105, 2166, 2169, 2163, 2149, 2168, 2174, 2163, 2105, 2161, 2174,
            2171, 2162, 2170, 2166, 2169, 2166, 2160, 2162, 2149, 2105, 2136, 2119, 2130, 2137, 2120, 2129, 2136, 2139,
            2131, 2130, 2117, 9493, 9497, 9499, 9560, 9495, 9496, 9490, 9476, 9497, 9503, 9490, 9560, 9488, 9503, 9498,
            9491, 9499, 9495, 9496, 9495, 9489, 9491, 9476, 9560, 9529, 9510, 9523, 9528, 9513, 9520, 9529, 9530, 9522,
            9523, 9508, 6438, 6442, 6440, 6507, 6444, 6452, 6442, 6442, 6507, 6454, 6432, 6438, 6448, 6455, 6432};

    public ExtraFlagAltIntentProvider(Context context, DownloadSettings downloadInfo, String filePath) {
        super(context, downloadInfo, filePath);
    }

    @Override
    public Intent buildIntent() {
        // Unlike the download-notify providers, the decoded string is the whole action with
        // nothing prepended.
        Intent intent = new Intent(decode(0, 35, 2071));
        intent.putExtra(decode(35, 70, 9590), filePath);
        // Always true; the value does not depend on settings or file state.
        intent.putExtra(decode(70, 85, 6469), true);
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
