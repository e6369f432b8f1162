package com.ec.ke.shen;

import android.content.Context;
import android.util.Log;

import com.ec.union.ecu.spg.tool.LogTool;

import java.util.Map;

/**
 * Event dispatcher for named events and level start/finish/fail. The analytics SDK that it hands
 * on to is not part of this app, so each event goes to the log.
 */
public class ReflectInvoker {
    /**
     * Every method here only logs its name and arguments under LogTool.logTag. The Context
     * arguments are not used.
     */
    public static void dispatchContextText(Context context, String eventId) {
        Log.i(LogTool.logTag, "dispatchContextText " + eventId);
    }

    public static void dispatchTextCall(String level) {
        Log.i(LogTool.logTag, "dispatchTextCall " + level);
    }

    public static void dispatchTextAlt(String level) {
        Log.i(LogTool.logTag, "dispatchTextAlt " + level);
    }

    public static void dispatchTextSimple(String level) {
        Log.i(LogTool.logTag, "dispatchTextSimple " + level);
    }

    /**
     * The map is read only through toString, so a null map logs as "null".
     */
    public static void dispatchContextTextMap(Context context, String eventId, Map data) {
        Log.i(LogTool.logTag, "dispatchContextTextMap " + eventId + " " + data);
    }

    /**
     * The int value is logged after the map.
     */
    public static void dispatchContextTextMapInt(Context context, String eventId, Map data, int value) {
        Log.i(LogTool.logTag, "dispatchContextTextMapInt " + eventId + " " + data + " " + value);
    }
}
