package com.ec.union.ecu.spg.intface;

import com.ec.union.ecu.spg.model.EPSubscriptionInfo;

import java.util.List;

public interface IECQuerySubsResultListener {
    /**
     * ITargetDelegate uses this for both its status and its record queries.
     */
    void onSuccess(List<EPSubscriptionInfo> subscriptionList);

    void onFailure(String message);
}
