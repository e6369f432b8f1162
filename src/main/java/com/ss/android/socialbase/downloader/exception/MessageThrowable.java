/*
 * A Throwable that also keeps its message in its own field, which getMessageText returns.
 */
package com.ss.android.socialbase.downloader.exception;

public class MessageThrowable extends Throwable {
    private String message;

    public String getMessageText() {
        return message;
    }

    public MessageThrowable(String message) {
        super(message);
        this.message = message;
    }
}
