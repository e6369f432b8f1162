/*
 * Hands each network broadcast to TaskExecutor by submitting this receiver as a task. run reads
 * the network type for the app context from the global environment, logs it, and stores it in
 * ConfigStore under NET_TYPE_KEY. Every broadcast triggers a fresh lookup that overwrites the
 * stored value, so the value written by the last run is the one kept.
 */
package com.efs.sdk.base.core.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.efs.sdk.base.core.config.ConfigStore;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.NetworkUtil;
import com.efs.sdk.base.core.util.task.TaskExecutor;

/**
 * 监听网络状态变化的 receiver。
 * <p>在网络环境发生变化时重新获取网络类型并写入配置。
 */
public final class NetworkChangeReceiver extends BroadcastReceiver implements Runnable {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver holds no state between runs, so the same instance can be submitted on every
        // broadcast.
        TaskExecutor.submit(this);
    }

    @Override
    public void run() {
        ConfigStore configStore = ConfigStore.getInstance();
        // The context comes from the global environment, not from onReceive's context argument.
        Context context = ControllerCenter.getGlobalEnvStruct().mAppContext;
        String netType = NetworkUtil.getNetworkType(context);
        Log.w(decode(0, 16, -21797), decode(16, 32, -23421) + netType);
        // This key equals NET_TYPE_KEY, so other code can read the value through that constant.
        configStore.storage.put(decode(32, 35, -24559), netType);
    }

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {-21826,-21827,-21848,-21771,-21838,-21835,-21827,-21836,-21771,-21834,-21830,-21835,-21830,-21828,-21826,-21847,-23315,-23322,-23305,-23308,-23316,-23311,-23320,-23389,-23328,-23317,-23326,-23315,-23324,-23322,-23367,-23389,-24449,-24460,-24475};

    /** The storage key of the network type (after strings: statics start in order). */
    public static final String NET_TYPE_KEY = decode(32, 35, -24559);
}
