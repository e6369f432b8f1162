package com.ks.jndnw;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ec.union.ecu.pub.ECUnionSDK;

/**
 * The app's Application: starts the SDK layer (its plug-in entries and the pay/login channel)
 * and hands it each of the Application's hooks that ECUnionSDK takes.
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is in place when the SDK attaches.
        ECUnionSDK.attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the Application is fully created before the SDK starts.
        ECUnionSDK.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on real devices, so work done here cannot be relied on
        // to run.
        super.onTerminate();
        ECUnionSDK.onApplicationTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The SDK gets the same new configuration the Application just received.
        ECUnionSDK.onApplicationConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ECUnionSDK.onApplicationLowMemory(this);
    }
}
