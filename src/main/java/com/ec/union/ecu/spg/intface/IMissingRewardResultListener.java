package com.ec.union.ecu.spg.intface;

import com.ec.union.ecu.spg.model.PaymentResultInfo;

public interface IMissingRewardResultListener {
    /**
     * ITargetDelegate.checkMissingOrders reports its result through this.
     */
    void onSuccess(PaymentResultInfo paymentResultInfo);

    void onFailure(String message);
}
