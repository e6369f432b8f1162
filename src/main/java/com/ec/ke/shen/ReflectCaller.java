package com.ec.ke.shen;

import android.util.Log;

import com.ec.union.ecu.spg.tool.LogTool;

/**
 * Event dispatcher for game-view clicks. The analytics SDK that it hands on to is not part of this
 * app, so the event goes to the log.
 */
public class ReflectCaller {
    /**
     * Only logs; callers get nothing back and no other effect.
     */
    public static void dispatchCode(int code) {
        Log.i(LogTool.logTag, "dispatchCode " + code);
    }
}
