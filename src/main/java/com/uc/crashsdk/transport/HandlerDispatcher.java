/*
 * Runs caller runnables on one of four Android handlers, selected by an int type: 0, 1 and 3 each
 * use a lazily started background HandlerThread, and 2 uses the main looper. postDelayed wraps the
 * runnable in a TaskRunnable of task type 10 and records the runnable in pendingTasks alongside
 * that wrapper and the handler type. runTask type 10 clears the record and then runs the runnable.
 * cancel uses the record to find which handler holds the wrapper and removes it there. Thread
 * names and the error text are rebuilt from the masked table by decode.
 */
package com.uc.crashsdk.transport;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

public class HandlerDispatcher {
    /**
     * Volatile so that getHandler's unlocked null check sees a thread started under another
     * thread's lock.
     */
    private static volatile HandlerThread primaryThread;
    private static volatile HandlerThread secondaryThread;
    private static volatile HandlerThread tertiaryThread;
    /**
     * Each handler is assigned once, inside its ensure method, right after its thread starts.
     */
    private static Handler primaryHandler;
    private static Handler secondaryHandler;
    private static Handler mainHandler;
    private static Handler tertiaryHandler;
    /**
     * Read by decode in slices: 0–21, 21–40, 40–61 and 61–79, each slice with its own mask.
     */
    private static short[] encoded = {1521, 1514, 1519, 1514, 1515, 1523, 1514, 1444, 1520, 1516, 1526, 1505, 1509, 1504,
            1444, 1520, 1533, 1524, 1505, 1470, 1444, 3961, 3912, 3931, 3913, 3922, 3945, 3966, 3953, 3960, 3921, 3933,
            3934, 3954, 3931, 3924, 3934, 3926, 3935, 3912, 7417, 7368, 7387, 7369, 7378, 7401, 7422, 7409, 7412, 7381,
            7368, 7383, 7387, 7382, 7410, 7387, 7380, 7390, 7382, 7391, 7368, 2324, 2341, 2358, 2340, 2367, 2308, 2323,
            2332, 2326, 2361, 2341, 2335, 2358, 2361, 2355, 2363, 2354, 2341};
    // Maps a posted runnable to its wrapper task and handler type
    private static final HashMap<Object, Object[]> pendingTasks = new HashMap<>();

    public static void cancel(Runnable runnable) {
        if (runnable != null) {
            Object[] tuple;
            // Only the map access is locked; removeCallbacks runs outside the lock.
            synchronized (pendingTasks) {
                tuple = pendingTasks.get(runnable);
            }
            if (tuple != null) {
                int handlerType = ((Integer) tuple[1]).intValue();
                Handler handler = null;
                // An unknown type leaves handler null, so only the map entry is dropped.
                switch (handlerType) {
                    case 0:
                        handler = primaryHandler;
                        break;
                    case 1:
                        handler = secondaryHandler;
                        break;
                    case 2:
                        handler = mainHandler;
                        break;
                    case 3:
                        handler = tertiaryHandler;
                        break;
                }
                if (handler != null) {
                    handler.removeCallbacks((Runnable) tuple[0]);
                }
                // runTask may already have removed the entry, so this removal may find nothing to
                // remove.
                synchronized (pendingTasks) {
                    if (pendingTasks.get(runnable) != null) {
                        pendingTasks.remove(runnable);
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class so that two callers cannot both start a thread; the null check is
     * repeated under the lock.
     */
    private static synchronized void ensureTertiaryThread() {
        if (tertiaryThread == null) {
            tertiaryThread = new HandlerThread(decode(61, 79, 2391), 0);
            tertiaryThread.start();
            tertiaryHandler = new Handler(tertiaryThread.getLooper());
        }
    }

    /**
     * True from postDelayed until runTask type 10 or cancel drops the entry.
     */
    public static boolean isPending(Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        boolean pending;
        synchronized (pendingTasks) {
            pending = pendingTasks.get(runnable) != null;
        }
        return pending;
    }

    public static boolean postDelayed(int handlerType, Runnable runnable, long delayMsec) {
        if (runnable == null) {
            return false;
        }
        Handler handler = getHandler(handlerType);
        if (handler == null) {
            return false;
        }
        // Type 10 is the only task type that runTask handles.
        TaskRunnable task = new TaskRunnable(10, new Object[]{runnable});
        synchronized (pendingTasks) {
            // Keyed by the caller's runnable, so posting the same runnable again replaces the
            // stored wrapper and handler type.
            pendingTasks.put(runnable, new Object[]{task, Integer.valueOf(handlerType)});
        }
        return handler.postDelayed(task, delayMsec);
    }

    private static synchronized void ensurePrimaryThread() {
        if (primaryThread == null) {
            primaryThread = new HandlerThread(decode(21, 40, 3898), 10);
            primaryThread.start();
            primaryHandler = new Handler(primaryThread.getLooper());
        }
    }

    private static synchronized void ensureSecondaryThread() {
        if (secondaryThread == null) {
            secondaryThread = new HandlerThread(decode(40, 61, 7354), 0);
            secondaryThread.start();
            secondaryHandler = new Handler(secondaryThread.getLooper());
        }
    }

    /**
     * Invalid types throw instead of returning null; for example, 7 throws with "7" appended to
     * the decoded text.
     */
    public static Handler getHandler(int handlerType) {
        switch (handlerType) {
            case 0:
                // The unlocked check skips the lock once the thread exists; ensurePrimaryThread
                // checks again under the lock.
                if (primaryThread == null) {
                    ensurePrimaryThread();
                }
                return primaryHandler;
            case 1:
                if (secondaryThread == null) {
                    ensureSecondaryThread();
                }
                return secondaryHandler;
            case 2:
                // Unlike the worker handlers, this one is created without a lock.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                return mainHandler;
            case 3:
                if (tertiaryThread == null) {
                    ensureTertiaryThread();
                }
                return tertiaryHandler;
            default:
                throw new RuntimeException(decode(0, 21, 1412) + handlerType);
        }
    }

    public static void runTask(int taskType, Object[] taskArgs) {
        switch (taskType) {
            case 10:
                assert taskArgs != null;
                Runnable runnable = (Runnable) taskArgs[0];
                // Removed before running, so isPending is already false inside run and the
                // runnable can post itself again.
                synchronized (pendingTasks) {
                    if (pendingTasks.get(runnable) != null) {
                        pendingTasks.remove(runnable);
                    }
                }
                runnable.run();
                return;
            default:
                assert false;
                return;
        }
    }

    public static boolean post(int handlerType, Runnable runnable) {
        // A zero delay queues the task behind messages already in that handler's queue.
        return postDelayed(handlerType, runnable, 0);
    }

    // Rebuilds a string from the XOR-masked table
    private static String decode(int start, int end, int mask) {
        // The result has end − start chars; decode(21, 40, 3898) yields 19.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ mask);
        }
        return new String(chars);
    }
}
