package com.ks.jndnw;

import android.app.Application;
import android.content.Context;

import com.ec.union.ecu.pub.ECUnionSDK;

/**
 * The app's Application: starts the SDK layer (its plug-in entries and the pay/login channel).
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ECUnionSDK.attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ECUnionSDK.onApplicationCreate(this);
    }
}
