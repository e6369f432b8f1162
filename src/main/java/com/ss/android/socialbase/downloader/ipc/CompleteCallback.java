package com.ss.android.socialbase.downloader.ipc;

/** Told when a store has loaded its downloads. */
public interface CompleteCallback {
    void onComplete();
}
