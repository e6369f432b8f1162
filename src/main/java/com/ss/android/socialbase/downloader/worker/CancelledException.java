package com.ss.android.socialbase.downloader.worker;

import com.ss.android.socialbase.downloader.exception.BaseException;

/**
 * The download was cancelled or paused while a worker or buffer pool was waiting (code 1068).
 */
public class CancelledException extends BaseException {

    public CancelledException(String message) {
        // Every instance carries code 1068, whatever its message.
        super(1068, message);
    }
}
