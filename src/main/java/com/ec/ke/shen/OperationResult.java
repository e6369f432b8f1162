package com.ec.ke.shen;

/**
 * The answer to one blocking HTTP request made through Ut.httpGet/httpPost.
 */
public class OperationResult {
    /**
     * The HTTP status, -1 when no answer came.
     */
    public final int code;
    /**
     * The response body, "" when no answer came.
     */
    public final String body;

    /**
     * Only this package can build a result. Both fields are final once set.
     */
    OperationResult(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
