/*
 * Uploads a list of ids through PayApi.uploadList and relays the resulting JSON object or failure
 * message to the given listener. When the listener is null, the result is dropped.
 */
package com.ec.union.ecu.spg.tool;

import android.content.Context;

import com.ec.ke.shen.JsonCallback;
import com.ec.ke.shen.PayApi;
import com.ec.union.ecu.spg.intface.IECKeyControlResultListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class KeyControlTool{

    public static void keyControl(Context context, ArrayList<String> keyControlIdList, final IECKeyControlResultListener listener){
        PayApi.uploadList(context, keyControlIdList, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(listener!=null) listener.onSuccess(jsonObject);
            }
            @Override
            public void onFailure(String s) {
                if(listener!=null) listener.onFailure(s);
            }
        });
    }
}
