/*
 * Logs the outcome of a login callback under AppActivity.TAG, and does nothing else with the
 * result. Its fixed texts are kept as shorts in encoded and rebuilt on every call by decode, which
 * XORs a slice with a per-slice key. Indexes 0 to 23 serve the failure text and 23 to 39 serve the
 * success text.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;
import android.util.Log;

// 登录结果监听器
final class LoginResultListener
                implements com.ec.union.ecu.spg.intface.IECELoginResultListener {

    /**
     * The table holds 39 values, one per decoded character. A slice reads correctly only with the
     * key its caller passes, so a changed value must be re-encoded with that same key.
     */
    private static short[] encoded = { 15683, 15680, 15688, 15686, 15681, 15631, 15680, 15681, 15721, 15694, 15686,
                    15683, 15706, 15709, 15690, 15631, 15690, 15709, 15709, 15714, 15708, 15688, 15634, 24667, 24664,
                    24656, 24670, 24665, 24599, 24664, 24665, 24676, 24642, 24660, 24660, 24658, 24644, 24644, 24599 };

    // 用异或密钥解码 encoded 中 [start, end) 段的字符
    private static String decode(int start, int end, int key) {
        // Worked size: decode(23, 39, 24631) allocates 39 − 23 = 16 chars. An end past 39 throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            // The short is widened and XORed with the int key, and the char cast keeps only the
            // low 16 bits.
            chars[k] = (char) (encoded[start + k] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void onSuccess(com.ec.union.ecu.spg.model.UserInfo userInfo) {
        // Logs a fixed message decoded from indexes 23 to 39 before any check, so it is written
        // even when userInfo is null.
        Log.i(AppActivity.TAG, decode(23, 39, 24631));
        if (userInfo != null) {
            // A null userInfo is skipped silently, with no failure path taken.
            Log.i(AppActivity.TAG, userInfo.toString());
            String userId = userInfo.getUserId();
            // The getter results here are discarded, so these checks have no effect beyond calling
            // the getters.
            if (!TextUtils.isEmpty(userId)) {
                // Only the getter is called here. No value is stored or passed on.
                userInfo.getUserId();
            }

            if (!TextUtils.isEmpty(userInfo.getUserId())) {
                userInfo.getUserName();
            }

        }
    }

    @Override
    public void onFailure(String reason) {
        StringBuilder buff = new StringBuilder();
        // The fixed prefix comes from indexes 0 to 23. The reason is appended as is, so a null
        // reason logs as "null".
        buff.append(decode(0, 23, 15663));
        buff.append(reason);
        Log.i(AppActivity.TAG, buff.toString());
    }

}
