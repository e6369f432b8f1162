/*
 * Builds an HttpRequest from a URL, headers, query parameters and listeners. Calls to the builder
 * fill in one shared HttpCall. build then appends the parameters to its URL and wraps it in a
 * request. The request gets the builder's own listeners first and then the global ones from
 * HttpEnv.
 */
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
    public HttpCall request;
    private List<TaskListener<HttpResponse>> listeners;

    /**
     * The list is created on first use, so a builder that never gets a listener keeps it null and
     * build skips it.
     */
    public final HttpRequestBuilder addListener(@NonNull AbsHttpListener absHttpListener) {
        if (listeners == null) {
            listeners = new ArrayList<>(5);
        }
        listeners.add(absHttpListener);
        return this;
    }

    public HttpRequestBuilder(@NonNull String url) {
        request = new HttpCall();
        request.url = url;
    }

    public final HttpRequestBuilder addHeader(String key, String value) {
        if (request.headers == null) {
            request.headers = new HashMap<>(5);
        }
        request.headers.put(key, value);
        return this;
    }

    /**
     * Replaces any map set before and keeps the caller's map itself; build reads it later, so
     * changes made after this call still show up.
     */
    public final HttpRequestBuilder setParams(@NonNull Map<String, String> formParams) {
        request.formParams = formParams;
        return this;
    }

    /**
     * build rewrites request.url in place, so each call to it appends the parameters again.
     */
    public final HttpRequest build() {
        // The parameters travel in the address's query; their values come encoded.
        if (request.formParams != null) {
            StringBuilder url = new StringBuilder(request.url);
            for (Map.Entry<String, String> param : request.formParams.entrySet()) {
                // The first parameter gets '?' unless the URL already has one, and the rest get
                // '&'; for base "h/p" with a=1 then b=2 this gives "h/p?a=1&b=2", in the map's
                // iteration order.
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
            }
            request.url = url.toString();
        }
        HttpRequest httpRequest = new HttpRequest(request);
        if (listeners != null && listeners.size() > 0) {
            httpRequest.addListeners(listeners);
        }

        // 全局的配置部分
        List<TaskListener<HttpResponse>> apiGlobalListeners = HttpEnv.getInstance().getHttpListenerList();
        // Global listeners are added after the per-request ones.
        if (apiGlobalListeners != null && apiGlobalListeners.size() > 0) {
            httpRequest.addListeners(apiGlobalListeners);
        }
        return httpRequest;
    }
}
