package com.ss.android.downloadlib.jump;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A chain of steps, each fed the result of the one before: the first runs off the main thread
 * (it may block, e.g. on a request), the ones added with then run on the main thread, in order.
 * Nothing runs before execute.
 */
public class AsyncChain<I, O> {

    public interface Step<I, O> {
        O apply(I input);
    }

    /**
     * Cached pool: threads are added as needed and reclaimed when idle.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Every chain made through then shares this list, so a step added to any of them is added to
     * all.
     */
    private final List<Step<Object, Object>> steps;
    private final Object input;

    private AsyncChain(List<Step<Object, Object>> steps, Object input) {
        this.steps = steps;
        this.input = input;
    }

    @SuppressWarnings("unchecked")
    public static <I, O> AsyncChain<I, O> start(Step<I, O> step, I input) {
        List<Step<Object, Object>> steps = new ArrayList<>();
        steps.add((Step<Object, Object>) (Step<?, ?>) step);
        return new AsyncChain<>(steps, input);
    }

    @SuppressWarnings("unchecked")
    public <R> AsyncChain<O, R> then(Step<O, R> step) {
        steps.add((Step<Object, Object>) (Step<?, ?>) step);
        return new AsyncChain<>(steps, input);
    }

    /**
     * Each call runs the whole chain again. An exception in the first step ends the chain on the
     * worker thread.
     */
    public void execute() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                runOnMain(1, steps.get(0).apply(input));
            }
        });
    }

    /**
     * Each step is posted on its own, so other main-thread work may run between steps. Example:
     * with three steps, step 0 runs on the worker, then 1 and 2 on main; index 3 ends the chain.
     */
    private void runOnMain(final int index, final Object value) {
        if (index < steps.size()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    runOnMain(index + 1, steps.get(index).apply(value));
                }
            });
        }
    }
}
