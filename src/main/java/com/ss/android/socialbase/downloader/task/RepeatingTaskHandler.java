/*
 * Schedules Delayed tasks as messages on a single background looper and reschedules each one for
 * as long as its getDelay call returns a positive value. sendDelayed queues the first run;
 * handleMessage calls getDelay and feeds a positive result back into sendDelayed, so the task
 * itself decides when to stop. All instances share the looper created once in LooperHolder, but
 * each instance owns its own Handler. release therefore clears only that instance's pending
 * messages and stops it from queueing more.
 */
package com.ss.android.socialbase.downloader.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

/**
 * Runs Delayed tasks on one looper thread shared by every instance.
 */
public final class RepeatingTaskHandler implements Handler.Callback {

    /**
     * Volatile so that after release on another thread, schedule sees null and drops new work.
     */
    private volatile Handler handler = new Handler(LooperHolder.looper, this);

    /**
     * getDelay is the only method handleMessage calls on a task, so each run consists of that
     * call.
     */
    public interface Delayed {
        // Returns the delay before the next run; a non-positive value stops rescheduling
        long getDelay();
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(@NonNull Message message) {
        // Returns true for every message, so the Handler's own handleMessage is never reached.
        switch (message.what) {
            // Code 0 is the only message code sendDelayed uses; any other code skips the switch
            // and is still consumed.
            case 0:
                try {
                    Delayed delayed = (Delayed) message.obj;
                    // A task that throws is not rescheduled.
                    long nextDelay = delayed.getDelay();
                    if (nextDelay > 0) {
                        sendDelayed(delayed, nextDelay);
                        break;
                    }
                } catch (Throwable th) {
                    // The exception is printed and swallowed so that one failing task cannot end
                    // the shared looper thread that serves every other instance.
                    th.printStackTrace();
                    break;
                }
                break;
        }
        return true;
    }

    public void release() {
        // Read once into a local so that the null check and the removal act on the same Handler
        // even if another thread releases at the same time.
        Handler handler = this.handler;
        if (handler != null) {
            // The field is cleared before pending messages are removed, so later schedule calls do
            // not queue new ones.
            this.handler = null;
            // A null token removes every pending message of this Handler only; other instances use
            // the same looper but their own Handlers, so their tasks keep running.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Queues one run of delayed after j milliseconds, or does nothing once release has cleared the
     * handler. Message.obtain takes a pooled message, and code 0 matches the case handleMessage
     * acts on.
     */
    public void sendDelayed(Delayed delayed, long j) {
        Handler handler = this.handler;
        if (handler != null) {
            Message obtain = Message.obtain();
            obtain.what = 0;
            obtain.obj = delayed;
            handler.sendMessageDelayed(obtain, j);
        }
    }

    /**
     * Gives other code the shared looper; the first access to LooperHolder starts the thread.
     */
    public static Looper getLooper() {
        return LooperHolder.looper;
    }

    /**
     * The looper thread starts on first use of this holder; JVM class initialization makes that
     * happen once.
     */
    private static class LooperHolder {

        private static short[] encodedChars = {4014, 3973, 3997, 3972, 3974, 3973, 3979, 3982, 4029, 3979, 3998, 3977, 3970,
                4014, 3973, 3981};

        private static final Looper looper;

        static {
            // The thread must be started before getLooper, which waits until the thread's looper
            // exists; the thread name is decoded from encodedChars with key 4074.
            HandlerThread handlerThread = new HandlerThread(decodeString(0, 16, 4074));
            handlerThread.start();
            looper = handlerThread.getLooper();
        }

        // XOR-decodes the slice [start, end) of encodedChars with the given key
        private static String decodeString(int start, int end, int key) {
            char[] temp = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                temp[i] = (char) (encodedChars[start + i] ^ key);
            }
            return new String(temp);
        }
    }
}
