/*
 * Tracks whether the app is in the foreground by counting resumed activities in Entry.activeCount.
 * It relaunches the captured splash activity when the app returns after a long enough absence.
 * onActivityPaused records the time when the count reaches zero, and onActivityResumed compares
 * that time with the current time before incrementing the count. All of this state lives in
 * Entry's static fields, which Entry.onApplicationCreate sets up.
 */
package com.ec.union.enhancesp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ec.union.ad.sdk.api.ECSplashActivity;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Entry.logDebug(decode(0, 9, -22041) + activity.getLocalClassName());
        //如果是启动页创建，保存启动页类
        if (Entry.splashAvailable && activity instanceof ECSplashActivity) {
            // Remembers the concrete splash class so it can be relaunched later. It stays null
            // until a splash activity has been created.
            Entry.splashClass = activity.getClass();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Entry.logDebug(decode(35, 44, -14081) + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    //活动暂停
    @Override
    public void onActivityPaused(Activity activity) {
        Entry.logDebug(decode(9, 17, 32330) + activity.getLocalClassName());
        // The guard keeps the count from going negative when a pause arrives without a matching
        // resume.
        if (Entry.activeCount > 0) {
            Entry.activeCount--;
        }

        //处在后台
        if (Entry.activeCount == 0) {
            //记录最后暂停时间
            Entry.lastPauseTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Entry.logDebug(decode(26, 35, 24708) + activity.getLocalClassName());
    }

    //活动恢复
    @Override
    public void onActivityResumed(Activity activity) {
        Entry.logDebug(decode(17, 26, 27447) + activity.getLocalClassName());
        if (Entry.activeCount == 0) {
            if (Entry.splashAvailable) {
                long currentTime = System.currentTimeMillis();
                //判断时间间隔
                if (Entry.lastPauseTime > 0 && (currentTime - Entry.lastPauseTime) > Entry.splashIntervalMillis) {
                    //判断是否启动页，是否显示启动页，是否存在启动页
                    if (Entry.resumeSplashEnabled && !(activity instanceof ECSplashActivity) && Entry.splashClass != null) {
                        try {
                            Intent intent = new Intent(activity, Entry.splashClass);
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }

            }
        }
        // Incremented after the check, so the check sees the count before this activity is
        // included.
        Entry.activeCount++;
    }

    private static short[] encodedChars = {-22108, -22123, -22142, -22138, -22125, -22142, -22141, -22070, -22070, 32282, 32299,
            32319, 32313, 32303, 32302, 32359, 32359, 27493, 27474, 27460, 27458, 27482, 27474, 27475, 27418, 27418,
            24791, 24816, 24805, 24822, 24816, 24801, 24800, 24745, 24745, -14164, -14197, -14192, -14193, -14193,
            -14182, -14181, -14126, -14126};
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
