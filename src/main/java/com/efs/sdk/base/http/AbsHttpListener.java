package com.efs.sdk.base.http;

import com.efs.sdk.base.core.util.task.ListenerCallback;
import com.efs.sdk.base.core.util.task.TaskListener;

/**
 * A request's listener: onResult sees every response first (it may still turn succ off), then
 * onSuccess or onError follows succ.
 */
public abstract class AbsHttpListener implements TaskListener<HttpResponse> {

    public abstract void onSuccess(HttpResponse response);

    public abstract void onError(HttpResponse response);

    public abstract void onResult(ListenerCallback callback, Object result);

    @Override
    public final void before(ListenerCallback<HttpResponse> callback, HttpResponse response) {
        // onResult sees the response before result() reads succ. Any change it makes to succ
        // decides between onSuccess and onError.
        onResult(callback, response);
    }

    @Override
    public final void result(HttpResponse response) {
        // A null response goes to onError, so onError must accept null.
        if (response != null && response.succ) {
            onSuccess(response);
        } else {
            onError(response);
        }
    }
}
