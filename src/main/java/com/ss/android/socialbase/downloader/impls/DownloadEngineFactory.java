package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessor;

/**
 * The two download processors, made on first use: this process's own (DownloadManagerProxy) and
 * the independent process's, which the registry's Entry makes (null while no Entry is set).
 */
public class DownloadEngineFactory {
    private static volatile DownloadProcessor localProcessor;
    /**
     * Both fields are volatile for the double-checked creation below, so a thread that sees a
     * non-null processor sees it fully built.
     */
    private static volatile DownloadProcessor independentProcessor;

    public static DownloadProcessor getProcessor(boolean independent) {
        if (independent) {
            if (independentProcessor == null) {
                synchronized (DownloadEngineFactory.class) {
                    DownloadConfig.Entry entry = DownloadConfig.getEntry();
                    // A null result is not cached. While no Entry is set, every call tries again
                    // and returns null, so callers must handle null.
                    if (independentProcessor == null && entry != null) {
                        independentProcessor = entry.createProcessor();
                    }
                }
            }
            return independentProcessor;
        }
        if (localProcessor == null) {
            synchronized (DownloadEngineFactory.class) {
                if (localProcessor == null) {
                    // The local processor needs nothing from the registry, so this branch never
                    // returns null.
                    localProcessor = new DownloadManagerProxy();
                }
            }
        }
        return localProcessor;
    }
}
