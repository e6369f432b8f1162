/*
 * Connects the Umeng analytics SDK to the union SDK's BaseEntry lifecycle in two stages.
 * onApplicationCreate checks that a required class can be loaded and resolves the app key, the
 * channel and the debug flag into static fields. It then calls UMConfigure.preInit and reports
 * success or failure to mInitListener. The later onActivityCreate calls init, which runs the full
 * UMConfigure.init once using those static values and asks for the OAID. Destroying an activity
 * tells MobclickAgent that the process is being killed.
 */
package com.ec.union.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.platform.BaseEntry;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * Static so that values resolved in onApplicationCreate reach init on any instance. If
 * onApplicationCreate fails or never runs, appKey stays empty and init returns without doing
 * anything.
 */
public class Entry extends BaseEntry {
    static String appKey;
    static String channelId;
    static boolean isDebug;
    static boolean isInit;

    @Override
    public void onApplicationCreate() {
        // When Ut.getCls returns null, the listener gets error 112 and nothing is stored, so every
        // later init call exits at its guard.
        Class cls = Ut.getCls(mContext.getClassLoader(), decodeString(43, 74, 11246));
        if (cls == null) {
            if (mInitListener != null) {
                mInitListener.onFail(new ECAdError(112, decodeString(74, 85, 208)));
            }
            return;
        }
        // appKey
        appKey = mInitParams.optString(decodeString(85, 91, 9707));
        // The init params take priority. Manifest meta-data is only a fallback, and if both are
        // empty the listener gets error 111.
        if (Ut.isStringEmpty(appKey)) {
            appKey = getAppMetaData(mContext, decodeString(91, 103, 10698));
        }
        if (Ut.isStringEmpty(appKey)) {
            if (mInitListener != null) {
                mInitListener.onFail(new ECAdError(111, decodeString(103, 119, 10011)));
            }
            return;
        }
        // The channel comes only from manifest meta-data. When that is missing, an info line is
        // logged and a built-in default is used instead of failing.
        channelId = getAppMetaData(mContext, decodeString(119, 132, 12587));
        if (Ut.isStringEmpty(channelId)) {
            Ut.logI(decodeString(132, 151, 9733));
            channelId = decodeString(151, 161, 15374);
        }
        // optBoolean returns false when the key is absent or its value cannot be read as a
        // boolean.
        isDebug = mInitParams.optBoolean(decodeString(161, 168, 13722), false);
        Ut.logI(decodeString(168, 181, 13321) + appKey + decodeString(181, 194, 10162) + channelId + decodeString(194, 205, 843) + isDebug);
        Ut.logI(decodeString(205, 220, 914));
        // Only preInit runs here. The full init waits for the main activity's creation.
        UMConfigure.preInit(mContext, appKey, channelId);
        // Success is reported only after preInit returns; with no listener, the result is silent.
        if (mInitListener != null) {
            mInitListener.onSuccess();
        }
    }

    /**
     * 获取 meta 数据
     */
    public String getAppMetaData(Context context, String key) {
        // Returns the meta-data value as text, or null for a null key, a missing entry, or any
        // exception. The exception case includes the NullPointerException raised when the app
        // declares no meta-data and ai.metaData is null.
        try {
            if (key == null) {
                return null;
            }
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(key);
            if (value != null) {
                // String concatenation turns non-string meta-data into text; for example, an
                // Integer 123 becomes "123".
                return value + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onApplicationTerminate(Context appContext) {
    }

    /**
     * 初始化
     */
    public void init() {
        // The log comes before the guard, so it appears on every call, including the ones that do
        // nothing.
        Ut.logI(decodeString(10, 27, 31372));
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channelId) || isInit) {
            return;
        }
        // The flag is set before UMConfigure.init runs, so any later call returns at the guard
        // even if this one goes on to throw.
        isInit = true;
        /**
         * 打开日志
         */
        if (isDebug) {
            // SDK logging is switched on only for the debug flag; otherwise the SDK default is
            // left unchanged.
            UMConfigure.setLogEnabled(true);
        }
        Ut.logI(decodeString(27, 43, 25819));
        // The fifth argument is null; the full init uses the same key and channel that were passed
        // to preInit.
        UMConfigure.init(mContext, appKey, channelId, UMConfigure.DEVICE_TYPE_PHONE, null);
        // The OAID is delivered to this listener, which only logs it. The listener's own table and
        // decodeString hide the outer static ones inside its body.
        UMConfigure.getOaid(mContext, new OnGetOaidListener() {
            private final short[] encodedStrings = new short[] {22012,21956,21964,21959,21966,21897,21958,21960,21952,21965,21908};

            @Override
            public void onGetOaid(String oaid) {
                Ut.logI(decodeString(0, 11, 21929) + oaid);
            }

            // Decodes an XOR-obfuscated slice of this listener's own table.
            private String decodeString(final int start, final int end, final int key) {
                final char[] retValue = new char[end - start];
                for (int i = 0; i < end - start; ++i) {
                    retValue[i] = (char) (encodedStrings[start + i] ^ key);
                }
                return new String(retValue);
            }
        });
    }

    /**
     * sdkNm and sdkVer are decoded from the static table at the bottom of the class. That table is
     * already filled, because class initialization finishes before any constructor runs.
     */
    public Entry() {
        // 渠道商注册区域标识
        sdkNm = decodeString(0, 5, 6752);
        sdkVer = decodeString(5, 10, 1011);
        sdkPermission = Config.MI_PLATFORM_PERMISSION;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Runs at each main activity's creation (ECUnionSDK.onMainActivityCreate), not at every
        // activity's; after the first success the isInit guard makes repeat calls no-ops.
        init();
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Called from every activity's onDestroy that reaches this entry, not only when the
        // application ends.
        MobclickAgent.onKillProcess(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int rc, String[] p, int[] g) {
    }

    @Override
    public void onActivityResult(Activity activity, int rc, int crc, Intent data) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    @Override
    public void onApplicationConfigurationChanged(Context applicationContext, Configuration configuration) {
    }

    @Override
    public void onApplicationLowMemory(Context applicationContext) {
    }

    /**
     * The slices in use cover indexes 0 through 220. The constructor, onApplicationCreate and init
     * each read separate ranges.
     */
    private static short[] encodedStrings = new short[] {6677,6669,6661,6670,6663,970,989,967,989,967,31449,31457,31465,31458,31467,31404,31429,31458,31461,31480,31404,31487,31480,31469,31486,31480,31394,25742,25782,25790,25781,25788,25851,25746,25781,25778,25775,25851,25781,25780,25772,25845,25845,11149,11137,11139,11200,11163,11139,11147,11136,11145,11200,11149,11137,11139,11139,11137,11136,11165,11146,11141,11200,11195,11171,11181,11137,11136,11144,11143,11145,11163,11164,11147,25262,20189,21216,186,177,162,20203,31915,254,254,254,9610,9627,9627,9632,9614,9618,10655,10631,10639,10628,10637,10645,10635,10650,10650,10625,10639,10643,10106,10091,10091,10064,10110,10082,10043,10098,10088,10043,10101,10094,10103,10103,10042,10042,12670,12646,12654,12645,12652,12660,12648,12643,12650,12645,12645,12654,12647,9830,9837,9828,9835,9835,9824,9833,9804,9825,9765,9836,9846,9765,9835,9840,9833,9833,9764,9764,15467,15469,15441,15466,15467,15464,15471,15483,15458,15482,13811,13801,13790,13823,13816,13807,13821,13404,13412,13420,13415,13422,13353,13416,13433,13433,13378,13420,13424,13363,10142,10130,10130,10193,10202,10195,10204,10204,10199,10206,10235,10198,10120,871,875,875,802,824,783,814,809,830,812,881,967,1023,1015,1020,1013,946,994,992,1015,987,1020,1019,998,956,956};

    // Decodes an XOR-obfuscated slice of encodedStrings.
    private static String decodeString(final int start, final int end, final int key) {
        final char[] retValue = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            retValue[i] = (char) (Entry.encodedStrings[start + i] ^ key);
        }
        return new String(retValue);
    }
}
