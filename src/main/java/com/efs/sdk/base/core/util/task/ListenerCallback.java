package com.efs.sdk.base.core.util.task;

/**
 * The work a TaskRunner runs.
 */
public interface ListenerCallback<T> {

    /**
     * Its return value is what TaskListener.before and result then receive.
     */
    T execute();
}
