/*
 * A static facade that a host app calls from its Application and Activity callbacks and for login,
 * payment, reporting and subscription queries. Each paired lifecycle method forwards to ECAdEntry
 * first and then to DelegateFacade with the same arguments, so the ad side always sees an event
 * before the delegate does. Business calls such as login, pay, the event reports and the
 * subscription queries go only to DelegateFacade. setGameInfo and getChannelId go only to
 * ECAdEntry. The class keeps no state of its own apart from the decoded logTag.
 */
package com.ec.union.ecu.pub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.ec.ke.shen.DelegateFacade;
import com.ec.union.ad.sdk.api.ECAdEntry;
import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECEPayResultListener;
import com.ec.union.ecu.spg.intface.IECExchangeResultListener;
import com.ec.union.ecu.spg.intface.IECProductListResultListener;
import com.ec.union.ecu.spg.intface.IECQuerySubsResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.intface.IMissingRewardResultListener;
import com.ec.union.ecu.spg.intface.ITargetDelegate;
import com.ec.union.ecu.spg.model.PayInfo;

import java.util.Map;

import org.json.JSONObject;

public class ECUnionSDK {
    /**
     * Encoded character table read only through decode below; each field or call site picks its
     * own index range and XOR key.
     */
    private static short[] encoded = {6535, 6552, 6534, 6552, 6533, 6531, 19063, 19057, 19047, 19036, 19035, 19037,
            19036, 19041, 19062, 19065, 18962, 19012, 19031, 19008, 19009, 19035, 19037, 19036, 18962, 18959, 18962,
            18710, 18704, 18694, 18749, 18746, 18748, 18749, 18688, 18711, 18712};

    /**
     * Decoded once when the class loads; it is public and not final, so other code can reassign it
     * before onMainActivityCreate logs it.
     */
    public static String logTag = decode(0, 6, 6582);

    /**
     * Call from Application.onCreate; both receivers get the same Application, ad entry first.
     */
    public static void onApplicationCreate(Application application) {
        ECAdEntry.onApplicationCreate(application);
        DelegateFacade.notifyAppCreate(application);
    }

    public static void onApplicationTerminate(Context context) {
        ECAdEntry.onApplicationTerminate(context);
        DelegateFacade.notifyAppTerminate(context);
    }

    public static void onApplicationConfigurationChanged(Context context, Configuration newConfig) {
        ECAdEntry.onApplicationConfigurationChanged(context, newConfig);
        DelegateFacade.notifyAppConfigChanged(context, newConfig);
    }

    public static void onApplicationLowMemory(Context context) {
        ECAdEntry.onApplicationLowMemory(context);
        DelegateFacade.notifyLowMemory(context);
    }

    /**
     * Meant for Application.attachBaseContext, which Android runs before onCreate, so this
     * forwarding precedes onApplicationCreate.
     */
    public static void attachBaseContext(Application application) {
        ECAdEntry.attachBaseContext(application);
        DelegateFacade.attachBase(application);
    }

    public static void onMainActivityCreate(Activity mainActivity) {
        // Logs an info line whose tag and message prefix come from two slices of the table, with
        // logTag appended to the message, before forwarding the create event.
        Log.i(decode(27, 37, 18771), decode(6, 27, 18994) + logTag);
        ECAdEntry.onActivityCreate(mainActivity);
        DelegateFacade.notifyMainActivityCreated(mainActivity);
    }

    /**
     * Passes the permission arrays through unchanged; requestCode lets each receiver match its own
     * requests.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ECAdEntry.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        DelegateFacade.notifyPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    /**
     * Forwards the result Intent as received, which may be null when the finishing activity set no
     * data.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ECAdEntry.onActivityResult(activity, requestCode, resultCode, data);
        DelegateFacade.notifyActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ECAdEntry.onConfigurationChanged(activity, newConfig);
        DelegateFacade.notifyActivityConfigChanged(activity, newConfig);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        ECAdEntry.onNewIntent(activity, intent);
        DelegateFacade.notifyNewIntent(activity, intent);
    }

    public static void onStart(Activity activity) {
        ECAdEntry.onStart(activity);
        DelegateFacade.notifyStart(activity);
    }

    public static void onResume(Activity activity) {
        ECAdEntry.onResume(activity);
        DelegateFacade.notifyResume(activity);
    }

    public static void onPause(Activity activity) {
        ECAdEntry.onPause(activity);
        DelegateFacade.notifyPause(activity);
    }

    public static void onStop(Activity activity) {
        ECAdEntry.onStop(activity);
        DelegateFacade.notifyStop(activity);
    }

    public static void onRestart(Activity activity) {
        ECAdEntry.onRestart(activity);
        DelegateFacade.notifyRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        ECAdEntry.onDestroy(activity);
        DelegateFacade.notifyDestroy(activity);
    }

    /**
     * Only the ad entry receives game info; DelegateFacade is not told about it here.
     */
    public static void setGameInfo(JSONObject map) {
        ECAdEntry.setGameInfo(map);
    }

    /**
     * Returns whatever ECAdEntry reports, with no local caching.
     */
    public static String getChannelId() {
        return ECAdEntry.getChannelId();
    }

    /**
     * Returns the JSONObject built by DelegateFacade.collectInfo as it is, with no copy or checks
     * made here.
     */
    public static JSONObject getCustomParams() {
        return DelegateFacade.collectInfo();
    }

    /**
     * The int argument is handed straight to DelegateFacade.setIntSetting; the result of that call
     * is not observed here.
     */
    public static void clickGameView(int mcodeKey) {
        DelegateFacade.setIntSetting(mcodeKey);
    }

    /**
     * Reports DelegateFacade.isFlagSet, so the answer reflects the delegate's current flag at call
     * time.
     */
    public static boolean isShowBlock() {
        return DelegateFacade.isFlagSet();
    }

    /**
     * Only calls DelegateFacade.resetFlag; nothing is shown to the user from this class.
     */
    public static void showClDialog() {
        DelegateFacade.resetFlag();
    }

    /**
     * Raw Map, so the key and value types are not checked at compile time.
     */
    public static void reportUserGameInfoData(Activity activity, Map regType) {
        DelegateFacade.reportUserGameInfo(activity, regType);
    }

    public static void onEvent(Context context, String eventId) {
        DelegateFacade.reportAndTrack(context, eventId);
    }

    public static void onEventObject(Context context, String eventId, Map eventData) {
        DelegateFacade.reportEventMap(context, eventId, eventData);
    }

    /**
     * The map and the int du are forwarded together to reportEventWithCode, unchanged.
     */
    public static void onEventValue(Context context, String eventId, Map map, int du) {
        DelegateFacade.reportEventWithCode(context, eventId, map, du);
    }

    /**
     * All ten values go positionally to reportDetailedEvent, so argument order must match that
     * method exactly when either side changes.
     */
    public static void onEventPurchase(Context context, String eventID, String cd,
                                       String ri, String sc, int lv, String gn, String extstr2, boolean isTest, int extint2) {
        DelegateFacade.reportDetailedEvent(context, eventID, cd, ri, sc, lv, gn, extstr2, isTest, extint2);
    }

    public static void onEventPoint(Context context, String eventId, JSONObject joObject) {
        DelegateFacade.reportJsonEvent(context, eventId, joObject);
    }

    /**
     * Outcome arrives through the listener; the method returns nothing.
     */
    public static void login(Activity loginActivity, IECELoginResultListener listener) {
        DelegateFacade.login(loginActivity, listener);
    }

    /**
     * PayInfo supplies the payCode and cpOrderId; the listener receives the payment result.
     */
    public static void pay(Activity payActivity, PayInfo aPayInfo, IECEPayResultListener listener) {
        DelegateFacade.pay(payActivity, aPayInfo, listener);
    }

    public static void jumpSpecialArea(Activity jumpActivity) {
        DelegateFacade.jumpToSpecialArea(jumpActivity);
    }

    public static void quit(Activity aActivity, IECQuitResultListener listener) {
        DelegateFacade.quitGame(aActivity, listener);
    }

    public static void checkMissingOrders(Activity aActivity, IMissingRewardResultListener listener) {
        DelegateFacade.checkMissingRewards(aActivity, listener);
    }

    /**
     * The redemption code string is forwarded unchanged together with the listener.
     */
    public static void exchangeReward(Activity aActivity, String code, IECExchangeResultListener listener) {
        DelegateFacade.exchangeReward(aActivity, code, listener);
    }

    public static void obtainProductInfoList(Activity aActivity, IECProductListResultListener listener) {
        DelegateFacade.queryProductList(aActivity, listener);
    }

    /**
     * Status and record queries share one listener type, so a listener reused for both calls
     * cannot tell from its type which one is answering.
     */
    public static void querySubscriptionStatus(Activity aActivity, IECQuerySubsResultListener listener) {
        DelegateFacade.querySubscriptionStatus(aActivity, listener);
    }

    public static void querySubscriptionRecords(Activity aActivity, IECQuerySubsResultListener listener) {
        DelegateFacade.querySubscriptionRecords(aActivity, listener);
    }

    /**
     * startLevel, finishLevel and failLevel each forward the same string to a different
     * DelegateFacade report method.
     */
    public static void startLevel(String cmdKey) {
        DelegateFacade.reportMessage(cmdKey);
    }

    public static void finishLevel(String cmdKey) {
        DelegateFacade.reportKey(cmdKey);
    }

    public static void failLevel(String cmdKey) {
        DelegateFacade.reportSimple(cmdKey);
    }

    /**
     * Exposes the delegate object itself, so callers can reach ITargetDelegate methods this facade
     * does not wrap.
     */
    public static ITargetDelegate getPayAgentTarget() {
        return DelegateFacade.getDelegate();
    }

    // 按异或密钥解码编码表中的一段字符
    private static String decode(int start, int end, int key) {
        // Output length is end minus start, so the slice (27, 37) gives 10 characters; each short
        // is XORed with key and narrowed to char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
