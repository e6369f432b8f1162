/*
 * Checks that a required class is loadable, then builds notice texts and flags from the init
 * params. Title, message and footer start from NoticeTexts defaults. The title gets the app label
 * in front and the footer gets link text when NoticeConfig reports a string-resource match;
 * non-empty init values then replace each text. On a missing class the listener gets code 112 and
 * nothing else happens. launchActivity is the package helper for switching to an activity by class
 * name.
 */
package com.ec.union.notice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.platform.BaseEntry;
import com.ec.union.ad.sdk.platform.ECAdError;

/**
 * Reads notice settings from the init parameters into static fields and NoticeTexts, then
 * registers activity callbacks that act on them.
 */
public class Entry extends BaseEntry {

    private static boolean enabled = true;
    /**
     * Receives this Entry and is registered only on the success path of onApplicationCreate.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new ActivityCallbacks(this);
    ActivityHandler noticeHelper;

    /**
     * These package-private statics are filled in onApplicationCreate for the other classes in
     * this package. Being static, the values last loaded overwrite earlier ones.
     */
    static boolean autoClose;
    /**
     * The false initializers are overwritten by explicit false defaults when params are read.
     */
    static boolean closeOnClick = false;
    static boolean repeatNotice = false;
    static boolean showOnce = false;
    static boolean showOnStart;

    static boolean forceShow;
    static String noticeUrl;

    static String noticeTitle;

    static String noticeContent;

    /**
     * Only used in the error log of launchActivity.
     */
    static String targetClassName;

    /**
     * Table for the name and version, the log tag, the class name, the failure text, the param
     * keys and the replacement values. Slices run 0-6, 6-11, 11-15, 15-42, 42-53, then on to 191.
     */
    private static short[] encodedData = {6176, 6145, 6170, 6151, 6157, 6155, 4309, 4298, 4308, 4298, 4307, 5477, 5479, 5488, 5490, 10905, 10901, 10903, 10964, 10888, 10911, 10905, 10883, 10964, 10889, 10902, 10901, 10899, 10894, 10964, 10936, 10936, 10932, 10901, 10894, 10899, 10905, 10911, 10927, 10894, 10899, 10902, 20235, 25464, 32581, 11551, 11540, 11527, 25422, 20750, 11611, 11611, 11611, 10274, 10296, 10260, 10296, 10275, 10276, 10300, 10260, 10277, 10276, 10303, 10274, 10280, 10286, 13848, 13826, 13870, 13844, 13833, 13848, 13829, 13870, 13846, 13840, 13852, 13844, 1223, 1245, 1265, 1217, 1216, 1218, 1239, 1265, 1217, 1216, 1227, 10285, 10288, 10285, 10293, 10300, 9358, 9352, 9375, 9378, 9353, 9364, 9353, 9361, 9368, 12493, 12481, 12480, 12506, 12491, 12480, 12506, 8520, 8516, 8517, 8525, 8514, 8537, 8518, 8564, 8543, 8526, 8531, 8543, 10802, 10792, 10756, 10792, 10803, 10804, 10796, 10756, 10814, 10787, 10802, 10799, 10756, 10809, 10799, 10805, 9922, 9951, 9934, 9939, 9976, 9925, 9939, 9929, 9976, 9939, 9922, 9951, 9939, 92, 70, 106, 89, 92, 91, 94, 106, 90, 64, 65, 14773, 14760, 14773, 14765, 14756, 1810, 1812, 1795, 1854, 1813, 1800, 1813, 1805, 1796, 8441, 8437, 8436, 8430, 8447, 8436, 8430, 1217, 1229, 1228, 1238, 1223, 1228, 1238};

    /**
     * Same XOR slice decoding as the identify plugin.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedData[start + i] ^ key);
        }
        return new String(chars);
    }

    public Entry() {
        sdkNm = decode(0, 6, 6254);
        sdkVer = decode(6, 11, 4324);
        // Declares no permissions.
        sdkPermission = NoticeTexts.EMPTY_STRINGS;
    }

    @Override
    public void onApplicationCreate() {
        // A null result stops here: onFail with code 112, no texts changed and no callbacks
        // registered.
        Class<?> clazz = Ut.getCls(mContext.getClassLoader(), decode(15, 42, 11002));
        if (clazz == null) {
            if (mInitListener != null) {
                mInitListener.onFail(new ECAdError(112, decode(42, 53, 11637)));
            }
        } else {
            // Prefixes the current static title, so each further call prepends the label again.
            NoticeTexts.titleText = NoticeConfig.getAppLabel(mContext) + NoticeTexts.titleText;
            // The link text goes in front only when NoticeConfig reports a string-resource match.
            NoticeTexts.footerText = NoticeConfig.isStringResourceMatched(mContext) ? NoticeTexts.linkText + NoticeTexts.footerText : NoticeTexts.footerText;

            closeOnClick = mInitParams.optBoolean(decode(53, 67, 10315), false);
            repeatNotice = mInitParams.optBoolean(decode(67, 79, 13937), false);
            showOnce = mInitParams.optBoolean(decode(79, 90, 1198), false);

            // The emptiness check and the value read decode their keys from different slices,
            // 90-95 and 163-168. The override applies when the first key holds a non-empty value,
            // but the text itself comes from the second.
            NoticeTexts.titleText = TextUtils.isEmpty(mInitParams.optString(decode(90, 95, 10329))) ? NoticeTexts.titleText : mInitParams.optString(decode(163, 168, 14785));
            NoticeTexts.messageText = TextUtils.isEmpty(mInitParams.optString(decode(95, 104, 9469))) ? NoticeTexts.messageText : mInitParams.optString(decode(168, 177, 1889));
            // The same two-slice pattern applies. An override footer gets the link text in front
            // only on a string-resource match.
            NoticeTexts.footerText = TextUtils.isEmpty(mInitParams.optString(decode(104, 111, 12462))) ? NoticeTexts.footerText :
                    (NoticeConfig.isStringResourceMatched(mContext) ? NoticeTexts.linkText + mInitParams.optString(decode(177, 184, 8346)) : mInitParams.optString(decode(184, 191, 1186)));

            String title = mInitParams.optString(decode(111, 123, 8491));
            // Empty or missing values fall back to the NoticeTexts button texts.
            noticeTitle = TextUtils.isEmpty(title) ? NoticeTexts.positiveButtonText : title;
            // Read with no explicit default, unlike the three flags above.
            autoClose = mInitParams.optBoolean(decode(123, 139, 10843));
            String content = mInitParams.optString(decode(139, 152, 9895));
            noticeContent = TextUtils.isEmpty(content) ? NoticeTexts.negativeButtonText : content;
            forceShow = mInitParams.optBoolean(decode(152, 163, 53));

            if (mInitListener != null) {
                // Success is reported before callbacks are registered, with no guard against
                // repeat reports.
                mInitListener.onSuccess();
            }
            // Callbacks are registered only when mContext is an Application; otherwise the notice
            // settings are loaded but nothing here reacts to activities.
            if (mContext instanceof Application) {
                ((Application) mContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    private static final int defaultType = 1;
    private static final long delayMillis = 100;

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
    public void onResume(Activity activity) {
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
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Drops NoticeConfig's cached config whenever a host activity is destroyed.
        NoticeConfig.cachedConfig = null;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int i, String[] strings, int[] ints) {
    }

    @Override
    public void onApplicationLowMemory(Context context) {
    }

    @Override
    public void onApplicationConfigurationChanged(Context context, Configuration configuration) {
    }

    @Override
    public void onApplicationTerminate(Context context) {
    }

    static void launchActivity(Activity activity, String activityClassName) {
        try {
            // Loads and initializes the named class through the activity's class loader. The
            // intent targets it from the application context and is started from the caller, which
            // is then finished.
            Intent intent = new Intent(activity.getApplicationContext(), Class.forName(activityClassName, true, activity.getClassLoader()));
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            // Any failure, such as a missing class, is only logged with targetClassName rather
            // than the argument, and the current activity stays open.
            Log.e(decode(11, 15, 5380), targetClassName);
        }
    }
}
