/*
 * Creates threads named with the prefix, a one-character separator from decode, and a counter
 * starting at 1. In non-daemon mode each thread is forced to non-daemon and priority 5 (normal).
 * When daemon is true, the thread keeps the daemon status and priority it inherits from the thread
 * that creates it.
 */
package com.ss.android.socialbase.downloader.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final boolean daemon;
    private final String namePrefix;
    private final AtomicInteger threadCounter;

    public NamedThreadFactory(String prefix) {
        this(prefix, false);
    }

    public NamedThreadFactory(String prefix, boolean daemon) {
        this.threadCounter = new AtomicInteger();
        this.namePrefix = prefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet makes the first thread's number 1 and keeps numbers unique across
        // threads calling concurrently.
        Thread thread = new Thread(r, this.namePrefix + decode(0, 1, -8043) + this.threadCounter.incrementAndGet());
        if (!this.daemon) {
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
        }
        return thread;
    }

    private static String decode(int i, int i2, int key) {
        char[] array = new char[i2 - i];
        for (int i3 = 0; i3 < i2 - i; i3++) {
            array[i3] = (char) (key ^ encodedChars[i + i3]);
        }
        return new String(array);
    }

    private static short[] encodedChars = new short[]{(short) -8008};
}
