package com.ss.android.socialbase.downloader.utils;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.WaitingInstallListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/** Hands a status the engine reports to the matching callback of each listener. */
public class DownloadListenerUtils {

    /**
     * Calls every listener's callback for the status (IDownloadListener lists them); nothing when
     * notify is false or there are no listeners. Status 11 also reaches a WaitingInstallListener's
     * onWaitingInstall. Statuses without a callback (0, 3, 8, -5, -7) reach nobody.
     */
    public static void dispatchStatus(int status, SparseArray<IDownloadListener> listeners, boolean notify,
                                      DownloadInfo info, BaseException e) {
        if (!notify || listeners == null) {
            return;
        }
        IDownloadListener[] targets;
        // Copied under the array's lock so the callbacks run outside it, and a change to the array
        // during a callback cannot disturb this loop.
        synchronized (listeners) {
            targets = new IDownloadListener[listeners.size()];
            for (int i = 0; i < targets.length; i++) {
                targets[i] = listeners.valueAt(i);
            }
        }
        for (IDownloadListener listener : targets) {
            // Empty slots in the array are skipped rather than dispatched.
            if (listener != null) {
                dispatch(status, listener, info, e);
            }
        }
    }

    private static void dispatch(int status, IDownloadListener listener, DownloadInfo info, BaseException e) {
        switch (status) {
            case 1: listener.onPrepare(info); break;
            case 2: listener.onStart(info); break;
            case 6: listener.onFirstStart(info); break;
            case 4: listener.onProgress(info); break;
            case -2: listener.onPause(info); break;
            case 5: listener.onRetry(info, e); break;
            case 7: listener.onRetryDelay(info, e); break;
            case -3: listener.onSuccessed(info); break;
            case -6: listener.onFirstSuccess(info); break;
            case -1: listener.onFailed(info, e); break;
            case -4: listener.onCanceled(info); break;
            // Every listener gets onExtraStatus first; only those that are also
            // WaitingInstallListener get onWaitingInstall after it.
            case 11:
                listener.onExtraStatus(info);
                if (listener instanceof WaitingInstallListener) {
                    ((WaitingInstallListener) listener).onWaitingInstall(info);
                }
                break;
            // Statuses with no case are dropped without a call or an error.
            default:
                break;
        }
    }
}
