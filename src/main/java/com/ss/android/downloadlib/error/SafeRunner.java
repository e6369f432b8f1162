package com.ss.android.downloadlib.error;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class SafeRunner {

    /**
     * 执行闭包并返回结果；异常会被上报，errMsg 为空时上报后继续抛出
     *
     * @param shouldReport 传给 AdErrorLogger.reportError，为 true 时可能抛出 ReportedException
     * @param errMsg       错误信息，为空时异常继续抛出
     * @param task         要执行的任务
     * @param <T>          返回值泛型
     * @return 闭包的返回值，异常被捕获时为 null
     */
    public static <T> T callSafely(boolean shouldReport, String errMsg, @NonNull Task<T> task) {
        T result = null;
        try {
            result = task.call();
        } catch (Throwable tr) {
            // Passed through without reporting, so an exception raised by AdErrorLogger's debug
            // check is not fed back into it.
            if (tr instanceof ReportedException) {
                throw tr;
            }
            // With shouldReport true on a debuggable device, this throws ReportedException and the
            // lines below are skipped.
            AdErrorLogger.getInstance().reportError(shouldReport, tr, errMsg);
            // A non-empty errMsg swallows the failure, and the method then returns null.
            if (TextUtils.isEmpty(errMsg)) {
                throw tr;
            }
        }
        return result;
    }

    /**
     * 执行 runnable，异常上报后继续抛出
     *
     * @param runnable   可执行代码
     */
    public static void runSafely(final Runnable runnable) {
        callSafely(new Task<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * 执行闭包并返回结果，异常上报后继续抛出
     *
     * @param task 要执行的任务
     * @param <T>  返回值泛型
     * @return 闭包的返回值
     */
    public static <T> T callSafely(Task<T> task) {
        // A null errMsg means every failure is rethrown after reporting.
        return callSafely(true, null, task);
    }

    public interface Task<T> {
        T call();
    }
}
