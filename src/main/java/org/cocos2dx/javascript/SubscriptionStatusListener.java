/*
 * Receives a subscription query result. On success each record's pay code, validity, purchase time
 * and expiration are read and dropped, and on failure the message is logged at info level under
 * AppActivity.TAG.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ecu.spg.intface.IECQuerySubsResultListener;
import com.ec.union.ecu.spg.model.EPSubscriptionInfo;

import java.util.List;

final class SubscriptionStatusListener implements IECQuerySubsResultListener {

  @Override
  public void onSuccess(List<EPSubscriptionInfo> subscriptionInfo) {
    // A null list is ignored. A null element would throw on the first getter.
    if (subscriptionInfo != null) {
      for (int i = 0; i < subscriptionInfo.size(); i++) {
        EPSubscriptionInfo obj_data = subscriptionInfo.get(i);
        // All getter results are discarded, so the loop only calls them.
        obj_data.getPayCode();
        obj_data.isSubsValid();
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
