package com.ec.union.ecu.spg.intface;

import com.ec.union.ecu.spg.model.UserInfo;

public interface IECELoginResultListener {
    void onSuccess(UserInfo userInfo);

    /**
     * userInfo is given only to onSuccess; a failure carries only a message.
     */
    void onFailure(String message);
}
