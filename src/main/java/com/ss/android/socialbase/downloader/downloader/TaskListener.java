package com.ss.android.socialbase.downloader.downloader;

import android.os.IBinder;

/** Told when the independent process's service is bound and when the binding is lost. */
public interface TaskListener {
    void onServiceBound(IBinder binder);

    /**
     * The binder passed to onServiceBound must not be used after this.
     */
    void onServiceUnbound();
}
