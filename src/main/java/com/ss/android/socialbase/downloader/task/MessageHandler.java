package com.ss.android.socialbase.downloader.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands each message to a callback, so a class can take messages on a looper
 * without extending Handler.
 */
public class MessageHandler extends Handler {

    public interface MessageCallback {
        void handleMessage(Message message);
    }

    private final MessageCallback callback;

    /**
     * Messages are handled on this looper's thread, whichever thread sent them.
     */
    public MessageHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message message) {
        // With a null callback, messages still leave the queue and are dropped.
        if (callback != null) {
            callback.handleMessage(message);
        }
    }
}
