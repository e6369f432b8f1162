package com.efs.sdk.base.core.util.http;

import android.support.annotation.NonNull;

import com.efs.sdk.base.core.util.task.TaskListener;
import com.efs.sdk.base.http.AbsHttpListener;
import com.efs.sdk.base.http.HttpEnv;
import com.efs.sdk.base.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpRequestBuilder {
    public HttpRequest2 request;
    private List<TaskListener<HttpResponse>> listeners;

    public final HttpRequestBuilder addListener(@NonNull AbsHttpListener absHttpListener) {
        if (listeners == null) {
            listeners = new ArrayList<>(5);
        }
        listeners.add(absHttpListener);
        return this;
    }

    public HttpRequestBuilder(@NonNull String url) {
        request = new HttpRequest2();
        request.url = url;
    }

    public final HttpRequestBuilder addHeader(String key, String value) {
        if (request.formParams == null) {
            request.formParams = new HashMap<>(5);
        }
        request.formParams.put(key, value);
        return this;
    }

    public final HttpRequestBuilder setParams(@NonNull Map<String, String> headers) {
        request.headers = headers;
        return this;
    }

    public final HttpRequest build() {
        HttpRequest httpRequest = new HttpRequest(request);
        if (listeners != null && listeners.size() > 0) {
            httpRequest.addListeners(listeners);
        }

        // 全局的配置部分
        List<TaskListener<HttpResponse>> apiGlobalListeners = HttpEnv.getInstance().getHttpListenerList();
        if (apiGlobalListeners != null && apiGlobalListeners.size() > 0) {
            httpRequest.addListeners(apiGlobalListeners);
        }
        return httpRequest;
    }
}
