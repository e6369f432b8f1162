/*
 * Provides one background-priority HandlerThread that starts when the class is first initialized,
 * with its name restored from _reversed_ by decode.
 */
package com.efs.sdk.base.core.util.task;

import android.os.HandlerThread;
import android.os.Process;

public final class WorkerThreadHolder {

    private static short[] _reversed_ = {2457, 2458, 2447, 2513, 2462, 2461, 2447, 2457};

    /**
     * 后台 HandlerThread，类加载时启动
     */
    public static HandlerThread thread = new HandlerThread(decode(0, 8, 2556), Process.THREAD_PRIORITY_BACKGROUND);
    static {
        // The static initializer runs once per class load, so start is called only once, and the
        // thread is already running when other code first reads the field.
        thread.start();
    }

    /**
     * 用异或密钥还原 [start, end) 区间内的字符串
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (_reversed_[start + i] ^ key);
        }
        return new String(chars);
    }
}
