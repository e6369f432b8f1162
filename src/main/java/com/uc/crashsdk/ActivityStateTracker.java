/*
 * Keeps crash context in step with activity lifecycle events. Each callback updates the current
 * activity name in CrashContext. When lifecycle auto-detection is on, it also writes the
 * activity's state into the shared CrashStateManager.activityStates map while holding that map's
 * lock. updateForegroundState then works out whether any activity is in state 1 and whether the
 * map is empty, and reports each only when the value changes. The two boolean fields hold the last
 * reported values.
 */
package com.uc.crashsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.uc.crashsdk.transport.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * Mirrors activity lifecycle events into CrashStateManager. State 1 means started or resumed, and state
 * 2 means created, paused or stopped.
 */
final class ActivityStateTracker implements Application.ActivityLifecycleCallbacks {
    // 经异或编码的字符串数据，由decryptString按区间还原
    private static short[] encodedChars = {4498, 4485, 4512, 4527, 4524, 4490, 4528, 4522, 4517, 4524, 4500, 4585, 4512, 4526,
            4519, 4518, 4539, 4524, 4585, 4538, 4541, 4520, 4541, 4524, 4585, 4522, 4513, 4520, 4519, 4526, 4524, 4585,
            4542, 4513, 4512, 4517, 4524, 4585, 4522, 4539, 4520, 4538, 4513, 4512, 4519, 4526, 2442, 2459, 2440, 2458,
            2433, 2458, 2445, 2434};
    /**
     * Last value sent to CrashStateManager.onForegroundChanged.
     */
    private boolean hasResumedActivity;
    /**
     * Starts false, so the first time the map is seen empty, CrashContext.onNoActivities fires.
     */
    private boolean activityStackEmpty;

    ActivityStateTracker() {
        this.hasResumedActivity = false;
        this.activityStackEmpty = false;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.recordActivityState(activity, 2);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.recordActivityState(activity, 1);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.recordActivityState(activity, 1);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.recordActivityState(activity, 2);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.recordActivityState(activity, 2);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Removes the activity, then recomputes with state 2 so that only the remaining entries decide
     * the foreground flag.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (CrashConfigManager.isAutoDetectLifeCycle()) {
            synchronized (CrashStateManager.activityStates) {
                CrashStateManager.activityStates.remove(activity);
                this.updateForegroundState(2);
            }
        }

    }

    /**
     * The activity name is set or cleared even when auto-detection is off. Only the map and the
     * derived flags depend on that setting.
     */
    private void recordActivityState(Activity activity, int n) {
        if (1 == n) {
            CrashContext.foregroundActivityName = activity.getComponentName().flattenToShortString();
        } else {
            CrashContext.foregroundActivityName = "";
        }

        CrashContext.onActivityChanged();
        if (CrashConfigManager.isAutoDetectLifeCycle()) {
            synchronized (CrashStateManager.activityStates) {
                CrashStateManager.activityStates.put(activity, n);
                this.updateForegroundState(n);
            }
        }

    }

    /**
     * When CrashState is disabled, it only logs, and neither tracked field changes.
     */
    private void updateForegroundState(int n) {
        if (CrashState.isDisabled()) {
            final String key = decryptString(0, 46, 4553);
            Logger.logInfo(decryptString(46, 54, 2537), key);
        } else {
            boolean hasResumed = false;
            if (1 == n) {
                hasResumed = true;
            } else {
                // With A paused (2) and B resumed (1), the scan finds B and the flag stays true.
                // Once B is stopped too, no entry is 1, the flag becomes false and
                // onForegroundChanged(false) is sent.
                for (Map.Entry<Activity, Integer> entry : CrashStateManager.activityStates.entrySet()) {
                    final Integer value = entry.getValue();
                    if (value != null && value == 1) {
                        hasResumed = true;
                        break;
                    }
                }
            }

            // CrashStateManager is told only on changes. Because the field starts false, the first call
            // with no activity in state 1 sends nothing.
            if (this.hasResumedActivity != hasResumed) {
                CrashStateManager.onForegroundChanged(hasResumed);
                this.hasResumedActivity = hasResumed;
            }

            // onNoActivities runs only on the change to empty. Going back to non-empty just
            // updates the field.
            final boolean empty = CrashStateManager.activityStates.isEmpty();
            if (this.activityStackEmpty != empty) {
                if (empty) {
                    CrashContext.onNoActivities();
                }

                this.activityStackEmpty = empty;
            }

        }

    }

    // 将encodedChars中[start, end)区间的字符与key异或还原
    private static String decryptString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
