package com.ec.union.ecu.spg.intface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ec.union.ecu.spg.model.DetailedPayInfo;
import com.ec.union.ecu.spg.model.EPProductInfo;

import java.util.List;
import java.util.Map;

/**
 * The pay/login channel: it gets the application and activity lifecycle and serves login, pay,
 * missing orders, subscriptions, quit and the channel's own extras.
 */
public interface ITargetDelegate {
    /**
     * Gets the Application itself; the other application calls get a Context.
     */
    void attachBaseContext(Application application);

    void onApplicationCreate(Application application);

    void onApplicationTerminate(Context context);

    void onApplicationLowMemory(Context context);

    void onApplicationConfigurationChanged(Context context, Configuration newConfig);

    /**
     * Named for the main activity; the later lifecycle calls take whichever activity is passed.
     */
    void onMainActivityCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    String getVersion(Context context);

    String getType(Context context);

    void login(Activity activity, IECELoginResultListener listener);

    /**
     * The outcome arrives only through listener, as success, failure or cancel.
     */
    void pay(Activity activity, DetailedPayInfo payInfo, IECEPayResultListener listener);

    void checkMissingOrders(Activity activity, IMissingRewardResultListener listener);

    /**
     * Status and records take the same product list and listener type.
     */
    void querySubscriptionStatus(Activity activity, List<EPProductInfo> productList, IECQuerySubsResultListener listener);

    void querySubscriptionRecords(Activity activity, List<EPProductInfo> productList, IECQuerySubsResultListener listener);

    void quit(Activity activity, IECQuitResultListener listener);

    void jumpSpecialArea(Activity activity);

    /**
     * params is a raw Map, so its keys and values are not typed here.
     */
    void reportUserGameInfoData(Activity activity, Map params);
}
