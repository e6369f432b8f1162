package com.efs.sdk.base.core.cache;

import android.os.StatFs;

import com.efs.sdk.base.core.controller.ControllerCenter;

/**
 * Whether the app's files folder has room for more cached logs.
 */
public final class DiskSpaceChecker {

    private static final DiskSpaceChecker INSTANCE = new DiskSpaceChecker();
    /**
     * 10 MiB: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public volatile boolean hasSpace = true;

    private DiskSpaceChecker() {
    }

    /**
     * Measures the free space again (a statfs call) before it answers.
     */
    public static DiskSpaceChecker getInstance() {
        try {
            StatFs stat = new StatFs(ControllerCenter.getGlobalEnvStruct().mAppContext.getFilesDir().getPath());
            // Any failure leaves hasSpace at its last value, which starts as true.
            INSTANCE.hasSpace = stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (Exception ignored) {
        }
        return INSTANCE;
    }
}
