/*
 * Android Handler that forwards each non-null message on its looper to a callback held only
 * weakly, so once the callback is garbage-collected, messages are silently dropped.
 */
package com.ss.android.downloadlib.jump;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MessageHandler extends Handler {

    WeakReference<Callback> callbackRef;

    public interface Callback {
        void onMessage(Message message);
    }

    @Override
    public void handleMessage(Message message) {
        // The weak reference lets the callback's owner be collected while messages are still
        // queued.
        Callback callback = this.callbackRef.get();
        if (callback != null && message != null) {
            callback.onMessage(message);
        }
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper);
        this.callbackRef = new WeakReference<>(callback);
    }
}
