/*
 * Connects the TTAdSdk ad library to the host's BaseEntry lifecycle in two stages.
 * onApplicationCreate checks that a required class can be loaded, reads appId and a debug flag
 * from mInitParams into static fields, and reports the outcome through mInitListener. adInit then
 * uses those static fields to build a TTAdConfig and start TTAdSdk once, so onApplicationCreate
 * must run first. Every text value is rebuilt at runtime from short tables, and the activity and
 * application lifecycle hooks are left empty.
 */
package com.ec.union.toutiaoad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.platform.BaseEntry;
import com.ec.union.ad.sdk.platform.ECAdError;

import java.util.HashSet;

public class Entry extends BaseEntry {

    /**
     * Static so that adInit can read the values that onApplicationCreate stored, without holding
     * an Entry instance.
     */
    public static boolean isDebug;
    public static String appId;
    /**
     * isInit becomes true only after the SDK reports success. isIniting is true while a
     * TTAdSdk.init call is pending, and both are shared by every caller of adInit.
     */
    private static boolean isInit;
    private static boolean isIniting;
    /**
     * Each string used by this class is a slice of this table, decoded with its own key. The
     * offsets in each decryptString call, such as 0-9, 9-16 and 16-23, must stay in step with this
     * layout.
     */
    private static short[] encodedStrings = {8922, 8897, 8923, 8922, 8903, 8911, 8897, 8911, 8906, 1495, 1485, 1489, 1485, 1491,
            1485, 1489, 20809, 27906, 26679, 25569, 26940, 29703, 2600, 16186, 16182, 16180, 16247, 16187, 16160, 16173,
            16188, 16189, 16184, 16183, 16186, 16188, 16247, 16170, 16189, 16178, 16247, 16182, 16169, 16188, 16183,
            16184, 16189, 16170, 16189, 16178, 16247, 16141, 16141, 16152, 16189, 16138, 16189, 16178, 21665, 30930,
            25839, 14005, 14014, 13997, 30948, 19108, 14065, 14065, 14065, 11615, 11598, 11598, 11639, 11610, 14423,
            14423, 14339, 14402, 14419, 14419, 14442, 14407, 14361, 14339, 12071, 12086, 12086, 12079, 12066, 12134,
            12079, 12085, 12134, 12072, 12083, 12074, 12074, 12135, 12135, 10054, 10076, 10091, 10058, 10061, 10074,
            10056, 13482, 13482, 13566, 13495, 13485, 13466, 13499, 13500, 13483, 13497, 13540, 13566};

    @SuppressLint("StaticFieldLeak")
    public static Banner adBanner;
    @SuppressLint("StaticFieldLeak")
    public static HashSet<Feed> adFeeds;

    static {
        // Created once when the class loads, so adFeeds is non-null before any code can reach it.
        adFeeds = new HashSet<>();
    }

    public Entry() {
        // Fills the name and version fields from slices 0-9 and 9-16, so they are 9 and 7
        // characters long.
        sdkNm = decryptString(0, 9, 8878);
        sdkVer = decryptString(9, 16, 1507);
        sdkPermission = Config.PLATFORM_PERMISSION;
    }

    @Override
    public void onApplicationCreate() {
        // Returns before reading any parameters, so if the class is missing, appId and isDebug
        // keep their previous values and onFail gets code 112.
        if (Ut.getCls(mContext.getClassLoader(), decryptString(23, 58, 16217)) == null) {
            if (mInitListener != null)
                mInitListener.onFail(new ECAdError(112, decryptString(58, 69, 14047)));
            return;
        }

        appId = mInitParams.optString(decryptString(69, 74, 11582));
        Ut.logI(decryptString(74, 84, 14371) + appId);

        // A missing or empty appId fails with code 111, because TTAdConfig needs it later.
        if (Ut.isStringEmpty(appId)) {
            if (mInitListener != null)
                mInitListener.onFail(new ECAdError(111, decryptString(84, 99, 12102)));
            return;
        }

        // Defaults to false, so the SDK runs without debug unless the flag is present.
        isDebug = mInitParams.optBoolean(decryptString(99, 106, 10031), false);
        Ut.logI(decryptString(106, 118, 13534) + isDebug);

        // Success here only means the parameters were read; the SDK itself is not started until
        // adInit.
        if (mInitListener != null) mInitListener.onSuccess();
    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onApplicationLowMemory(Context applicationContext) {

    }

    @Override
    public void onApplicationConfigurationChanged(Context applicationContext, Configuration newConfig) {

    }

    @Override
    public void onApplicationTerminate(Context applicationContext) {

    }

    /**
     * The listener gets onSuccess at once if the SDK is already started, gets onFailed if a start
     * is pending, and otherwise waits for one TTAdSdk.init attempt.
     */
    public static void adInit(final Activity activity, final IAdInitListener listener) {
        if (isInit) {
            // Posted through runOnUiThread so that success is delivered on the UI thread, as it is
            // in the asynchronous path.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onSuccess();
                }
            });
            return;
        }

        if (isIniting) {
            // A concurrent caller is rejected at once on its own thread rather than queued, so it
            // must retry later.
            if (listener != null) listener.onFailed(decryptString(16, 23, 14890));
            return;
        }

        // Set before TTAdSdk.init so that any call made before the callback arrives takes the busy
        // branch above.
        isIniting = true;

        TTAdConfig adConfig = new TTAdConfig.Builder()
                .appId(appId)
                .appName(Ut.getAppName(activity))
                .debug(isDebug)
                .build();
        // The application context is passed instead of the activity, and the appId and isDebug set
        // by onApplicationCreate go into the config.
        TTAdSdk.init(activity.getApplicationContext(), adConfig, new TTAdSdk.InitCallback() {
            private final short[] callbackEncodedStrings = {-13212, -13216, -13271, -13216, -13209, -13216, -13187, -13271, -13201,
                    -13208, -13216, -13211, -13204, -13203, -13271, -13261, -13271, 25449, 25458, 25448, 25449,
                    25460, 25468, 25458, 25405, 25460, 25459, 25460, 25449, 25405, 25454, 25448, 25470, 25470,
                    25464, 25454, 25454};

            @Override
            public void success() {
                Ut.logI(decryptCallbackString(17, 37, 25373));
                // Flags are updated before posting the callback, so an adInit call made from the
                // listener takes the already-started branch.
                isIniting = false;
                isInit = true;

                //返回主线程
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSuccess();
                    }
                });
            }

            @Override
            public void fail(int code, final String msg) {
                Ut.logI(decryptCallbackString(0, 17, -13303) + msg);
                isIniting = false;
                // Clearing both flags lets a later adInit call try the initialization again.
                isInit = false;

                //返回主线程
                activity.runOnUiThread(new Runnable() {
                    private final short[] failEncodedStrings = {-17329, -17324, -17330, -17329, -17326, -17318, -17324, -17381,
                            -17326, -17323, -17326, -17329, -17381, -17315, -17318, -17326, -17321, -17314, -17313,
                            -17381, -17407, -17381};

                    @Override
                    public void run() {
                        // The SDK's failure message is appended to a fixed prefix.
                        if (listener != null) listener.onFailed(decryptFailString(0, 22, -17349) + msg);
                    }

                    // Decodes the same way as decryptString, but from this object's own table.
                    private String decryptFailString(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (failEncodedStrings[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }

            private String decryptCallbackString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (callbackEncodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decryptString(int start, int end, int key) {
        // The array length is end minus start, so decryptString(0, 9, key) reads indices 0 through
        // 8 and returns 9 characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * onSuccess always runs on the UI thread. onFailed runs there after an SDK failure, but
     * synchronously on the caller's thread in the busy case.
     */
    public interface IAdInitListener {
        void onSuccess();

        void onFailed(String msg);
    }

}
