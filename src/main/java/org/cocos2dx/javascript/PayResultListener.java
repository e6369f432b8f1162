/*
 * Logs payment callbacks under AppActivity.TAG. Success logs a decoded prefix followed by the
 * result's toString, failure logs another prefix followed by the message, and a cancel is ignored.
 * The prefixes come from the 35-value encoded table through decode.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ecu.spg.intface.IECEPayResultListener;
import com.ec.union.ecu.spg.model.PaymentResultInfo;

final class PayResultListener implements IECEPayResultListener {

  @Override
  public void onSuccess(PaymentResultInfo resultInfo) {
    StringBuilder res = new StringBuilder();
    // The prefix comes from indexes 21 to 35. A null resultInfo throws on toString.
    res.append(decode(21, 35, 21687));
    res.append(resultInfo.toString());
    Log.i(AppActivity.TAG, res.toString());
  }

  @Override
  public void onFailure(String s) {
    StringBuilder res = new StringBuilder();
    // The prefix comes from indexes 0 to 21. A null message is appended as "null".
    res.append(decode(0, 21, 9723));
    res.append(s);
    Log.i(AppActivity.TAG, res.toString());
  }

  /**
   * A cancel is neither logged nor forwarded, so it leaves no trace in the log.
   */
  @Override
  public void onCancel() {}

  /**
   * Two segments with separate keys: 0 to 21 for failure and 21 to 35 for success.
   */
  private static short[] encoded = { 9611, 9626, 9602, 9691, 9620, 9621, 9661, 9626, 9618, 9623, 9614, 9609, 9630,
                  9691, 9630, 9609, 9609, 9654, 9608, 9628, 9670, 21703, 21718, 21710, 21655, 21720, 21721, 21732,
                  21698, 21716, 21716, 21714, 21700, 21700, 21655 };

  // 用异或密钥解码 encoded 中 [start, end) 段的字符
  private static String decode(int start, int end, int key) {
        // decode(21, 35, 21687) allocates 14 chars and decode(0, 21, 9723) allocates 21 chars. An
        // end past 35 throws.
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
                // Only the low 16 bits of the XOR survive the char cast.
                chars[k] = (char) (encoded[start + k] ^ key);
        }
        return new String(chars);
    }
}
