package com.identify.api;

/**
 * A refused identity: the server's result code and its message.
 */
public class FailResult {
    public int resultCode;
    public String msg;

    /**
     * Keeps the code and message as given, with no check.
     */
    public FailResult(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }
}
