package com.efs.sdk.base.http;

import com.efs.sdk.base.core.util.http.UrlConnectionHttpUtil;
import com.efs.sdk.base.core.util.task.TaskListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What every request shares: the client that sends it and the listeners told of each response.
 */
public final class HttpEnv {

    private static final HttpEnv INSTANCE = new HttpEnv();

    /**
     * A copy-on-write list lets listeners be added while a response is dispatched, with no
     * ConcurrentModificationException. Each add copies the list.
     */
    private final List<TaskListener<HttpResponse>> httpListeners = new CopyOnWriteArrayList<>();

    private HttpEnv() {
    }

    public static HttpEnv getInstance() {
        return INSTANCE;
    }

    public IHttpUtil getHttpUtil() {
        // Every request uses the URLConnection client.
        return UrlConnectionHttpUtil.getInstance();
    }

    public List<TaskListener<HttpResponse>> getHttpListenerList() {
        // This is the live list, so adding to it registers a listener.
        return httpListeners;
    }
}
