/*
 * Runs runnables, optionally delayed, on one named looper thread, and accepts posts made before
 * that thread is ready. The constructor creates the thread and start launches it. Until
 * onLooperPrepared builds the Handler under the shared lock, postDelayed parks each runnable and
 * its delay in pendingTasks. That queue is then replayed onto the new Handler. quit stops the
 * thread's looper.
 */
package com.ss.android.socialbase.downloader.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DelayedTaskExecutor {

    private LooperThread thread;

    private Handler handler;

    private Object lock = new Object();

    // Tasks posted before the looper thread has created its handler
    private Queue<PendingTask> pendingTasks = new ConcurrentLinkedQueue<>();

    /**
     * The second null check runs under the same lock that guards the Handler assignment, so a
     * queued task is always added before the Handler exists and is picked up by the replay loop. A
     * parked delay counts from the replay, not from the post: a 500 ms post made before start runs
     * about 500 ms after the looper is ready.
     */
    public void postDelayed(Runnable runnable, long j) {
        if (this.handler == null) {
            synchronized (this.lock) {
                if (this.handler == null) {
                    this.pendingTasks.add(new PendingTask(runnable, j));
                    return;
                }
            }
        }
        this.handler.postDelayed(runnable, j);
    }

    public DelayedTaskExecutor(String str) {
        this.thread = new LooperThread(str);
    }

    public void quit() {
        this.thread.quit();
    }

    public void start() {
        this.thread.start();
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    private class PendingTask {

        public Runnable runnable;

        public long delay;

        public PendingTask(Runnable runnable, long j) {
            this.runnable = runnable;
            this.delay = j;
        }
    }

    private class LooperThread extends HandlerThread {
        @Override // android.os.HandlerThread
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            Looper looper = getLooper();
            synchronized (DelayedTaskExecutor.this.lock) {
                DelayedTaskExecutor.this.handler = new Handler(looper);
            }
            while (!DelayedTaskExecutor.this.pendingTasks.isEmpty()) {
                PendingTask pendingTask = DelayedTaskExecutor.this.pendingTasks.poll();
                DelayedTaskExecutor.this.handler.postDelayed(pendingTask.runnable, pendingTask.delay);
            }
        }

        LooperThread(String str) {
            super(str);
        }
    }
}
