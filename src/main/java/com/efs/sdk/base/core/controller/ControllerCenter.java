package com.efs.sdk.base.core.controller;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.efs.sdk.base.core.config.refresh.ConfigRefreshManager;
import com.efs.sdk.base.core.controller.receiver.NetworkChangeReceiver;
import com.efs.sdk.base.core.stat.MetricsCenter;
import com.efs.sdk.base.core.util.PackageUtil;

/**
 * The reporter's entry: its caller fills a GlobalEnvStruct and hands it to init.
 */
public final class ControllerCenter {

    private static volatile GlobalEnvStruct globalEnvStruct = new GlobalEnvStruct();

    private ControllerCenter() {
    }

    public static GlobalEnvStruct getGlobalEnvStruct() {
        return globalEnvStruct;
    }

    /**
     * Loads the stored config and refreshes it after configRefreshDelayMills, and keeps the
     * network type from each connectivity broadcast.
     */
    public static void init(GlobalEnvStruct env) {
        globalEnvStruct = env;
        MetricsCenter.getInstance().statConfig.version = PackageUtil.getAppVersionName(env.mAppContext);
        ConfigRefreshManager.getInstance().start();
        env.mAppContext.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
