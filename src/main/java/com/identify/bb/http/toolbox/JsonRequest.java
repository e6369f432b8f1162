/*
 * Sends a JSONObject as a UTF-8 body with a JSON content type and turns the reply bytes back into
 * a JSONObject for the result callback. getHeaders, getBody, parseNetworkResponse and
 * deliverResponse are the Request hooks overridden here. A reply that fails to parse becomes a
 * Response carrying an ErrorInfo instead of a value.
 */
package com.identify.bb.http.toolbox;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import li.xue.verify.ErrorCallback;
import li.xue.verify.ErrorInfo;
import li.xue.verify.NetworkResponse;
import li.xue.verify.Request;
import li.xue.verify.Response;
import li.xue.verify.ResultCallback;

/**
 * JSON request: the JSONObject is sent as the body, and the reply is parsed as a JSONObject and
 * handed to the ResultCallback. getExtraHeaders() gives the request's own headers; subclasses put
 * theirs there.
 */
public class JsonRequest extends Request<JSONObject> {
    private final JSONObject jsonRequest;
    private final ResultCallback<JSONObject> callback;

    public JsonRequest(int method, String url, JSONObject jsonRequest, ResultCallback<JSONObject> callback, ErrorCallback errorCallback) {
        super(method, url, errorCallback);
        this.jsonRequest = jsonRequest;
        this.callback = callback;
    }

    public Map<String, String> getExtraHeaders() {
        return Collections.emptyMap();
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        // Extra headers are merged after the content type, so a subclass that returns a
        // Content-Type key replaces the default one.
        headers.putAll(getExtraHeaders());
        return headers;
    }

    @Override
    protected byte[] getBody() {
        // A null object sends no body at all, rather than the text null.
        return jsonRequest == null ? null : jsonRequest.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The whole reply is decoded as UTF-8 whatever charset the server names. Text that is
            // not a JSON object, such as an array or an empty body, throws JSONException.
            return new Response<JSONObject>(new JSONObject(new String(response.data, StandardCharsets.UTF_8)), null);
        } catch (JSONException e) {
            return new Response<JSONObject>(new ErrorInfo(e.toString(), e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        callback.onResult(response);
    }
}
