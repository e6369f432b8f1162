package com.ss.android.socialbase.downloader.constants;

/**
 * How a task joins the serial queue: ENQUEUE_NONE does not queue it, ENQUEUE_TAIL puts it at the
 * back.
 */
public enum EnqueueType {
    /**
     * Only ENQUEUE_TAIL tasks wait behind others in the serial queue.
     */
    ENQUEUE_NONE, ENQUEUE_TAIL
}
