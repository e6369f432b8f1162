package com.ss.android.downloadlib;

import com.ss.android.downloadad.api.AdService;

/**
 * The ad service the facade hands out (DownloadExecutorFactory.getAdService), one per process.
 */
public class AdServiceFactory implements AdService {
    /**
     * Built when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final AdServiceFactory INSTANCE = new AdServiceFactory();

    public static AdService getInstance() {
        return INSTANCE;
    }
}
