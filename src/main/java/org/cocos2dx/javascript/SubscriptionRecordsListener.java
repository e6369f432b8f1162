/*
 * Receives the result of a subscription query. On success it walks each returned record and calls
 * its pay code, purchase time and expiration getters without keeping the values. On failure it
 * logs the message at info level under AppActivity.TAG.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ecu.spg.intface.IECQuerySubsResultListener;
import com.ec.union.ecu.spg.model.EPSubscriptionInfo;

import java.util.List;

final class SubscriptionRecordsListener implements IECQuerySubsResultListener {

  @Override
  public void onSuccess(List<EPSubscriptionInfo> subscriptionInfo) {
    // A null list is ignored. Unlike the other subscription listener, validity is not read here.
    if (subscriptionInfo != null) {
      for (int i = 0; i < subscriptionInfo.size(); i++) {
        EPSubscriptionInfo obj_data = subscriptionInfo.get(i);
        // The returned values are unused, and a null element would throw.
        obj_data.getPayCode();
        obj_data.getPurchaseTime();
        obj_data.getExpirationDate();
      }
    }
  }

  @Override
  public void onFailure(String s) {
    Log.i(AppActivity.TAG, s);
  }
}
