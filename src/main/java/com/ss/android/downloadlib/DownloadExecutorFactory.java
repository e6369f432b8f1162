/*
 * Process-wide entry point for the download library. The first getInstance call builds the single
 * instance, and its constructor runs init to set the app context, load the stored download cache
 * and register dialog, event, retry, status, monitor and install callbacks with the downloader.
 * After that, the binding methods hand each request to the shared DownloadFailureHandler singleton
 * inside SafeRunner.runSafely. The getters expose the config builder, the ad API taken from
 * DownloadActionTracker and a lazily fetched AdService. Field initializers run before the
 * constructor body, so dispatcher and downloadApi already exist when init runs.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.ss.android.download.api.DownloadConfigBuilder;
import com.ss.android.download.api.config.ActionHandler;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.callback.DownloadEventCallback;
import com.ss.android.downloadad.api.AdDownloadApi;
import com.ss.android.downloadad.api.AdService;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.DownloadStatusReporter;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.handler.DownloadDialogFactory;
import com.ss.android.downloadlib.handler.DownloadEventForwarder;
import com.ss.android.downloadlib.handler.DownloadEventListener;
import com.ss.android.downloadlib.handler.DownloadRetryHandler;
import com.ss.android.downloadlib.install.InstallHandlerChain;
import com.ss.android.downloadlib.error.SafeRunner;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class DownloadExecutorFactory {
    /**
     * Calls AdServiceFactory.getInstance() only while the cache is null, then keeps returning the
     * cached value.
     */
    public AdService getAdService() {
        if (cachedAdService == null) {
            cachedAdService = AdServiceFactory.getInstance();
        }
        return cachedAdService;
    }

    /**
     * Moves the timestamp returned by getCreateTime to now; until this is called it holds the
     * moment the instance was constructed.
     */
    public void resetCreateTime() {
        createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    private long createTime = System.currentTimeMillis();

    /**
     * Double-checked lazy init: the volatile sInstance lets the unlocked first check see a fully
     * built instance, and the class lock stops concurrent first callers from building two.
     * Construction runs inside SafeRunner.runSafely, so sInstance is set only if that runner
     * invokes the Runnable.
     */
    public static DownloadExecutorFactory getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (DownloadExecutorFactory.class) {
                if (sInstance == null) {
                    SafeRunner.runSafely(new Runnable() {
                        @Override
                        public void run() {
                            sInstance = new DownloadExecutorFactory(context);
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    /**
     * Forwards to the dispatcher's startDownload, which rebinds, reuses or creates the handler
     * filed under the model's download URL with this listener under eventTag.
     */
    @MainThread
    public void bindListener(final Context context, final int eventTag, final DownloadStatusChangeListener listener, final DownloadModel downloadModel) {
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                getDispatcher().startDownload(context, eventTag, listener, downloadModel);
            }
        });
    }

    /**
     * Forwards to updateBindingDefault. That applies id, event config and controller to the
     * handler already bound under key and triggers its click action for eventTag. Nothing happens
     * if no handler was bound for that key through bindListener.
     */
    @MainThread
    public void startDownload(final String key, final long id, final int eventTag, final DownloadEventConfig downloadEventConfig,
                             final DownloadController downloadController) {
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                getDispatcher().updateBindingDefault(key, id, eventTag, downloadEventConfig, downloadController);
            }
        });
    }
    /**
     * Like startDownload, but also hands the action handler and the button click listener to the
     * bound handler before its click action runs.
     */
    @MainThread
    public void bindDownloadWithListener(final String key, final long id, final int eventTag, final DownloadEventConfig downloadEventConfig,
                                         final DownloadController downloadController, final ActionHandler downloadButtonClickListener,
                                         final IDownloadButtonClickListener downloadButtonClickListener2) {
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                getDispatcher().updateBinding(key, id, eventTag, downloadEventConfig, downloadController,
                        downloadButtonClickListener, downloadButtonClickListener2);
            }
        });
    }



    /**
     * Unlike the binding methods, this call is not wrapped in SafeRunner; the dispatcher decides
     * from a settings switch whether it holds the callback directly or softly.
     */
    public void addListener(DownloadEventCallback listener) {
        getDispatcher().addListener(listener);
    }

    /**
     * Removes the eventTag listener from the handler under key; the dispatcher may then move that
     * handler to its waiting pool for reuse.
     */
    @MainThread
    public void releaseDownload(final String key, final int eventTag) {
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                getDispatcher().releaseHandler(key, eventTag);
            }
        });
    }

    /**
     * Cancels the download bound under key, passing isDeleteFile through as the cancel's delete
     * flag.
     */
    @MainThread
    public void setDownloadOption(final String key, final boolean isDeleteFile) {
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                getDispatcher().setHandlerFlag(key, isDeleteFile);
            }
        });
    }

    public String getSaveDir() {
        return AdDownloadGlobals.getKeyName();
    }

    /**
     * Private, so instances come only from getInstance; init runs with the caller's context before
     * the ad API tracker is fetched.
     */
    private DownloadExecutorFactory(Context context) {
        init(context);
        adApi =  DownloadActionTracker.getInstance();
    }

    public void releaseResources() {
        DownloadThreadManager.getInstance().clearAllDownloadData();
    }

    /**
     * A null or empty key returns null without asking the manager; otherwise the lookup uses the
     * context saved by init.
     */
    public DownloadInfo getDownloadInfo(String key) {
        return TextUtils.isEmpty(key) ? null : AppDownloadManager.getInstance().findDownloadInfo(AdDownloadGlobals.getContext(), key);
    }

    // wires the downloader and its listeners up once per process
    private void init(Context context) {
        // Stored first because every following call reads the context back through
        // AdDownloadGlobals.getContext().
        AdDownloadGlobals.setAppContext(context);
        Downloader.getInstance(AdDownloadGlobals.getContext());
        AdDownloadCache.getInstance().loadFromStore();
        // The second argument is a string built at run time by decodeString from all 11 entries of
        // decodeTable.
        AppDownloadManager.getInstance().initDownloader(AdDownloadGlobals.getContext(),decodeString(0,11,630), new DownloadDialogFactory(), new DownloadEventListener(context), new DownloadStatusListener());
        // One retry handler instance serves both as the manager's event listener and as the
        // downloader's cache-sync listener.
        DownloadRetryHandler downloadRetryHandler = new DownloadRetryHandler();
        AppDownloadManager.getInstance().setDownloadEventListener(downloadRetryHandler);
        Downloader.getInstance(context).registerDownloadCacheSyncListener(downloadRetryHandler);
        AppDownloadManager.getInstance().setWifiStatusListener(new DownloadStatusReporter());
        DownloadConfig.setMonitorCallback(new DownloadEventForwarder());
        AppDownloadManager.getInstance().setAppCallback(InstallHandlerChain.getInstance());
    }

    private DownloadFailureHandler getDispatcher() {
        return dispatcher;
    }

    public DownloadConfigBuilder getDownloadApi() {
        return downloadApi;
    }

    public AdDownloadApi getAdApi() {
        return adApi;
    }

    /**
     * Shared singleton that holds the active and waiting handlers; every binding method above
     * delegates to it.
     */
    private final DownloadFailureHandler dispatcher = DownloadFailureHandler.getInstance();

    private final DownloadConfigBuilder downloadApi = new DownloadConfigurator();

    private final AdDownloadApi adApi;

    /**
     * Volatile so the unlocked read in getInstance sees a completely constructed instance.
     */
    private volatile static DownloadExecutorFactory sInstance = null;

    private AdService cachedAdService;
    private static short[] decodeTable = {539,543,517,533,553,533,537,536,528,543,529,};
    // XOR-decodes the slice [a, b) of decodeTable with key c
    private static String decodeString(int a,int b,int c){char[] a2=new char[b-a];for(int i=0;i<b-a;i++){a2[i]=(char)(decodeTable[a+i]^c);}return new String(a2);}
}
