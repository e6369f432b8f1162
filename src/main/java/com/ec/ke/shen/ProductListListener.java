package com.ec.ke.shen;

import com.ec.union.ecu.spg.model.EPProductInfo;

import java.util.List;

/**
 * Hears the product list, or a failure message when it could not be loaded.
 */
public interface ProductListListener {
    void onSuccess(List<EPProductInfo> productList);

    void onFailure(String message);
}
