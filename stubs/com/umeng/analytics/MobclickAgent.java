/*
 * Stand-in for the umeng analytics SDK's event agent (com.umeng.umsdk:common, not served here).
 * It keeps no session, so there is nothing to save when the process is killed.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.statistics.common.ULog;

public class MobclickAgent {
    public static void onKillProcess(Context context) {
        ULog.i("MobclickAgent", "onKillProcess");
    }
}
