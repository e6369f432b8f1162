/*
 * Runs background Runnables on a shared pool of two threads fed by a queue with Integer.MAX_VALUE
 * capacity, returning a Future, or null when submission throws.
 */
package com.efs.sdk.base.core.util.task;

import android.support.annotation.NonNull;

import com.efs.sdk.base.core.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

    private static short[] _reversed_ = {9063, 9060, 9073, 9004, 9079, 9078, 9067, 9070, 9004, 9057, 9069, 9068, 9057,
            9079, 9072, 9072, 9063, 9068, 9078, 4490, 4492, 4507, 4500, 4496, 4493, 4569, 4493, 4504, 4490, 4498, 4569,
            4508, 4491, 4491, 4502, 4491, 4568};

    /**
     * Core and maximum size are both 2, so the 10-minute keep-alive does not end these threads
     * unless core timeout is enabled. With this queue capacity, DiscardOldestPolicy only drops the
     * oldest queued task once that many tasks are waiting.
     */
    private static ThreadPoolExecutor executor =
            new ThreadPoolExecutor(2, 2, 10, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
                    new ThreadPoolExecutor.DiscardOldestPolicy());

    public static Future<?> submit(@NonNull Runnable run) {
        // Stays null if submit throws, for example for a null run, so callers must check it before
        // use.
        Future<?> f = null;
        try {
            f = executor.submit(run);
        } catch (Throwable e) {
            Log.e(decode(0, 19, 8962), decode(19, 37, 4601), e);
        }
        return f;
    }

    /**
     * 用异或密钥还原 [start, end) 区间内的字符串
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each char is the table entry XORed with the key and cut to 16 bits, and the result
            // has end - start chars.
            chars[i] = (char) (_reversed_[start + i] ^ key);
        }
        return new String(chars);
    }

}
