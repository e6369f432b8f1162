/*
 * A static facade over AppConfig and IdentifyManager. Each method either writes shared static
 * state or starts or stops IdentifyManager work, so the results depend on call order.
 */
package com.identify.api;

import android.app.Activity;
import android.content.Context;

import li.xue.verify.AppConfig;
import li.xue.verify.IdentifyManager;
import li.xue.verify.QueueLog;

/**
 * The identity check's entry points. onCreateApplication when the app starts; initActivity and
 * doVerifiedUser once an activity is in front, which then hosts the check's dialogs; exit when it
 * goes away.
 */
public class BbIdentifySdk {
    public static void onCreateApplication(Context context) {
        AppConfig.appContext = context;
    }

    /**
     * Records the activity and the app's key; the verify-config request waits for them.
     */
    public static void initActivity(Activity activity, String key) {
        // doVerifiedUser launches with AppConfig.currentActivity, so calling it before
        // initActivity passes whatever activity was stored earlier, possibly null.
        AppConfig.currentActivity = activity;
        AppConfig.appKey = key;
        // Both flags are set to true here; nothing in this class sets pollFinished back to false.
        AppConfig.initialized = true;
        AppConfig.pollFinished = true;
    }

    /**
     * Loads the verify config behind a loading dialog; when it turns verification on, the check
     * request runs and is repeated every refresh interval. The listener gets the entered
     * identity's result.
     */
    public static void doVerifiedUser(IdentifyListener listener) {
        // The listener is a single static slot, so a second call replaces the first listener.
        IdentifyManager.listener = listener;
        IdentifyManager.launch(AppConfig.currentActivity);
    }

    /**
     * Stops the repeated check; the input dialog no longer opens.
     */
    public static void exit() {
        // Passing null removes every pending callback and message on that handler, not only the
        // repeated check.
        IdentifyManager.handler.removeCallbacksAndMessages(null);
        // Clears only initialized; currentActivity and appKey keep their values.
        AppConfig.initialized = false;
    }

    public static void debug() {
        // Turns on both AppConfig debugging and QueueLog; nothing here turns either of them off.
        AppConfig.debugEnabled = true;
        QueueLog.enabled = true;
    }
}
