/*
 * Drives a user-verification SDK through the host's BaseEntry lifecycle. onApplicationCreate
 * checks that a class is loadable, reads a debug flag, an activity-name filter and a key from the
 * init params, reports init success and registers activity callbacks. The callbacks keep the
 * latest eligible resumed activity in static mActivity. onActivityCreate posts VERIFIED_TAG to a
 * main-looper handler, which retries every 500 ms until mActivity is set, then initialises the SDK
 * and starts verification. Once onApplicationCreate has reported success, mInitReported keeps the
 * verification result from reaching the init listener a second time.
 */
package com.ec.union.identify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECSplashActivity;
import com.ec.union.ad.sdk.platform.BaseEntry;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.identify.api.BbIdentifySdk;
import com.identify.api.FailResult;
import com.identify.api.IdentifyListener;
import com.identify.api.SuccessResult;

public class Entry extends BaseEntry {
    /**
     * Written by the lifecycle callbacks and read by the handler. Null means no eligible activity
     * is known yet, and the handler keeps retrying while it stays null.
     */
    private static Activity mActivity;
    /**
     * Class-name filter for resumed activities. A null or empty value lets every resumed activity
     * be considered.
     */
    private static String mGmName;
    /**
     * Passed to initActivity. It is only assigned when mInitParams is non-null.
     */
    private static String bbidefKey;
    /**
     * Table for the constructor's name and version, the init-param keys, the failure text and TAG.
     * Slices are 0-6, 6-11, 11-41, 41-53, 53-67, 67-77, 77-78, 78-95 and 95-101.
     */
    private static short[] encodedData = {8419, 8387, 8392, 8389, 8388, 8391, 6769, 6766, 6768, 6766, 6774, 12666, 12662, 12660, 12599, 12656, 12669, 12668, 12663, 12653, 12656, 12671, 12640, 12599, 12664, 12649, 12656, 12599, 12635, 12667, 12624, 12669, 12668, 12663, 12653, 12656, 12671, 12640, 12618, 12669, 12658, 11278, 11278, 11269, 11272, 11273, 11274, 11315, 11272, 11273, 11278, 11289, 11275, 11417, 11417, 11410, 11423, 11422, 11421, 11428, 11420, 11414, 11428, 11413, 11418, 11414, 11422, 14017, 14017, 14026, 14023, 14022, 14021, 14076, 14024, 14022, 14042, 904, 8977, 9042, 9053, 9040, 9026, 9026, 8977, 9055, 9054, 9029, 8977, 9047, 9054, 9028, 9055, 9045, 8991, 17877, 17909, 17918, 17907, 17906, 17905};

    /**
     * Uses the same XOR scheme as Config. The table is declared before TAG, so it exists when
     * TAG's initializer calls this.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedData[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Message what code that asks the handler to try starting verification.
     */
    private static final int VERIFIED_TAG = 1;

    /**
     * Message what code whose arg1 holds the code to repost after RETRY_DELAY.
     */
    private static final int RETRY_TAG = 2;

    /**
     * Wait in milliseconds between checks for a non-null mActivity.
     */
    private static final long RETRY_DELAY = 500;

    private static String TAG = decode(95, 101, 17815);

    /**
     * Set true when a result has gone to mInitListener, from onApplicationCreate's success path or
     * from the verification listener.
     */
    private boolean mInitReported;

    /**
     * Bound to the main looper, so the SDK calls below run on the UI thread whichever thread sent
     * the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VERIFIED_TAG:
                    // With no activity yet, a RETRY_TAG message carries VERIFIED_TAG in arg1. The
                    // RETRY_TAG branch reposts it after 500 ms, so the check repeats with no upper
                    // limit until mActivity is set.
                    if (null == mActivity) {
                        Message retryMsg = new Message();
                        retryMsg.arg1 = VERIFIED_TAG;
                        retryMsg.what = RETRY_TAG;
                        mHandler.sendMessage(retryMsg);
                    } else {
                        //init sdk
                        BbIdentifySdk.initActivity(mActivity, bbidefKey);
                        // Starts verification on the recorded activity; the anonymous listener
                        // receives the outcome.
                        BbIdentifySdk.doVerifiedUser(new IdentifyListener() {
                            // The listener's own table, holding slices 0-6, 6-18, 18-21, 21-27 and
                            // 27-39 for its log tags and messages.
                            private final short[] encodedData = {10718, 10750, 10741, 10744, 10745, 10746, 14360, 14361, 14385, 14358, 14366, 14363, 14338, 14341, 14354, 14425, 14425, 14425, 13972, 13971, 13974, 22423, 22455, 22460, 22449, 22448, 22451, 18832, 18833, 18860, 18826, 18844, 18844, 18842, 18828, 18828, 18897, 18897, 18897};

                            @Override
                            public void onSuccess(SuccessResult successResult) {
                                // Logs the age field of the result after a decoded prefix.
                                Log.d(decode(21, 27, 22485), decode(27, 39, 18943) + successResult.age);
                                // The init listener is notified here only if onApplicationCreate
                                // has not already reported an init result.
                                if (mInitListener != null && !mInitReported) {
                                    mInitReported = true;
                                    mInitListener.onSuccess();
                                }
                            }

                            @Override
                            public void onFailure(FailResult failResult) {
                                Log.d(decode(0, 6, 10652), decode(6, 18, 14455) + failResult.resultCode);
                                if (mInitListener != null && !mInitReported) {
                                    mInitReported = true;
                                    // Passes the SDK's resultCode through as the error code, with
                                    // a fixed decoded message.
                                    mInitListener.onFail(new ECAdError(failResult.resultCode, decode(18, 21, 14074)));
                                }
                            }

                            // Same XOR decoding, applied to the listener's own table rather than
                            // the outer one.
                            private String decode(int start, int end, int key) {
                                char[] chars = new char[end - start];
                                for (int i = 0; i < end - start; i++) {
                                    chars[i] = (char) (encodedData[start + i] ^ key);
                                }
                                return new String(chars);
                            }
                        });
                    }
                    break;
                case RETRY_TAG:
                    // Sends arg1 back as an empty message after the delay; an arg1 the switch does
                    // not handle lands in default and is dropped.
                    mHandler.sendEmptyMessageDelayed(msg.arg1, RETRY_DELAY);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onApplicationCreate; only onActivityResumed does anything.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // The callback's own table: 0-9 is the log prefix, 9-49 a class name, and 49-98, 98-132
        // and 132-168 three activity names.
        private final short[] encodedData = {31220, 31225, 31227, 31165, 31187, 31228, 31216, 31224, 31143, 28714, 28710, 28708, 28775, 28716, 28714, 28775, 28732, 28711, 28704, 28710, 28711, 28775, 28712, 28717, 28775, 28730, 28717, 28706, 28775, 28712, 28729, 28704, 28775, 28684, 28682, 28698, 28729, 28709, 28712, 28730, 28705, 28680, 28714, 28733, 28704, 28735, 28704, 28733, 28720, 31117, 31105, 31107, 31168, 31104, 31115, 31119, 31132, 31107, 31115, 31168, 31113, 31119, 31107, 31115, 31168, 31133, 31114, 31109, 31168, 31117, 31105, 31107, 31134, 31105, 31104, 31115, 31104, 31130, 31168, 31134, 31132, 31105, 31126, 31127, 31168, 31166, 31132, 31105, 31126, 31127, 31151, 31117, 31130, 31111, 31128, 31111, 31130, 31127, 31272, 31268, 31270, 31333, 31293, 31266, 31293, 31268, 31333, 31294, 31269, 31266, 31268, 31269, 31288, 31279, 31264, 31333, 31294, 31266, 31333, 31262, 31269, 31266, 31268, 31269, 31242, 31272, 31295, 31266, 31293, 31266, 31295, 31282, 31545, 31541, 31543, 31604, 31537, 31529, 31604, 31547, 31545, 31534, 31532, 31604, 31544, 31544, 31545, 31604, 31517, 31547, 31543, 31551, 31593, 31550, 31490, 31497, 31534, 31547, 31528, 31534, 31515, 31545, 31534, 31539, 31532, 31539, 31534, 31523};

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            final String activityName = activity.getClass().getName();
            Ut.logD(decode(0, 9, 31133) + activityName);
            // When mGmName is set, only an activity with exactly that class name can change
            // mActivity.
            if (TextUtils.isEmpty(mGmName) || mGmName.equals(activity.getClass().getName())) {
                try {
                    // If Class.forName throws, the catch leaves mActivity as it was, so with that
                    // class absent no activity is ever recorded. Splash activities and the three
                    // named classes clear mActivity. Example: A resumes and mActivity is A, then a
                    // splash resumes and mActivity is null, so the handler retries.
                    Class<?> clazz = Class.forName(decode(9, 49, 28745));
                    if (clazz != null && activity instanceof ECSplashActivity) {
                        mActivity = null;
                    } else if (activityName.equals(decode(49, 98, 31214))) {
                        mActivity = null;
                    } else if (activityName.equals(decode(98, 132, 31307))) {
                        mActivity = null;
                    } else if (activityName.equals(decode(132, 168, 31578))) {
                        mActivity = null;
                    } else {
                        // Any other passing activity becomes the host for verification.
                        mActivity = activity;
                    }
                } catch (Exception exception) {
                    // mActivity keeps its previous value on any exception.
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        // Same XOR scheme on the callback's table.
        private String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedData[start + i] ^ key);
            }
            return new String(chars);
        }
    };

    public Entry() {
        // Name and version come from slices 0-6 and 6-11; the permission array is Config's, not a
        // copy.
        sdkNm = decode(0, 6, 8353);
        sdkVer = decode(6, 11, 6720);
        sdkPermission = Config.BBIDEF_PLATFORM_PERMISSION;
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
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
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Each call posts another VERIFIED_TAG, so every activity create starts a further
        // verification run. Once mInitReported is true, those later runs only log.
        BbIdentifySdk.onCreateApplication(mContext);
        mHandler.sendEmptyMessage(VERIFIED_TAG);
    }

    @Override
    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Ends the SDK session whenever a host activity is destroyed.
        BbIdentifySdk.exit();
    }

    @Override
    public void onApplicationCreate() {

        // With the class missing, init fails with code 112 and a message built from sdkNm, a
        // separator, sdkVer and a suffix. mInitReported stays false, so a later verification
        // result still reaches the listener.
        if (null == Ut.getCls(mContext.getClassLoader(), decode(11, 41, 12569))) {
            if (mInitListener != null) {
                mInitListener.onFail(new ECAdError(112, sdkNm + decode(77, 78, 936) + sdkVer + decode(78, 95, 9009)));
            }
        } else {
            // With null params nothing is read and no result is reported here; the verification
            // listener reports instead.
            if (mInitParams != null) {
                final boolean debug = mInitParams.optBoolean(decode(41, 53, 11372));
                // The null default keeps mGmName null when the key is absent, so any activity
                // qualifies.
                mGmName = mInitParams.optString(decode(53, 67, 11515), null);
                if (debug) {
                    BbIdentifySdk.debug();
                }
                bbidefKey = mInitParams.optString(decode(67, 77, 13987));

                if (mInitListener != null) {
                    // Set before onSuccess so the verification listener will not report a second
                    // result.
                    mInitReported = true;
                    mInitListener.onSuccess();
                }

            }
        }
        // Runs on every path, including the failure above, but only when mContext is an
        // Application.
        if (mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    @Override
    public void onApplicationTerminate(Context context) {
    }

    @Override
    public void onApplicationConfigurationChanged(Context context, Configuration configuration) {
    }

    @Override
    public void onApplicationLowMemory(Context context) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
