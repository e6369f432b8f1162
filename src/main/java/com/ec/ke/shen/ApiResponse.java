package com.ec.ke.shen;

/**
 * The frequency controller's result: a code and a message.
 */
public class ApiResponse {
    /**
     * The code is a string, so compare it with equals rather than as a number.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
