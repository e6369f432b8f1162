// Stand-in for the pay/login channel SDK's ITargetDelegate (a billing and sign-in service outside
// this app). Nobody is signed in, nothing is paid, there are no missing orders and no valid
// subscriptions; quit is accepted at once; the special area is not there (it logs so). Lifecycle
// calls do nothing.
package com.ec.union.ecu.spg.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECEPayResultListener;
import com.ec.union.ecu.spg.intface.IECQuerySubsResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.intface.IMissingRewardResultListener;
import com.ec.union.ecu.spg.intface.ITargetDelegate;
import com.ec.union.ecu.spg.model.DetailedPayInfo;
import com.ec.union.ecu.spg.model.EPProductInfo;
import com.ec.union.ecu.spg.model.EPSubscriptionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelDelegate implements ITargetDelegate {
    public void attachBaseContext(Application application) {
    }

    public void onApplicationCreate(Application application) {
    }

    public void onApplicationTerminate(Context context) {
    }

    public void onApplicationLowMemory(Context context) {
    }

    public void onApplicationConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public String getVersion(Context context) {
        return "0";
    }

    public String getType(Context context) {
        return "none";
    }

    public void login(Activity activity, IECELoginResultListener listener) {
        // Fails without any sign-in screen; the real channel SDK signs the user in.
        listener.onFailure("not signed in: no sign-in service");
    }

    public void pay(Activity activity, DetailedPayInfo payInfo, IECEPayResultListener listener) {
        // Fails without charging; the real channel SDK runs the payment.
        listener.onFailure("unpaid: no billing service");
    }

    public void checkMissingOrders(Activity activity, IMissingRewardResultListener listener) {
        listener.onFailure("no missing orders");
    }

    public void querySubscriptionStatus(Activity activity, List<EPProductInfo> productList, IECQuerySubsResultListener listener) {
        listener.onSuccess(new ArrayList<EPSubscriptionInfo>());
    }

    public void querySubscriptionRecords(Activity activity, List<EPProductInfo> productList, IECQuerySubsResultListener listener) {
        listener.onSuccess(new ArrayList<EPSubscriptionInfo>());
    }

    public void quit(Activity activity, IECQuitResultListener listener) {
        listener.onQuit();
    }

    public void jumpSpecialArea(Activity activity) {
        Log.i("ChannelDelegate", "jumpSpecialArea: no special area in this build");
    }

    public void reportUserGameInfoData(Activity activity, Map params) {
    }
}
