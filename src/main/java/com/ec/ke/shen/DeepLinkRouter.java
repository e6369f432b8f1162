package com.ec.ke.shen;

import android.content.Context;
import android.util.Log;

import com.ec.union.ecu.spg.tool.LogTool;

/**
 * The second receiver of a named event. The SDK behind it is not part of this app, so the event
 * goes to the log.
 */
public class DeepLinkRouter {
    public static void openUri(Context context, String data) {
        // Logged at info level under LogTool's tag; nothing else is done with the data.
        Log.i(LogTool.logTag, "openUri " + data);
    }
}
