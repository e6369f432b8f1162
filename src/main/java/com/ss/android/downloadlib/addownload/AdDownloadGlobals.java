/*
 * Holds, in static fields shared by the whole process, the application context and the
 * configuration objects the host hands to the download library. Setters only store what they are
 * given. Getters either return the stored object, which may be null, or build a do-nothing default
 * the first time they find none; a later setter call replaces that default. A context must be
 * stored through setAppContext or initAppContext before getContext or getDownloadDirectory runs,
 * because getContext throws when none is set. isConfigured reports whether the five objects it
 * checks have all been set.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.download.api.config.AppConfig;
import com.ss.android.download.api.config.AppEventListener;
import com.ss.android.download.api.config.AppInfoProvider;
import com.ss.android.download.api.config.AppOpener;
import com.ss.android.download.api.config.DialogConfig;
import com.ss.android.download.api.config.DownloadActionListener;
import com.ss.android.download.api.config.DownloadCallback;
import com.ss.android.download.api.config.DownloadConfig;
import com.ss.android.download.api.config.DownloadConfigCallback;
import com.ss.android.download.api.config.DownloadEventListener;
import com.ss.android.download.api.config.AdEventListener;
import com.ss.android.download.api.config.DownloadInterceptor;
import com.ss.android.download.api.config.DownloadNotifier;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.config.EventCallback;
import com.ss.android.download.api.config.ExtraJsonProvider;
import com.ss.android.download.api.config.NetworkConfig;
import com.ss.android.download.api.config.PreloadConfig;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.handler.ExceptionHandler;
import com.ss.android.download.api.impl.DefaultAppConfig;
import com.ss.android.download.api.impl.DefaultDownloadSettings;
import com.ss.android.download.api.model.AdModelProvider;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.interfaces.NotificationHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

import org.json.JSONObject;

public class AdDownloadGlobals {
    /**
     * Only ever holds the result of getApplicationContext, never the context passed in, so no
     * Activity is kept alive through this static field.
     */
    private static Context appContext;
    private static DownloadConfig downloadConfig;
    private static NetworkConfig networkConfig;
    private static DownloadSettings downloadSettings;
    private static ExtraJsonProvider extraJsonProvider;
    private static AdEventListener downloadExecutor;
    private static AppConfig appConfig;
    private static DialogConfig dialogConfig;
    private static AppInfoProvider appInfoProvider;
    private static AdModelProvider adModelProvider;
    private static DownloadNotifier downloadNotifier;
    private static DownloadConfigCallback downloadConfigCallback;
    private static NotificationHandler defaultDownloadListener;
    /**
     * Despite its name, this holds the DownloadActionListener given to setGlobalDownloadListener,
     * or the no-op that getDefaultEventListener builds.
     */
    private static DownloadActionListener defaultEventConfig;
    private static DownloadCallback defaultDownloadCallback;
    private static EventCallback defaultEventCallback;
    private static DownloadInterceptor downloadInterceptor;
    private static ExceptionHandler defaultExceptionHandler;
    private static DownloadEventListener downloadEventListener;
    private static AppEventListener appEventListener;
    private static PreloadConfig preloadConfig;
    private static AppOpener appOpener;

    // Decodes an XOR-masked string from stringData.
    private static short[]stringData={7393,7373,7372,7382,7367,7386,7382,7298,7371,7377,7298,7372,7383,7374,7374,30693,30665,30664,30674,30659,30686,30674,30598,30671,30677,30598,30664,30675,30666,30666,5229,5234,5227,5234,5228,6212,6213,6214,6209,6229,6220,6228,6271,6227,6209,6230,6213,6271,6212,6217,6226,6271,6222,6209,6221,6213,6885,6878,6867,6850,6883,6856,6864,6857,6859,6856,6854,6851};private static String decryptString(int start,int end,int key){char[]string=new char[end-start];for(int i=0;i<(end-start);i++){string[i]=(char)(stringData[start+i]^key);}return new String(string);}

    /**
     * True only when all five of downloadConfig, networkConfig, extraJsonProvider,
     * downloadConfigCallback and downloadInterceptor are non-null. appContext and the lazily
     * defaulted objects are not checked, so a true answer does not mean getContext will succeed.
     */
    public static boolean isConfigured() {
        return downloadConfig != null && networkConfig != null && extraJsonProvider != null && downloadConfigCallback != null
                && downloadInterceptor != null;
    }

    /**
     * Shared fallback returned by getExtraJson. JSONObject is mutable and this is one instance, so
     * anything a caller puts into it is seen by every later caller that receives the fallback.
     */
    public static final JSONObject emptyJson = new JSONObject();
    
    @NonNull
    public static AppConfig getAppConfig() {
        // The first call made without a host config installs DefaultAppConfig and keeps it. Later
        // calls return that same instance until setAppConfig replaces it.
        if (appConfig == null) {
            appConfig = new DefaultAppConfig();
        }
        return appConfig;
    }
    
    public static DialogConfig getDialogConfig() {
        return dialogConfig;
    }
    
    
    public static AdEventListener getDownloadExecutor() {
        return downloadExecutor;
    }
    
    @NonNull
    public static DownloadSettings getDownloadSettings() {
        // Same lazy pattern as getAppConfig: DefaultDownloadSettings is created once and kept
        // until setDownloadSettings is called.
        if (downloadSettings == null) {
            downloadSettings = new DefaultDownloadSettings();
        }
        return downloadSettings;
    }
    
    public static NotificationHandler getDefaultDownloadListener() {
        // The default handler ignores every status change. No setter exists in this class, so this
        // field only ever holds the lazily built no-op.
        if (defaultDownloadListener == null) {
            defaultDownloadListener = new NotificationHandler() {
                @Override
                public void onDownloadStatusChanged(DownloadInfo info, BaseException e, int antiHijackErrorCode) {
                    
                }
            };
        }
        return defaultDownloadListener;
    }
    
    
    public static NetworkConfig getNetworkConfig() {
        return networkConfig;
    }
    
    public static DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }
    
    @NonNull
    public static DownloadActionListener getDefaultEventListener() {
        // The default ignores both onAction overloads. If null is passed to
        // setGlobalDownloadListener, the next call here builds a fresh no-op, which keeps the
        // NonNull promise.
        if (defaultEventConfig == null) {
            defaultEventConfig = new DownloadActionListener() {
                @Override
                public void onAction(@Nullable Context context, @NonNull DownloadModel downloadModel,
                        @Nullable DownloadController downloadController, @Nullable DownloadEventConfig eventConfig) {

                }

                @Override
                public void onAction(@Nullable Context context, @NonNull DownloadModel downloadModel,
                        @Nullable DownloadController downloadController, @Nullable DownloadEventConfig eventConfig,
                        String tag, @NonNull String extra) {

                }
            };
        }
        return defaultEventConfig;
    }
    

    
    @NonNull
    public static DownloadInterceptor getDownloadInterceptor() {
        // Returns null until setDownloadInterceptor has run; isConfigured reports whether it has.
        return downloadInterceptor;
    }
    
    
    @Nullable
    public static DownloadConfigCallback getDownloadConfigCallback() {
        return downloadConfigCallback;
    }
    
    
    @Nullable
    public static AppInfoProvider getAppInfoProvider() {
        return appInfoProvider;
    }
    
    
    /**
     * Throws IllegalArgumentException for a null context or one whose getApplicationContext is
     * null. Otherwise it overwrites any context stored earlier, unlike initAppContext, which never
     * overwrites.
     */
    public static void setAppContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalArgumentException(decryptString(0,15,7330));
        }
        AdDownloadGlobals.appContext = context.getApplicationContext();
    }
    
    public static void setAppConfig(@NonNull AppConfig appConfig) {
        AdDownloadGlobals.appConfig = appConfig;
    }
    
    public static void setDownloadSettings(@NonNull DownloadSettings downloadSettings) {
        AdDownloadGlobals.downloadSettings = downloadSettings;
    }
    
    public static void setNetworkConfig(@NonNull NetworkConfig networkConfig) {
        AdDownloadGlobals.networkConfig = networkConfig;
    }
    
    public static void setExtraJsonProvider(@NonNull ExtraJsonProvider extraJsonProvider) {
        AdDownloadGlobals.extraJsonProvider = extraJsonProvider;
    }
    
    public static void setDownloadConfig(@NonNull DownloadConfig downloadConfig) {
        AdDownloadGlobals.downloadConfig = downloadConfig;
    }
    
    /**
     * Not annotated NonNull like the other setters; passing null here makes isConfigured false
     * again.
     */
    public static void setDownloadInterceptor(DownloadInterceptor downloadInterceptor) {
        AdDownloadGlobals.downloadInterceptor = downloadInterceptor;
    }
    
    
    public static void setDownloadConfigCallback(@NonNull DownloadConfigCallback downloadConfigCallback) {
        AdDownloadGlobals.downloadConfigCallback = downloadConfigCallback;
    }

    /** The host's listener of download actions; getDefaultEventListener answers a no-op without one. */
    public static void setGlobalDownloadListener(DownloadActionListener listener) {
        AdDownloadGlobals.defaultEventConfig = listener;
    }
    
    /**
     * Stores a context only on the first usable call. It does nothing, and throws nothing, once
     * appContext is set or when the context or its application context is null.
     */
    public static void initAppContext(Context context) {
        if (appContext == null && context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }
    
    /**
     * Throws IllegalArgumentException instead of returning null, so every returned value is
     * non-null; getDownloadDirectory catches that throw and turns it into a null result.
     */
    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalArgumentException(decryptString(15,30,30630));
        }
        return appContext;
    }
    
    @NonNull
    public static JSONObject getExtraJson() {
        // Returns the provider's JSON only when both the provider and its result are non-null;
        // otherwise it falls back to emptyJson, so callers never get null.
        if (extraJsonProvider != null && extraJsonProvider.getJson() != null) {
            return extraJsonProvider.getJson();
        }  
        return emptyJson;
    }

    @NonNull
    public static ExceptionHandler getDefaultExceptionHandler() {
        // Errors passed to the lazily built default are dropped. Passing null to
        // setDefaultExceptionHandler causes a new no-op to be built on the next call here.
        if (defaultExceptionHandler == null) {
            defaultExceptionHandler = new ExceptionHandler() {
                @Override
                public void handleException(Throwable e, String s) {

                }
            };
        }
        return defaultExceptionHandler;
    }
    
    public static void setDefaultExceptionHandler(ExceptionHandler defaultExceptionHandler) {
        AdDownloadGlobals.defaultExceptionHandler = defaultExceptionHandler;
    }

    public static String getDownloadDirectory() {
        String result = null;
        try {
            int targetVersion = getContext().getApplicationInfo().targetSdkVersion;
            // Uses the app-specific external Downloads folder when the device runs Q or later and
            // the app either targets Q without legacy storage or targets above Q. Short-circuit
            // evaluation means isExternalStorageLegacy, which first exists in Q, is only called on
            // Q or later. Example: a device on API 30 running an app that targets 29 with legacy
            // storage fails both tests and uses the shared storage path. A device on API 29
            // running an app that targets 30 gets the app-specific folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && ((targetVersion == Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy())
                    || targetVersion > Build.VERSION_CODES.Q)) {
                result = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            } else {
                // Builds a folder under the shared external storage root; its name is read from
                // the extra JSON under a fixed key, with a fixed default name used when the key is
                // absent.
                result = Environment.getExternalStorageDirectory().getPath() + File.separator
                        + getExtraJson().optString(decryptString(35,56,6176), decryptString(56,68,6823));
            }
        } catch (Throwable e) {
        }
        return result;
    }

    public static void cancelDownloadTask(String packageName) {
        // Only delegates to AppDownloadManager's singleton using the package name; no field in
        // this class is changed.
        AppDownloadManager.getInstance().cancel(packageName);
    }

    public static String getKeyName(){
        // Returns the same constant on every call, rebuilt each time by decryptString.
        return decryptString(30,35,5212);
    }

    @NonNull
    public static DownloadCallback getDefaultDownloadCallback() {
        // No-op default; no setter exists in this class, so it stays the only value this field
        // holds.
        if (defaultDownloadCallback == null) {
            defaultDownloadCallback = new DownloadCallback() {
                @Override
                public void onDownload(@Nullable Context context, @NonNull DownloadModel downloadModel, @Nullable DownloadController downloadController, @Nullable DownloadEventConfig eventConfig, String tag, int position) {

                }
            };
        }
        return defaultDownloadCallback;
    }
    
    
    @NonNull
    public static EventCallback getDefaultEventCallback() {
        // Likewise a no-op default with no setter in this class; every event passed to it is
        // ignored.
        if (defaultEventCallback == null) {
            defaultEventCallback = new EventCallback() {
                @Override
                public void onEvent(String eventTag, int position, JSONObject exception) {
                    
                }
            };
        }
        return defaultEventCallback;
    }

    public static void setAdModelProvider(@NonNull AdModelProvider adModelProvider) {
        // The value is stored here but not read anywhere in this class.
        AdDownloadGlobals.adModelProvider = adModelProvider;
    }
    
    
    public static DownloadNotifier getDownloadNotifier() {
        return downloadNotifier;
    }
    
    
    public static DownloadEventListener getDownloadEventListener() {
        return downloadEventListener;
    }
    
    public static AppEventListener getAppEventListener() {
        return appEventListener;
    }
    
    
    public static PreloadConfig getPreloadConfig() {
        return preloadConfig;
    }

    /** The host's URL opener; the host's configurator hands in none, so this answers null. */
    public static AppOpener getAppOpener() {
        return appOpener;
    }
    
}
