/*
 * Keeps one process-wide Downloader and pushes builder settings into DownloadConfig. initOrCover
 * builds the instance on first use, applies a builder while the config is not yet initialized, and
 * overwrites the config only when asked to. getInstance instead creates a bare instance that
 * carries only an application context.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

public class Downloader extends BaseDownloader {

    Downloader(final DownloaderBuilder downloaderBuilder) {
        DownloadConfig.applyBuilder(downloaderBuilder);
    }

    public static synchronized void init(final DownloaderBuilder downloaderBuilder) {
        initOrCover(downloaderBuilder, false);
    }

    public static synchronized void initOrCover(final DownloaderBuilder downloaderBuilder, boolean b) {
        if (downloaderBuilder == null) {
            return;
        }
        // Three cases: with no instance, one is built; with an instance but an uninitialized
        // config, the builder is applied; with an initialized config, coverBuilder replaces it
        // only when b is true, and otherwise the builder is ignored.
        if (Downloader.instance == null) {
            Downloader.instance = downloaderBuilder.build();
        }
        else if (!DownloadConfig.isInitialized()) {
            DownloadConfig.applyBuilder(downloaderBuilder);
        }
        else if (b) {
            DownloadConfig.coverBuilder(downloaderBuilder);
        }
    }

    // XORs every character with its index.
    public static String xorWithIndex(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i;
        }
        return new String(chars);
    }
    
    private static volatile Downloader instance;
    
    static {
        // Runs at class load, so the default component is in place before any init or getInstance
        // call.
        DownloadConfig.setDefaultComponent(new DefaultDownloadComponent());
        instance = null;
    }
    
    public static Downloader getInstance(final Context context) {
        // Double-checked locking on the volatile field; the context is stored only by the call
        // that creates the instance.
        if (Downloader.instance == null) {
            synchronized (Downloader.class) {
                if (Downloader.instance == null) {
                    DownloadConfig.setAppContext(context);
                    Downloader.instance = new Downloader();
                }
            }
        }
        return Downloader.instance;
    }

    private Downloader() {}
}
