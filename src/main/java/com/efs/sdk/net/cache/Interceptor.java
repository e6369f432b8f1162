package com.efs.sdk.net.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * What an HTTP client's hook tells of each request, under an id from nextId: its start, its
 * response's headers, and its response body's stream (the hook reads the stream returned).
 */
public interface Interceptor {

    /**
     * Events are matched by id, so each request needs a distinct one.
     */
    String nextId();

    void onRequestStart(RequestEvent request);

    void onHeaderReceived(ResponseEvent response);

    /**
     * requestId ties this body to the onRequestStart and onHeaderReceived calls with the same id.
     */
    InputStream interceptStream(String requestId, String mimeType, String contentEncoding, InputStream in);

    /**
     * The hook dropped what it told so far.
     */
    void onReset();

    interface RequestEvent {

        String requestId();

        String host();

        String path();

        /**
         * The bytes the request sends, or null.
         */
        byte[] body() throws IOException;
    }

    interface ResponseEvent {

        String requestId();

        int code();
    }
}
