/*
 * Wraps a ListenerCallback so it can run on a thread or be called directly, handing its result to
 * registered TaskListeners. execute calls the callback, then every listener's before, then every
 * listener's result, each in list order. Any Throwable stops the remaining steps and is logged as
 * a warning.
 */
package com.efs.sdk.base.core.util.task;

import android.support.annotation.NonNull;

import com.efs.sdk.base.core.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 可运行的任务，执行后通知结果监听器
 */
public class TaskRunner<T> implements Runnable {

    private static short[] _reversed_ = {
            898, 897, 916, 969, 914, 915, 910, 907, 969, 900,
            904, 905, 900, 914, 917, 917, 898, 905, 915
    };

    /**
     * 任务
     */
    private ListenerCallback<T> task;

    /**
     * 结果监听器
     */
    private List<TaskListener<T>> listeners = new ArrayList<>(5);

    /**
     * Listeners are added later through addListeners; a runner without any listeners just runs the
     * task.
     */
    public TaskRunner(@NonNull ListenerCallback<T> task) {
        this.task = task;
    }

    /**
     * Returns the task's result even when a listener throws later, because out is assigned before
     * the listener loops. It is null only when the task failed or itself returned null.
     */
    public final T execute() {
        T out = null;
        try {
            for (TaskListener<T> listener : listeners) {
            }
            out = task.execute();
            for (TaskListener<T> listener : listeners) {
                listener.before(task, out);
            }
            for (TaskListener<T> listener : listeners) {
                listener.result(out);
            }
        } catch (Throwable e) {
            Log.w(decode(0, 19, 999), e);
            for (TaskListener<T> listener : listeners) {
            }
        }
        return out;
    }

    @Override
    public void run() {
        execute();
    }

    /**
     * 添加结果监听器
     */
    public final void addListeners(@NonNull List<TaskListener<T>> listeners) {
        // Appends without removing duplicates, so a listener added twice is notified twice.
        this.listeners.addAll(listeners);
    }

    /**
     * 用异或密钥还原 [start, end) 区间内的字符串
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each char is a table entry XORed with the key, so the result has end - start chars.
            chars[i] = (char) (_reversed_[start + i] ^ key);
        }
        return new String(chars);
    }
}
