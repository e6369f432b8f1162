package com.ec.union.ecu.spg.intface;

import com.ec.union.ecu.spg.model.EPProductInfo;

import java.util.List;

public interface IECProductListResultListener {
    /**
     * productList holds the products the channel offers.
     */
    void onSuccess(List<EPProductInfo> productList);

    void onFailure(String message);
}
