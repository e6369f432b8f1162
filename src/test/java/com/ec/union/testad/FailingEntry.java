package com.ec.union.testad;

import android.content.Context;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.InitListener;

import org.json.JSONObject;

/**
 * The tests' plug-in entry "testfail": its init fails.
 */
public class FailingEntry extends Entry {
    public FailingEntry() {
        sdkNm = "testfail";
    }

    @Override
    public void attachBaseContext(Context context, JSONObject jsonObject, InitListener initListener) {
        // Does not call the base attachBaseContext; it reports failure with code 113 at once.
        initListener.onFail(new ECAdError(113, "init failed"));
    }
}
