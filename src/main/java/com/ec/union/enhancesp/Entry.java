/*
 * SDK entry point built on BaseEntry. The constructor sets the SDK name, version and empty
 * permission list, and onApplicationCreate registers ActivityLifecycleTracker and loads the splash
 * settings that the tracker reads. The settings load only when a class named by a decoded string
 * can be found, which also sets splashAvailable; otherwise the splash and logging flags stay
 * false. The per-activity BaseEntry hooks do nothing here, since the lifecycle callbacks do the
 * tracking.
 */
package com.ec.union.enhancesp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.platform.BaseEntry;

public class Entry extends BaseEntry {
    /**
     * Set only in onApplicationCreate from the init params. Until then, and when the splash class
     * is missing, logDebug drops every message.
     */
    private static boolean logEnabled;
    //启动页类是否存在
    static boolean splashAvailable;
    //恢复前台是否显示启动页
    static boolean resumeSplashEnabled;
    //显示启动页时间间隔（单位：毫秒）
    static long splashIntervalMillis = 60000;
    //默认显示时间间隔（单位：秒）
    private static final long defaultIntervalSeconds = 60;
    //启动页类
    static Class splashClass;
    //活动数量
    static int activeCount = 0;
    //上次暂停时间
    static long lastPauseTime;
    //Activity生命周期监听者
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleTracker();

    public Entry() {
        this.sdkNm = decode(0, 9, 3768);
        this.sdkVer = decode(9, 14, 9747);
        this.sdkPermission = EntryConstants.permissions;
    }

    @Override
    public void onApplicationCreate() {
        // Callbacks are registered only when mContext is an Application; with any other context
        // the tracker never runs.
        if (null != mContext) {
            if (mContext instanceof Application) {
                ((Application) mContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }

        try {
            // Acts as a presence check: if the class can't be loaded, the exception skips the rest
            // of this block, so splashAvailable stays false and the defaults stay in place.
            Class.forName(decode(14, 54, 13109));
            splashAvailable = true;

            if (null != mInitParams) {
                logEnabled = mInitParams.optBoolean(decode(54, 64, 8608), false);
                resumeSplashEnabled = mInitParams.optBoolean(decode(64, 71, 13491), false);
                // The interval is read in seconds and converted to milliseconds. A positive
                // setting is multiplied by 1000, so 30 gives 30000; zero or a negative value gives
                // the 60000 fallback, and a missing entry reads as defaultIntervalSeconds.
                splashIntervalMillis = mInitParams.optLong(decode(71, 80, 13678), defaultIntervalSeconds) > 0 ? mInitParams.optLong(decode(80, 89, 1585), defaultIntervalSeconds) * 1000 : 60000;
                logDebug(decode(89, 94, 14985) + logEnabled + decode(94, 98, 837) + resumeSplashEnabled + decode(98, 102, 11028) + splashIntervalMillis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApplicationConfigurationChanged(Context context, Configuration configuration) {

    }

    @Override
    public void onApplicationLowMemory(Context context) {

    }

    @Override
    public void onApplicationTerminate(Context context) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int i, String[] strings, int[] ints) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Routes messages to Ut.logI only when logEnabled is set. ActivityLifecycleTracker also logs
     * through here, so its messages follow the same switch.
     */
    static void logDebug(String message) {
        if (logEnabled) {
            Ut.logI(message);
        }
    }


    private static short[] encodedChars = {3805, 3798, 3792, 3801, 3798, 3803, 3805, 3787, 3784, 9762, 9789, 9763, 9789, 9763,
            13142, 13146, 13144, 13083, 13136, 13142, 13083, 13120, 13147, 13148, 13146, 13147, 13083, 13140, 13137,
            13083, 13126, 13137, 13150, 13083, 13140, 13125, 13148, 13083, 13168, 13174, 13158, 13125, 13145, 13140,
            13126, 13149, 13172, 13142, 13121, 13148, 13123, 13148, 13121, 13132, 8645, 8654, 8659, 8656, 8703, 8644,
            8645, 8642, 8661, 8647, 13526, 13533, 13504, 13507, 13548, 13532, 13533, 13579, 13568, 13597, 13598, 13617,
            13594, 13575, 13571, 13579, 1620, 1631, 1602, 1601, 1646, 1605, 1624, 1628, 1620, 15072, 15079, 15072,
            15101, 15027, 869, 872, 872, 869, 11060, 11065, 11065, 11060};

    /**
     * Same XOR decoding as the other classes: entry start+i XOR key, with end exclusive.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
