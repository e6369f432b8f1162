/*
 * Tracks whether the app is in the foreground by listening to Application activity lifecycle
 * callbacks, and notifies registered listeners of foreground and background switches. getInstance
 * exposes one shared instance, and init must receive the Application before any lifecycle events
 * are seen. The callbacks keep the hash code of the latest started or resumed activity. They
 * dispatch foreground when that id goes from 0 to non-zero, and background when that same activity
 * stops. isForeground reads the state set by those dispatches; before the first dispatch it asks
 * ActivityManager whether the process has foreground importance.
 */
package com.ss.android.socialbase.downloader.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity 生命周期监听管理器，用于判断应用是否处于前台，并监听前后台切换事件
 */
public class ForegroundMonitor {

    /** 编码后的字符串数据，按区间和密钥异或还原 */
    private static short[] ENCODED = {5576, 5578, 5597, 5568, 5599, 5568, 5597, 5584};

    /**
     * 外部设置的回调接口
     */
    public interface Callback {
    }

    /**
     * 应用前后台切换监听接口
     */
    public interface ForegroundListener {

        /**
         * 应用从后台返回前台时回调（主线程）
         */
        @MainThread void onForeground();

        /**
         * 应用从前台切换到后台时回调（主线程）
         */
        @MainThread void onBackground();
    }

    /**
     * 监听器列表，支持多个监听回调
     */
    private final List<ForegroundListener> listeners = new ArrayList<>();

    /** 应用 Application 引用 */
    private Application app;

    /** 外部设置的回调 */
    private Callback callback;

    /**
     * 应用前台状态：
     * -1：未初始化
     *  0：处于后台
     *  1：处于前台
     */
    private volatile int foregroundState = -1;

    /** 当前是否处于暂停状态（Activity onPause 后为 true） */
    private volatile boolean paused = false;

    /** 当前前台 Activity 的 hashCode，0 表示无前台 Activity */
    private int currentActivityId;

    /** 当前前台的 Activity 弱引用，防止内存泄漏 */
    private WeakReference<Activity> topActivity;

    /**
     * 通过判断应用进程是否处于前台重要级别，由此判断App是否在前台
     */
    private boolean isProcessForeground() {
        // Only a process whose name equals the package name counts. A missing Application, an
        // empty process list, or any exception gives false.
        try {
            if (null == app) {
                return false;
            }
            // The system service name is decoded. If the returned object is not an
            // ActivityManager, the cast throws and the catch below returns false.
            ActivityManager am = (ActivityManager) app.getSystemService(decode(0, 8, 5545));
            String pkn = app.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> rapis = am.getRunningAppProcesses();
            if (null == rapis || rapis.isEmpty()) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo rapi : rapis) {
                if (rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && TextUtils.equals(rapi.processName, pkn)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 监听器添加方法
     */
    public void addListener(ForegroundListener listener) {
        // Null is ignored, and an equal listener is not added twice, so each listener is called
        // once per event.
        if (null == listener) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 获取监听器快照，无监听器时返回 null
     */
    private Object[] snapshotListeners() {
        // The copy is taken under the lock so that callbacks run without holding it, which lets a
        // listener add or remove listeners during dispatch. It returns null instead of an empty
        // array.
        synchronized (listeners) {
            Object[] arr = null;
            if (listeners.size() > 0) {
                arr = listeners.toArray();
            }
            return arr;
        }
    }

    /**
     * 监听器移除
     */
    public void removeListener(ForegroundListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * 应用从前台切换到后台方法
     */
    private void dispatchOnBackground() {
        // The state is set before listeners run, so a listener that calls isForeground already
        // sees the new state.
        foregroundState = 0;
        Object[] arr = snapshotListeners();
        if (arr == null) {
            return;
        }
        for (Object o : arr) {
            ((ForegroundListener) o).onBackground();
        }
    }

    /**
     * 应用从后台切换到前台方法
     */
    private void dispatchOnForeground() {
        foregroundState = 1;
        Object[] arr = snapshotListeners();
        if (arr == null) {
            return;
        }
        for (Object o : arr) {
            ((ForegroundListener) o).onForeground();
        }
    }

    /**
     * 单例持有类
     */
    private static class InstanceHolder {
        private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    }

    /**
     * 获取单例
     */
    public static ForegroundMonitor getInstance() {
        return ForegroundMonitor.InstanceHolder.INSTANCE;
    }

    /**
     * 初始化生命周期监听事件并赋值Application
     */
    public void init(Context ctx) {
        // The first check is a fast path without a lock; the second check inside the lock stops
        // two racing threads from registering the callbacks twice. A Context that is not an
        // Application is ignored, which leaves app null, so isProcessForeground returns false.
        if (null != app) {
            return;
        }
        if (ctx instanceof Application) {
            synchronized (this) {
                if (null != app) {
                    return;
                }
                app = (Application) ctx;
                app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * 初始化
     */
    private ForegroundMonitor() {
    }

    /**
     * 设置回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 应用生命周期监听事件实现
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        /**
         * onStarted()代表Activity页面可见，但还无法交互
         * 当App存活冷启动，首个界面的Activity执行onStarted生命周期，
         * 此后从后台切换至前台时，最后打开的Activity执行onStarted生命周期
         */
        @Override public void onActivityStarted(Activity activity) {
            // Trace: A starts with id 0, so the id becomes A and foreground is dispatched. B
            // starts, so the id becomes B with no dispatch. A stops, but A is not B, so nothing
            // happens. Leaving the app pauses and stops B, which resets the id to 0 and dispatches
            // background.
            topActivity = new WeakReference<>(activity);
            int oldId = currentActivityId;
            // A null activity keeps the old id, so it can neither reset tracking nor trigger a
            // dispatch.
            currentActivityId = (activity != null ? activity.hashCode() :  oldId);
            paused = false;
            if (oldId == 0) {
                dispatchOnForeground();
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override public void onActivityDestroyed(Activity activity) {
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /**
         * 当App从后台切换前台或冷启动存活，执行Activity生命周期顺序为 onStarted -> onResumed
         * 而后再从前台切换到后台执行Activity生命周期为 onPaused -> onStopped
         */
        @Override public void onActivityPaused(Activity activity) {
            paused = true;
            //若尚未记录activityId，在onPause事件时初始化activityId
            if (currentActivityId == 0 && null != activity) {
                currentActivityId = activity.hashCode();
            }
        }

        @Override public void onActivityResumed(Activity activity) {
            int oldId = currentActivityId;
            paused = false;
            currentActivityId = (activity != null ? activity.hashCode() :  oldId);
            // Resume can also be the first event after init, so it dispatches foreground when no
            // id was recorded yet.
            if (oldId == 0) {
                dispatchOnForeground();
            }
        }

        /**
         * 当App从前台切换至后台，最后打开的Activity执行onPaused生命周期，此后执行onStopped生命周期
         */
        @Override public void onActivityStopped(Activity activity) {
            // Only stopping the tracked activity means going to background; stops of older
            // activities after a newer one started are ignored.
            if (null != activity && activity.hashCode() == currentActivityId) {
                currentActivityId = 0;
                dispatchOnBackground();
            }
            paused = false;
        }
    };

    /**
     * 是否在前台方法
     */
    public boolean isForeground() {
        // The volatile field is read once. The value -1 lasts only until the first query or
        // dispatch, and the queried result is cached, so later changes come only from dispatches.
        int state = foregroundState;
        if (state == -1) {
            state = (isProcessForeground() ? 1 :  0);
            foregroundState = state;
        }
        return state == 1;
    }

    /**
     * 是否可见
     */
    public boolean isActivityVisible() {
        // Visible means in the foreground and not between an onPause and the next start, resume or
        // stop.
        if (!isForeground()) {
            return false;
        }
        return !paused;
    }

    /**
     * 取出 [start, end) 区间的数据并与 key 异或得到字符串
     */
    private static String decode(int start, int end, int key) {
        // Same rule as in PermissionFragment: each char is the stored value XOR key, and the
        // length is end - start.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
