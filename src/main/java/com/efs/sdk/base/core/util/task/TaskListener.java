package com.efs.sdk.base.core.util.task;

/**
 * Told of a task's result by TaskRunner: before with the task, then result.
 */
public interface TaskListener<T> {

    /**
     * The task comes along so a listener can tell which task answered.
     */
    void before(ListenerCallback<T> task, T result);

    void result(T result);
}
