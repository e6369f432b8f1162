package com.ec.ke.shen;

import android.util.Log;

import com.ec.union.ecu.spg.tool.LogTool;

/**
 * The block flag and its dialog. The SDK that would answer them is not part of this app: the flag
 * is never set, and the dialog request goes to the log.
 */
public class ReflectionHelper {
    /**
     * Always false, so any branch that waits on this flag never runs.
     */
    public static boolean invokeBooleanEntry() {
        return false;
    }

    public static void invokeVoidEntry() {
        Log.i(LogTool.logTag, "invokeVoidEntry");
    }
}
