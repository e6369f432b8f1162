package com.ec.union.ecu.spg.intface;

import java.util.ArrayList;

public interface IECExchangeResultListener {
    /**
     * The results come as plain strings in list.
     */
    void onSuccess(ArrayList<String> list);

    void onFailure(String message);
}
