/*
 * Holds executors shared across the library: a static cached pool, a static single-thread
 * scheduler, and a factory for fixed-size pools. Threads in those fixed pools are named from
 * BASE_LIB_NAME, a decoded nine-character infix and a running number.
 */
package com.bytedance.pangle.abi;

import com.bytedance.pangle.ZeusConstants;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    /**
     * Both static executors are created when the class loads and are shared by every caller.
     */
    public static Executor cachedThreadPool = Executors.newCachedThreadPool();

    public static ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Each call makes a new pool with its own counter starting at 1. For count 3, the first
     * threads are numbered 1 to 3, and any replacement threads get higher numbers.
     */
    public static ExecutorService newNamedFixedPool(int count) {
        return Executors.newFixedThreadPool(count, new ThreadFactory() {

            private AtomicInteger counter = new AtomicInteger(1);

            @Override
            public final Thread newThread(Runnable r) {
                return new Thread(r, (ZeusConstants.BASE_LIB_NAME +
                        decodeString(0, 9, -4680)
                        + counter.getAndIncrement()));
            }

            private static String decodeString(int start, int end, int key) {
                char[] charsArray = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    charsArray[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(charsArray);
            }

            private static short[] encodedChars = {-4715, -4623, -4650, -4661, -4660, -4647, -4652, -4652, -4715};
        });
    }

}
