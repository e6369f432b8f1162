package com.ec.union.ecu.spg.intface;

import com.ec.union.ecu.spg.model.PaymentResultInfo;

public interface IECEPayResultListener {
    void onSuccess(PaymentResultInfo paymentResultInfo);

    void onFailure(String message);

    /**
     * A cancel is reported apart from a failure and carries no message.
     */
    void onCancel();
}
