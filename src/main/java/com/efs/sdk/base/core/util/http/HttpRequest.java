/*
 * Runs an HttpCall as a task whose result is an HttpResponse. executeSync writes a method string
 * built from the table onto the call, then runs the call synchronously through the inherited
 * execute.
 */
package com.efs.sdk.base.core.util.http;

import android.support.annotation.NonNull;

import com.efs.sdk.base.core.util.task.TaskRunner;
import com.efs.sdk.base.http.HttpResponse;

public final class HttpRequest extends TaskRunner<HttpResponse> {
    private static short[] strings = {2164, 2155, 2167, 2160};

    HttpRequest(@NonNull HttpCall request) {
        super(request);
        // Keeps the same call object that was handed to the superclass, so executeSync can set its
        // method before execute runs it.
        this.request = request;
    }

    public HttpCall request;

    @NonNull
    public final HttpResponse executeSync() {
        // 设置请求方法后同步执行
        request.method = decrypt(0, 4, 2052);
        return execute();
    }

    /**
     * Builds a string of length end minus start by XOR-ing each table entry in that range with
     * key; end must not pass the table's length.
     */
    private static String decrypt(int start, int end, int key) {
        char[] s = new char[end - start];
        for (int i = 0; i < end - start; i = i + 1) {
            s[i] = (char) (strings[i + start] ^ key);
        }
        return new String(s);
    }
}
