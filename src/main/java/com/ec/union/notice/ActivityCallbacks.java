/*
 * Watches activity lifecycle events to schedule and cancel a notice step for the app's first
 * screens. When an activity is created while Entry.showOnStart is false, its class name goes into
 * Entry.noticeUrl. A new ActivityHandler bound to that activity is then stored on the shared Entry
 * and asked to handle message 1 after 100 ms. When an activity whose class name matches
 * Entry.noticeUrl is destroyed, that handler's pending work is dropped and the reference cleared.
 * ActivityHandler may set Entry.showOnStart to true before launching another activity, so later
 * creations schedule nothing.
 */
package com.ec.union.notice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ec.union.ad.sdk.Ut;

class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private static short[] encodedStrings = {-19525, -19526, -19551, -19524, -19530, -19536, -19467, -19532, -19530, -19467, -19557, -19532, -19528, -19536, -19473, -28663, -28608, -28582, -28550, -28579, -28602, -28583, -28653, -20300, -20299, -20306, -20301, -20295, -20289, -20230, -20293, -20295, -20230, -20332, -20293, -20297, -20289, -20256, -23572, -23617, -23639, -23646, -23640, -23671, -23647, -23620, -23624, -23627, -23679, -23639, -23617, -23617, -23635, -23637, -23639, -23672, -23639, -23648, -23635, -23627, -23639, -23640, -24584, -24583, -24606, -24577, -24587, -24589, -24650, -24585, -24587, -24650, -24616, -24585, -24581, -24589, -24650, -24590, -24589, -24603, -24606, -24604, -24583, -24593, -24660, -25227, -25288, -25324, -25290, -25311, -25284, -25309, -25284, -25311, -25300, -25317, -25292, -25288, -25296, -25233};
    /**
     * Holder of the shared noticeHelper field, which onActivityCreated replaces and
     * onActivityDestroyed clears.
     */
    final Entry entry;

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
    }

    // XOR-decodes the slice [start, end) of encodedStrings with the given key
    private static String decrypt(int start, int end, int key) {
        // The result has end - start characters, so decrypt(0, 15, key) yields a 15-character
        // string.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    ActivityCallbacks(Entry e) {
        this.entry = e;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Debug log of the created activity's class and the current showOnStart flag.
        Ut.logD(decrypt(0, 15, -19499) + activity.getClass().getName() + decrypt(15, 23, -28631) + Entry.showOnStart);
        if (!Entry.showOnStart) {
            // Remembered so onActivityDestroyed can tell whether the destroyed activity is the one
            // the handler was built for.
            Entry.noticeUrl = activity.getClass().getName();
            Ut.logD(decrypt(23, 38, -20262) + activity.getClass().getName() + decrypt(38, 62, -23604));
            // Assigning a new handler does not cancel messages already queued on a previous one.
            this.entry.noticeHelper = new ActivityHandler(activity);
            // Message what 1 is the only case ActivityHandler acts on; the 100 ms delay lets
            // creation finish before the handler touches the activity.
            this.entry.noticeHelper.sendEmptyMessageDelayed(1, 100L);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        Ut.logD(decrypt(62, 85, -24682) + activity.getClass().getName() + decrypt(85, 100, -25259) + Entry.noticeUrl);
        // Matching is by class name, so destroying any instance of that class cancels the step.
        // The null check covers a handler that was never created or was already cleared.
        if (activity.getClass().getName().equals(Entry.noticeUrl) && this.entry.noticeHelper != null) {
            // A null token removes every pending callback and message on this handler.
            this.entry.noticeHelper.removeCallbacksAndMessages(null);
            this.entry.noticeHelper = null;
        }
    }
}
