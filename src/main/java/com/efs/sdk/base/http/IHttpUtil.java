package com.efs.sdk.base.http;

import java.io.File;
import java.util.Map;

/**
 * Sends the reporter's requests; failures come back in the response, never as exceptions.
 */
public interface IHttpUtil {

    /**
     * Callers read succ and getHttpCode; there is no exception path.
     */
    HttpResponse get(String url, Map<String, String> headers);

    HttpResponse post(String url, Map<String, String> headers, byte[] body);

    /**
     * Posts the file as a multipart part.
     */
    HttpResponse post(String url, Map<String, String> headers, File file);

    /**
     * Posts the bytes as a multipart part.
     */
    HttpResponse postAsFile(String url, Map<String, String> headers, byte[] body);
}
