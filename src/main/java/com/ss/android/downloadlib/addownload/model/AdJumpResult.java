/*
 * Records the outcome of a jump as a type with an optional code and message. The shorter
 * constructors default the code to 0 and the message to null, and no setters exist, so a result
 * can't change after it is built.
 */
package com.ss.android.downloadlib.addownload.model;

public class AdJumpResult {
    private int type;
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public AdJumpResult(int type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public AdJumpResult(int type, int code) {
        this(type, code, null);
    }

    public String getMessage() {
        return message;
    }


    public AdJumpResult(int type) {
        this(type, 0, null);
    }

    public AdJumpResult(int type, String message) {
        this(type, 0, message);
    }
}
