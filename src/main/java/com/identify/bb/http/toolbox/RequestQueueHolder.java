/*
 * The synchronized getter makes concurrent first calls agree on one NetworkQueue, which the static
 * field then keeps for every later caller.
 */
package com.identify.bb.http.toolbox;

import android.content.Context;

import li.xue.verify.NetworkQueue;

/**
 * Gives the app's request queue, started on first use and shared by every caller. The context is
 * not needed: nothing is stored on disk.
 */
public class RequestQueueHolder {
    private static NetworkQueue queue;

    public static synchronized NetworkQueue getQueue(Context context) {
        if (queue == null) {
            queue = new NetworkQueue();
        }
        return queue;
    }
}
