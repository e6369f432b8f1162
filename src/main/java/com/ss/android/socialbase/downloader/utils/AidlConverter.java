package com.ss.android.socialbase.downloader.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.IDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadInfoService;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadService;
import com.ss.android.socialbase.downloader.depend.IDownloadStateService;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.depend.UriResolver;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.ParcelableTask;

/**
 * Wraps the engine's listener and depend types into their depend/* binder stubs, so they can cross
 * to the independent process, and unwraps a received binder into the local type (each call on it
 * goes back to the original). A null value stays null. DataConverter's calls are these.
 */
public class AidlConverter {
    /**
     * Created once, at class load; posts always go to the main looper, whichever thread loaded the
     * class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The listener as a binder; with mainThread each callback is posted to the main looper. */
    public static IDownloadCallback wrapListener(final IDownloadListener listener, final boolean mainThread) {
        // A null listener gives a null binder; toParcelableTask then stores null under its key.
        if (listener == null) {
            return null;
        }
        // The stub's names differ from the listener's: onWait goes to onPrepare, onResume to
        // onFirstStart, onSuccess to onSuccessed, onCancel to onCanceled, onDelete to
        // onFirstSuccess, onRetryFailed to onRetry, onWarn to onRetryDelay and onRemove to
        // onExtraStatus. fromAidlCallback must use the same pairs in reverse, or events land on
        // the wrong listener method.
        return new IDownloadCallback.Stub() {
            private void run(Runnable call) {
                // A call already on the main thread runs at once. Any other call is posted, so the
                // binder call returns before the listener runs, and posted callbacks keep their
                // order.
                if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
                    MAIN.post(call);
                } else {
                    // With mainThread false, as for SUB listeners, the listener runs on whichever
                    // thread delivered the binder call.
                    call.run();
                }
            }

            // Carries the listener's hashCode across; fromAidlCallback returns it as its own
            // hashCode, so the remote listener hashes like the original.
            @Override
            public int getDownloadCount() {
                return listener.hashCode();
            }

            @Override
            public void onStart(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(info);
                    }
                });
            }

            @Override
            public void onFailed(final DownloadInfo info, final BaseException e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(info, e);
                    }
                });
            }

            @Override
            public void onPause(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPause(info);
                    }
                });
            }

            @Override
            public void onResume(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFirstStart(info);
                    }
                });
            }

            @Override
            public void onSuccess(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccessed(info);
                    }
                });
            }

            @Override
            public void onCancel(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCanceled(info);
                    }
                });
            }

            @Override
            public void onWait(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPrepare(info);
                    }
                });
            }

            @Override
            public void onProgress(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(info);
                    }
                });
            }

            @Override
            public void onDelete(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFirstSuccess(info);
                    }
                });
            }

            @Override
            public void onRetryFailed(final DownloadInfo info, final BaseException e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRetry(info, e);
                    }
                });
            }

            @Override
            public void onWarn(final DownloadInfo info, final BaseException e) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRetryDelay(info, e);
                    }
                });
            }

            @Override
            public void onRemove(final DownloadInfo info) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExtraStatus(info);
                    }
                });
            }
        };
    }

    /** A received listener binder as a listener; a failed call is printed. */
    public static IDownloadListener fromAidlCallback(final IDownloadCallback callback) {
        if (callback == null) {
            return null;
        }
        // Every event is a binder call. A RemoteException, such as from a dead peer process, is
        // printed and the event is lost; nothing retries it.
        return new IDownloadListener() {
            @Override
            public void onPrepare(DownloadInfo info) {
                try {
                    callback.onWait(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadInfo info) {
                try {
                    callback.onStart(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFirstStart(DownloadInfo info) {
                try {
                    callback.onResume(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(DownloadInfo info) {
                try {
                    callback.onProgress(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause(DownloadInfo info) {
                try {
                    callback.onPause(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(DownloadInfo info, BaseException ex) {
                try {
                    callback.onRetryFailed(info, ex);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetryDelay(DownloadInfo info, BaseException ex) {
                try {
                    callback.onWarn(info, ex);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccessed(DownloadInfo info) {
                try {
                    callback.onSuccess(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFirstSuccess(DownloadInfo info) {
                try {
                    callback.onDelete(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(DownloadInfo info, BaseException ex) {
                try {
                    callback.onFailed(info, ex);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCanceled(DownloadInfo info) {
                try {
                    callback.onCancel(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExtraStatus(DownloadInfo info) {
                try {
                    callback.onRemove(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int hashCode() {
                try {
                    return callback.getDownloadCount();
                } catch (RemoteException e) {
                    // If the call fails, this object's own identity hash is used instead.
                    return super.hashCode();
                }
            }
        };
    }

    /**
     * A null callback gives a null binder. Each status change runs directly on the thread that
     * delivers the call; nothing is posted.
     */
    public static IDownloadStateService wrapProcessCallback(final ProcessCallback callback) {
        if (callback == null) {
            return null;
        }
        return new IDownloadStateService.Stub() {
            @Override
            public void updateTaskState(int downloadId, int status) {
                callback.onProcessStatusChanged(downloadId, status);
            }
        };
    }

    /**
     * Status updates go across the binder; a failed call is printed and dropped.
     */
    public static ProcessCallback fromAidlStateService(final IDownloadStateService service) {
        if (service == null) {
            return null;
        }
        return new ProcessCallback() {
            @Override
            public void onProcessStatusChanged(int downloadId, int status) {
                try {
                    service.updateTaskState(downloadId, status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /** The notification event listener as a binder (its AIDL twin is depend.IDownloadService). */
    public static IDownloadService wrapConfig(final DownloadNotificationEventListener listener) {
        if (listener == null) {
            return null;
        }
        // The pairs are startDownload to onNotificationEvent, setForegroundMode to
        // interceptInstall and getServiceName to getEnableFlag; unwrapConfig must mirror them.
        return new IDownloadService.Stub() {
            @Override
            public void startDownload(int type, DownloadInfo info, String value, String extra) {
                listener.onNotificationEvent(type, info, value, extra);
            }

            @Override
            public boolean setForegroundMode(boolean background) {
                return listener.interceptInstall(background);
            }

            @Override
            public String getServiceName() {
                return listener.getEnableFlag();
            }
        };
    }

    public static DownloadNotificationEventListener unwrapConfig(final IDownloadService service) {
        if (service == null) {
            return null;
        }
        return new DownloadNotificationEventListener() {
            @Override
            public void onNotificationEvent(int type, DownloadInfo info, String value, String extra) {
                try {
                    service.startDownload(type, info, value, extra);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean interceptInstall(boolean background) {
                try {
                    // A failed call answers false, the same as a listener that returns false.
                    return service.setForegroundMode(background);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public String getEnableFlag() {
                try {
                    return service.getServiceName();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A failed call answers null.
                    return null;
                }
            }
        };
    }

    /**
     * Same conversion as wrapConfig under a second name; fromAidlNotifier likewise matches
     * unwrapConfig.
     */
    public static IDownloadService toAidlNotifier(DownloadNotificationEventListener listener) {
        return wrapConfig(listener);
    }

    public static DownloadNotificationEventListener fromAidlNotifier(IDownloadService service) {
        return unwrapConfig(service);
    }

    /** The notification click callback as a binder (IDownloadInfoService). */
    public static IDownloadInfoService toAidlInfoService(final DownloadFileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }
        // The pairs are canInstall to interceptInstall, canResume to interceptClick and canRetry
        // to interceptDelete; unwrapFileInfo must mirror them.
        return new IDownloadInfoService.Stub() {
            @Override
            public boolean canInstall(DownloadInfo info) {
                return fileInfo.interceptInstall(info);
            }

            @Override
            public boolean canResume(DownloadInfo info) {
                return fileInfo.interceptClick(info);
            }

            @Override
            public boolean canRetry(DownloadInfo info) {
                return fileInfo.interceptDelete(info);
            }
        };
    }

    public static DownloadFileInfo unwrapFileInfo(final IDownloadInfoService service) {
        if (service == null) {
            return null;
        }
        return new DownloadFileInfo() {
            @Override
            public boolean interceptClick(DownloadInfo info) {
                // Each method here answers false when its binder call fails.
                try {
                    return service.canResume(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public boolean interceptDelete(DownloadInfo info) {
                try {
                    return service.canRetry(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public boolean interceptInstall(DownloadInfo info) {
                try {
                    return service.canInstall(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    /** The file-uri provider as a binder (UriResolver). */
    public static UriResolver toAidlUriResolver(final IDownloadFileUriProvider provider) {
        if (provider == null) {
            return null;
        }
        return new UriResolver.UriResolverStub() {
            @Override
            public Uri resolveUri(String authority, String path) {
                return provider.getUriForFile(authority, path);
            }
        };
    }

    public static IDownloadFileUriProvider unwrapFileUriProvider(final UriResolver resolver) {
        if (resolver == null) {
            return null;
        }
        // A failed call answers null rather than throwing.
        return new IDownloadFileUriProvider() {
            @Override
            public Uri getUriForFile(String authority, String path) {
                try {
                    return resolver.resolveUri(authority, path);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    /** The task for the independent process: its info, and each listener as a binder (MAIN and NOTIFICATION ones called on the main thread). */
    public static ParcelableTask toParcelableTask(DownloadTask task) {
        if (task == null) {
            return null;
        }
        // The DownloadInfo goes into the parcel; the listeners travel as binders beside it.
        ParcelableTask parcelable = new ParcelableTask(task.getDownloadInfo());
        // Ordinals index ParcelableTask's three arrays, so every DownloadEventType ordinal must be
        // below 3.
        for (DownloadEventType type : DownloadEventType.values()) {
            SparseArray<IDownloadListener> array = task.getDownloadListeners(type);
            // Holds the listener array's lock while copying, so writers that lock the same array
            // can't change its size mid-loop.
            synchronized (array) {
                for (int i = 0; i < array.size(); i++) {
                    // Only SUB listeners skip the main-thread post; MAIN, NOTIFICATION and any
                    // other type are posted to the main looper.
                    IDownloadCallback callback = wrapListener(array.valueAt(i), type != DownloadEventType.SUB);
                    // Keys stay as they were on the task, so the rebuilt task registers each
                    // listener under its old key.
                    parcelable.getListeners(type.ordinal()).put(array.keyAt(i), callback == null ? null : callback.asBinder());
                }
            }
        }
        return parcelable;
    }

    /** The task rebuilt in the independent process, its listeners calling back across the binder. */
    public static DownloadTask fromParcelableTask(ParcelableTask parcelable) {
        if (parcelable == null) {
            return null;
        }
        // Starts from the info alone; the loop below adds back each listener under its original
        // key and type.
        DownloadTask task = new DownloadTask(parcelable.getDownloadInfo());
        for (DownloadEventType type : DownloadEventType.values()) {
            SparseArray<IBinder> array = parcelable.getListeners(type.ordinal());
            for (int i = 0; i < array.size(); i++) {
                // For a binder from this same process, asInterface hands back the local stub
                // itself; otherwise it gives a proxy. Either way each event reaches the original
                // listener.
                IDownloadListener listener = fromAidlCallback(IDownloadCallback.Stub.asInterface(array.valueAt(i)));
                task.addDownloadListener(array.keyAt(i), listener, type, false);
            }
        }
        return task;
    }
}
