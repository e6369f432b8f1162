package com.ec.ke.shen;

import android.content.Context;
import android.util.Log;

import com.ec.union.ecu.spg.tool.LogTool;

import org.json.JSONObject;

/**
 * Event dispatcher for purchase and point events. The analytics SDK that it hands on to is not
 * part of this app, so each event goes to the log.
 */
public class ReflectLauncher {
    /**
     * All arguments but the context go into one log line in the order given.
     */
    public static void dispatchFullEvent(Context context, String eventId, String cd, String ri, String sc, int lv,
                                         String gn, String extStr, boolean isTest, int extInt) {
        Log.i(LogTool.logTag, "dispatchFullEvent " + eventId + " " + cd + " " + ri + " " + sc + " " + lv + " " + gn
                + " " + extStr + " " + isTest + " " + extInt);
    }

    /**
     * A null data object logs as "null".
     */
    public static void dispatchWithJson(Context context, String eventId, JSONObject data) {
        Log.i(LogTool.logTag, "dispatchWithJson " + eventId + " " + data);
    }
}
