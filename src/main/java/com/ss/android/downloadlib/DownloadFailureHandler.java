/*
 * Keeps one button handler per download URL and fans download events out to registered callbacks.
 * startDownload first reuses the handler already active for the model's URL. Failing that, it
 * takes one from the waiting pool or creates a DownloadLauncher, and files it in activeHandlers
 * under that URL, the same string that updateBinding, setHandlerFlag, releaseHandler and
 * getAdHandler later look up. releaseHandler moves a handler into waitingHandlers when its
 * removeListener returns true, and checkRecycle, at most once per five minutes, drops waiting
 * handlers idle for over five minutes. The notify methods post to the main looper and call each
 * stored callback, held directly or through a SoftReference.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.download.api.config.ActionHandler;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.callback.DownloadEventCallback;
import com.ss.android.downloadlib.addownload.DownloadButtonHandler;
import com.ss.android.downloadlib.addownload.DownloadLauncher;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadFailureHandler {

    /**
     * A null model or empty download URL makes the call a no-op. The URL is the map key, so a
     * second call with the same URL rebinds the existing handler instead of creating another.
     */
    public void startDownload(Context context, int eventTag, DownloadStatusChangeListener listener, DownloadModel downloadModel) {
        if (null == downloadModel || TextUtils.isEmpty(downloadModel.getDownloadUrl())) {
            return;
        }

        DownloadButtonHandler downloadHandler = activeHandlers.get(downloadModel.getDownloadUrl());

        if (downloadHandler != null) {
            downloadHandler.bindContext(context).bindListener(eventTag, listener).bindDownloadModel(downloadModel).activate();
        } else {
            // This unlocked emptiness check is repeated under the lock in startFromWaiting,
            // because another thread may empty the pool in between.
            if (!waitingHandlers.isEmpty()) {
                startFromWaiting(context, eventTag, listener, downloadModel);
            } else {
                createHandler(context, eventTag, listener, downloadModel);
            }
        }
    }

    /**
     * Lazily creates the single instance with a double-checked lock over the volatile sInstance.
     */
    public static DownloadFailureHandler getInstance() {
        if (sInstance == null) {
            synchronized (DownloadFailureHandler.class) {
                if (sInstance == null) {
                    sInstance = new DownloadFailureHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes the oldest waiting handler (index 0), rebinds it to the new context, listener and
     * model, and files it under the new URL. If the pool has emptied since the caller checked, a
     * fresh handler is created instead, still under the lock.
     */
    private void startFromWaiting(Context context, int eventTag, DownloadStatusChangeListener listener, DownloadModel downloadModel) {
        synchronized (this) { //double check the waitingHandlers
            if (waitingHandlers.size() > 0) {
                DownloadButtonHandler downloadHandler = waitingHandlers.remove(0);
                downloadHandler.bindContext(context).bindListener(eventTag, listener).bindDownloadModel(downloadModel).activate();
                activeHandlers.put(downloadModel.getDownloadUrl(), downloadHandler);
            } else { //has become empty
                createHandler(context, eventTag, listener, downloadModel);
            }
        }
    }

    /**
     * Returns the handler for key only when it is a DownloadLauncher; an empty map, empty key,
     * unknown key or other handler type all give null.
     */
    public DownloadLauncher getAdHandler(String key) {
        if (activeHandlers == null || activeHandlers.size() == 0 || TextUtils.isEmpty(key)) {
            return null;
        }

        DownloadButtonHandler downloadHandler = activeHandlers.get(key);

        if (downloadHandler instanceof DownloadLauncher) {
            return (DownloadLauncher) downloadHandler;
        }
        return null;
    }



    /**
     * Main-looper handler, the same one the notify methods post to so callbacks arrive on the main
     * thread.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Only a handler already active under key is updated; an empty or unbound key does nothing.
     * The setters run before handleClickAction, so the click uses the new id, configs and
     * listeners.
     */
    public void updateBinding(String key, final long id, int eventTag, final DownloadEventConfig downloadEventConfig,
                              final DownloadController downloadController, final ActionHandler downloadButtonClickListener,
                              final IDownloadButtonClickListener downloadButtonClickListener2) {
        if (TextUtils.isEmpty(key)) {return;}
        DownloadButtonHandler handler = activeHandlers.get(key);
        if (handler != null) {
            handler.setDownloadId(id).bindEventConfig(downloadEventConfig).bindController(downloadController)
                    .setActionHandler(downloadButtonClickListener).setButtonClickListener(downloadButtonClickListener2)
                    .handleClickAction(eventTag);
        }
    }

    /**
     * Passes null for both click listeners to updateBinding, so the handler's setters receive null
     * for the action handler and the button click listener.
     */
    public void updateBindingDefault(String key, final long id, int eventTag, final DownloadEventConfig downloadEventConfig,
                              final DownloadController downloadController) {
        updateBinding(key, id, eventTag, downloadEventConfig, downloadController, null, null);
    }

    public void releaseHandler(String key, int eventTag) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DownloadButtonHandler handler = activeHandlers.get(key);
        if (handler != null) {
           // Only when removeListener reports true does the handler move from activeHandlers to
           // the waiting pool, where the next startDownload for a new URL can reuse it. The
           // recycle check runs whenever a handler exists for key.
           if(handler.removeListener(eventTag)) {
               waitingHandlers.add(handler);
               activeHandlers.remove(key);
           }
            checkRecycle();
        }
    }

    /**
     * Null callbacks are ignored, and duplicates are not checked, so a callback added twice
     * receives each event twice.
     */
    public void addListener(DownloadEventCallback listener) {
        if (listener != null) {
            // a settings switch decides whether listeners are held only softly
            if (DownloadSettings.getEmpty().getBooleanWithDefault(decodeString(0,16,2394), false)) {
                // A soft reference lets the callback be collected under memory pressure; the
                // notify methods then skip the cleared entry.
                listeners.add(new SoftReference<>(listener));
            } else {
                listeners.add(listener);
            }
        }
    }

    private DownloadFailureHandler() {
    }

    /**
     * Matching handlers are collected first and removed with one removeAll after the loop, each
     * after removeDownloadRecord. Example: a handler idle since time t is dropped at t + 360000 ms
     * because 360000 > 300000, but kept at exactly t + 300000 because the comparison is strict.
     */
    private void recycleIdleHandlers() {
        long nowTime = System.currentTimeMillis();
        List<DownloadButtonHandler> idleHandlers = new ArrayList<>();
        for (DownloadButtonHandler handler : waitingHandlers) {
            if (!handler.isActive() && nowTime - handler.getIdleSince() > 5 * 60 * 1000) {
                handler.removeDownloadRecord();
                idleHandlers.add(handler);
            }
        }
        if (!idleHandlers.isEmpty()) {
            waitingHandlers.removeAll(idleHandlers);
        }
    }

    /**
     * Every handler this class creates is a DownloadLauncher; a null model is ignored.
     */
    private void createHandler(Context context, int eventTag, DownloadStatusChangeListener listener, DownloadModel downloadModel) {
        if (downloadModel != null) {
            DownloadButtonHandler downloadHandler = new DownloadLauncher();
            downloadHandler.bindContext(context).bindListener(eventTag, listener).bindDownloadModel(downloadModel).activate();
            activeHandlers.put(downloadModel.getDownloadUrl(), downloadHandler);
        }
    }

    /**
     * Passes isDelete through to the active handler's cancelDownload; empty or unbound keys are
     * ignored.
     */
    public void setHandlerFlag(String key, boolean isDelete) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DownloadButtonHandler handler = activeHandlers.get(key);
        if (handler != null) {
            handler.cancelDownload(isDelete);
        }
    }

    /**
     * Copy-on-write, so recycleIdleHandlers iterates over a snapshot while other threads add or
     * remove handlers.
     */
    private final List<DownloadButtonHandler> waitingHandlers = new CopyOnWriteArrayList<>();

    /**
     * Keyed by download URL, as filed by startDownload, startFromWaiting and createHandler.
     */
    private final Map<String, DownloadButtonHandler> activeHandlers = new ConcurrentHashMap<>();

    /**
     * Holds DownloadEventCallback objects or SoftReferences to them, chosen by the settings switch
     * at add time; copy-on-write lets the main-thread loops iterate while listeners are added.
     */
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile static DownloadFailureHandler sInstance = null;

    /**
     * Starts at 0, so the first checkRecycle after process start passes the five-minute gate.
     */
    private long lastCleanTime;

    /**
     * Posted to the main looper so callbacks run on the main thread whatever thread reports the
     * start; the arguments are captured at call time.
     */
    public void notifyStart(final DownloadInfo downloadInfo, final String packageName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    // A SoftReference entry is dereferenced and used only if its referent still
                    // exists and is a DownloadEventCallback.
                    if (listener instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) listener).onStart(downloadInfo, packageName);
                    } else if (listener instanceof SoftReference && ((SoftReference) listener).get() instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) ((SoftReference) listener).get()).onStart(downloadInfo, packageName);
                    }
                }
            }
        });
    }

    /**
     * Same main-thread fan-out as notifyStart, delivering the exception along with the info and
     * package name.
     */
    public void notifyError(final DownloadInfo downloadInfo, final BaseException e, final String packageName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    if (listener instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) listener).onError(downloadInfo, e, packageName);
                    } else if (listener instanceof SoftReference && ((SoftReference) listener).get() instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) ((SoftReference) listener).get()).onError(downloadInfo,e ,packageName);
                    }
                }
            }
        });
    }

    /**
     * Same main-thread fan-out, passing only the changed download info.
     */
    public void notifyChange(final DownloadInfo downloadInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    if (listener instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) listener).onChange(downloadInfo);
                    } else if (listener instanceof SoftReference && ((SoftReference) listener).get() instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) ((SoftReference) listener).get()).onChange(downloadInfo);
                    }
                }
            }
        });
    }

    /**
     * Same main-thread fan-out for ad events; controller and event config may be null and are
     * handed on as they are.
     */
    public void notifyAdEvent(final DownloadModel downloadModel, @Nullable final DownloadController downloadController, @Nullable final DownloadEventConfig downloadEventConfig) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    if (listener instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) listener).onAdEvent(downloadModel, downloadController, downloadEventConfig);
                    } else if (listener instanceof SoftReference && ((SoftReference) listener).get() instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) ((SoftReference) listener).get()).onAdEvent(downloadModel, downloadController, downloadEventConfig );
                    }
                }
            }
        });
    }

    /**
     * Same main-thread fan-out for progress; each report becomes a separate posted message.
     */
    public void notifyProgress(final DownloadInfo downloadInfo, final String packageName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    if (listener instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) listener).onProgress(downloadInfo, packageName);
                    } else if (listener instanceof SoftReference && ((SoftReference) listener).get() instanceof DownloadEventCallback) {
                        ((DownloadEventCallback) ((SoftReference) listener).get()).onProgress(downloadInfo, packageName);
                    }
                }
            }
        });
    }

    /**
     * Throttles recycling. With lastCleanTime at T, calls before T + 300000 ms return at once; the
     * first call at or after that updates lastCleanTime and scans the pool if it is non-empty.
     */
    private void checkRecycle() {
        long sysTime = System.currentTimeMillis();
        if (sysTime - lastCleanTime >= 5 * 60 * 1000) {
            lastCleanTime = sysTime;
            if (!waitingHandlers.isEmpty()) {
                recycleIdleHandlers();
            }
        }
    }

    private static short[] decodeTable = {2364,2355,2338,2309,2358,2355,2345,2350,2367,2356,2367,2344,2309,2357,2357,2359,};
    // XOR-decodes the slice [a, b) of decodeTable with key c
    private static String decodeString(int a,int b,int c){char[] a2=new char[b-a];for(int i=0;i<b-a;i++){a2[i]=(char)(decodeTable[a+i]^c);}return new String(a2);}
}
