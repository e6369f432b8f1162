package com.efs.sdk.base.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer to one request. succ follows the HTTP code (2xx) until the reply's own code says
 * otherwise; a response that got no code keeps -1.
 */
public class HttpResponse {

    public boolean succ = false;
    public String data;
    public Map<String, String> extra = new HashMap<>();
    /**
     * -1 marks a request that got no HTTP reply. succ stays false for it.
     */
    private int httpCode = -1;
    private String bizCode;
    private String reqUrl;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
        // Setting the code resets succ and overrides any earlier change to it, so set the code
        // before applying the reply's own code. For example, 204 gives true and 304 gives false.
        succ = httpCode >= 200 && httpCode < 300;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }
}
