package com.ec.union.ecu.spg.tool;

import android.content.Context;

import com.ec.ke.shen.DataUploader;
import com.ec.ke.shen.UploadCallback;
import com.ec.union.ecu.spg.intface.IECUserDataEventResultListener;

import org.json.JSONObject;

//用户行为数据上传工具类
public class UserDataEventTool {

    /**
     * Forwards to DataUploader.submitOrder and passes its result to the listener, which may be
     * null.
     */
    public static void userDataEvent(Context mContext, JSONObject jsonObject, IECUserDataEventResultListener listener) {
        DataUploader.submitOrder(mContext, jsonObject, new UploadCallback() {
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
