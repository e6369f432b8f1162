/*
 * Base IECEntry that stores the context, init JSON and listener from attachBaseContext for
 * subclasses to use, and serves name, version and permissions from fields that subclasses assign;
 * until they are assigned, the getters return null.
 */
package com.ec.union.ad.sdk.platform;

import android.content.Context;

import org.json.JSONObject;

public abstract class BaseEntry implements IECEntry {
    protected String sdkNm;
    protected String sdkVer;
    protected String[] sdkPermission;
    protected Context mContext;
    protected JSONObject mInitParams;
    protected InitListener mInitListener;

    @Override
    public String getSdkNm() {
        return sdkNm;
    }

    @Override
    public void setGameInfo(JSONObject jsonObject) {
    }

    @Override
    public void attachBaseContext(Context context, JSONObject jsonObject, InitListener initListener) {
        mContext = context;
        mInitParams = jsonObject;
        mInitListener = initListener;
    }

    @Override
    public String[] getSdkPermission() {
        return sdkPermission;
    }

    @Override
    public String getSdkVer() {
        return sdkVer;
    }
}
