package com.ec.ke.shen;

/**
 * Gets the result of a request; null when the request failed.
 */
public interface ResultCallback<T> {
    /**
     * Callers cannot tell a failed request from one whose real result is null.
     */
    void onResult(T result);
}
