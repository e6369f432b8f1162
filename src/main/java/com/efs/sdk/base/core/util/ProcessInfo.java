package com.efs.sdk.base.core.util;

import android.app.Application;

/**
 * The current process.
 */
public final class ProcessInfo {

    private ProcessInfo() {
    }

    public static String getProcessName() {
        // This call is available only from API level 28 on.
        return Application.getProcessName();
    }
}
