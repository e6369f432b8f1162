/*
 * Uploads a user-behavior event by passing its JSON to PayApi.submitOrder and relaying that call's
 * success or failure to an optional listener.
 */
package com.ec.union.ecu.spg.tool;

import android.content.Context;

import com.ec.ke.shen.PayApi;
import com.ec.ke.shen.PayCallback;
import com.ec.union.ecu.spg.intface.IECUserDataEventResultListener;

import org.json.JSONObject;

//用户行为数据上传工具类
public class UserDataEventTool {

    /**
     * Forwards to PayApi.submitOrder and passes its result to the listener, which may be
     * null.
     */
    public static void userDataEvent(Context mContext, JSONObject jsonObject, IECUserDataEventResultListener listener) {
        // Listener methods run on whatever thread PayApi invokes PayCallback on; no thread switch
        // happens here.
        PayApi.submitOrder(mContext, jsonObject, new PayCallback() {
            @Override
            public void onSuccess() {
                if (null != listener) listener.onSuccess();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (null != listener) listener.onFailure(errorMsg);
            }
        });
    }
}
