/*
 * Logs each success or failure callback of the missing-reward listener under AppActivity.TAG,
 * prefixing the result or the reason with fixed text. That text is XOR-decoded from the local
 * encoded table, and nothing is returned or forwarded.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ecu.spg.intface.IMissingRewardResultListener;
import com.ec.union.ecu.spg.model.PaymentResultInfo;

/**
 * No state is kept between calls. Each callback builds and logs a fresh string.
 */
final class MissingOrdersListener implements IMissingRewardResultListener {

  @Override
  public void onSuccess(PaymentResultInfo resultInfo) {
    StringBuilder res = new StringBuilder();
    // The prefix comes from indexes 36 to 65, with key 0x4a36. A null resultInfo throws on
    // toString.
    res.append(decode(36, 65, 0x4a36));
    res.append(resultInfo.toString());
    Log.i(AppActivity.TAG, res.toString());
  }

  @Override
  public void onFailure(String s) {
    // A fresh builder per call means concurrent callbacks never share a buffer.
    StringBuilder res = new StringBuilder();
    // The prefix comes from indexes 0 to 36. A null reason is appended as "null".
    res.append(decode(0, 36, 15547));
    res.append(s);
    Log.i(AppActivity.TAG, res.toString());
  }

  /**
   * The failure text takes indexes 0 to 36 and the success text takes 36 to 65. Each segment uses
   * its own key.
   */
  private static short[] encoded = { 15576, 15571, 15582, 15576, 15568, 15606, 15570, 15560, 15560, 15570, 15573,
                  15580, 15604, 15561, 15583, 15582, 15561, 15560, 15515, 15572, 15573, 15613, 15578, 15570, 15575,
                  15566, 15561, 15582, 15515, 15582, 15561, 15561, 15606, 15560, 15580, 15494, 19029, 19038, 19027,
                  19029, 19037, 19067, 19039, 19013, 19013, 19039, 19032, 19025, 19065, 19012, 19026, 19027, 19012,
                  19013, 18966, 19033, 19032, 19045, 19011, 19029, 19029, 19027, 19013, 19013, 18966 };

  // 用异或密钥解码 encoded 中 [start, end) 段的字符
  private static String decode(int start, int end, int key) {
        // Slices must stay within the 65 table values. For example, decode(36, 65, 0x4a36)
        // allocates 29 chars.
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
                // The int key is XORed with each short, and the cast back to char keeps only its
                // low 16 bits.
                chars[k] = (char) (encoded[start + k] ^ key);
        }
        return new String(chars);
    }
}
