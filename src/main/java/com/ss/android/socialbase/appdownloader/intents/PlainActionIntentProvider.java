/*
 * Builds an intent that carries only a masked action, with no data or extras. It is used when the
 * target needs no file path or settings. The flags start a new task and keep the screen out of
 * history and recents.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;

/**
 * 构造仅带动作的意图
 *
 */
public class PlainActionIntentProvider extends AbstractIntentProvider {

    /**
     * One masked action string, unmasked in one call with a single key.
     */
    private static short[] ENCODED = {5181, 5170, 5176, 5166, 5171, 5173, 5176, 5234, 5167, 5177, 5160, 5160, 5173, 5170,
            5179, 5167, 5234, 5135, 5145, 5151, 5129, 5134, 5141, 5128, 5125, 5123, 5135, 5145, 5128, 5128, 5141, 5138,
            5147, 5135};

    public PlainActionIntentProvider(Context context) {
        // Null settings and path are never read by buildIntent.
        super(context, null, null);
    }

    @Override
    public Intent buildIntent() {
        // The action is the only content; the flags are the same set as
        // PackageUriIntentProvider's.
        Intent intent = new Intent(decode(0, 34, 5212));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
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
