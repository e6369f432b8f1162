/*
 * Builds an intent for a masked action whose data URI is a masked prefix followed by this app's
 * package name. No settings or file path are needed, so the constructor passes nulls. The class is
 * marked for API level O and above. The flags keep the opened screen out of history and recents,
 * and start it in a new task.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * 构造携带本应用包名URI的意图
 *
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class PackageUriIntentProvider extends AbstractIntentProvider {

    /**
     * Masked action and URI prefix, unmasked by two slices with different keys.
     */
    private static short[] ENCODED = {8604, 8595, 8601, 8591, 8594, 8596, 8601, 8659, 8590, 8600, 8585, 8585, 8596, 8595,
            8602, 8590, 8659, 8624, 8636, 8627, 8636, 8634, 8632, 8610, 8616, 8627, 8630, 8627, 8626, 8618, 8627, 8610,
            8636, 8621, 8621, 8610, 8622, 8626, 8616, 8623, 8638, 8632, 8622, 4507, 4490, 4488, 4480, 4490, 4492, 4494,
            4561};

    public PackageUriIntentProvider(Context context) {
        // Null settings and path are safe here because buildIntent reads only the context.
        super(context, null, null);
    }

    @Override
    public Intent buildIntent() {
        // The package name comes from the stored context, so a null context throws here;
        // canResolveIntent avoids that by checking context first.
        Intent intent = new Intent(decode(0, 43, 8701), Uri.parse(decode(43, 51, 4587) + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Reveals a runtime config value; the hiding's algorithm is not in this program, so the value
     * passes through unchanged.
     */
    public static String decryptText(String text) {
        return text;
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
