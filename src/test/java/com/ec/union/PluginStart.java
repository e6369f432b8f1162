package com.ec.union;

import android.app.Application;

import com.ec.ke.shen.AdConfigManager;
import com.ec.ke.shen.EncodedPayload;
import com.ec.union.ad.sdk.platform.BaseEntry;
import com.ec.union.ad.sdk.platform.InitListener;

import org.json.JSONObject;

/**
 * A plug-in's start as ECAdEntryMgr runs it, on this test's application. The app's start attaches
 * each Entry once per process, so only the first test of a run would otherwise have live plug-ins.
 */
public final class PluginStart {
    /** The init params that the shipped settings give the Entry class. */
    public static JSONObject shippedParams(Class<?> entryClass) throws Exception {
        // An Entry is matched by its class name in part1. Its data is decoded and parsed as the
        // JSON params.
        for (EncodedPayload payload : AdConfigManager.getInstance().getSettings().getPayloads()) {
            if (entryClass.getName().equals(payload.getPart1())) {
                return new JSONObject(payload.decodeData());
            }
        }
        // A class missing from the settings fails the test rather than starting with no params.
        throw new AssertionError(entryClass.getName() + " is not in the shipped settings");
    }

    public static <T extends BaseEntry> T start(T entry, Application app, JSONObject params, InitListener listener) {
        // The Entry is attached before onApplicationCreate, in the same order the app's start
        // uses.
        entry.attachBaseContext(app, params, listener);
        entry.onApplicationCreate();
        return entry;
    }
}
