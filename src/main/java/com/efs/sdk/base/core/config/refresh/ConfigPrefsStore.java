/*
 * Persists a ConfigParams snapshot in a SharedPreferences file named after the app id, and
 * restarts the refresh manager whenever that file changes while the file lock reports not locked.
 * The prefs object is created lazily under GlobalLock by ensurePrefs; callers go through
 * ensurePrefsSafe and must check prefs for null afterwards. Two static helpers handle cache files:
 * one deletes an old-format file, the other deletes the current one and reports whether it
 * existed.
 */
package com.efs.sdk.base.core.config.refresh;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.lock.FileLocker;
import com.efs.sdk.base.core.lock.GlobalLock;
import com.efs.sdk.base.core.util.FileHelper;
import com.efs.sdk.base.core.util.FileUtils;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.crypto.HashEncoder;
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils;

import java.io.File;
import java.util.Map;

/**
 * Configuration data accessor
 */
public final class ConfigPrefsStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    static void deleteCacheFile() {
        File oldFile = FileUtils.getOldCacheFile(ControllerCenter.getGlobalEnvStruct()
                .mAppContext, ControllerCenter.getGlobalEnvStruct().getAppid());
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    /**
     * Returns true only when the cache file existed; the file is deleted on the way, so a second
     * call returns false.
     */
    static boolean hasCacheFile() {
        boolean ret = false;
        File file = FileUtils.getCacheFile(ControllerCenter.getGlobalEnvStruct().
                mAppContext, ControllerCenter.getGlobalEnvStruct().getAppid());
        if (file.exists()) {
            FileHelper.deleteFile(file);
            ret = true;
        }
        return ret;
    }

    /**
     * Use this object as data store.
     */
    volatile SharedPreferences prefs;

    /**
     * Save config to storage.
     *
     * @param params Config data
     */
    boolean save(@NonNull ConfigParams params) {
        ensurePrefsSafe();

        if (prefs == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first drops keys absent from the new params, so the file mirrors params
        // exactly, plus the priority and a save time under two fixed keys.
        editor.clear();
        editor.putInt(decode(7, 11, 4732), params.priority);
        // ConfigRefreshManager.shouldRefresh compares this save time against the configured
        // interval.
        editor.putLong(decode(11, 28, 231), System.currentTimeMillis());

        for (Map.Entry<String, String> entry : params.rawParams.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes to disk asynchronously, so returning true means the write was queued.
        editor.apply();

        return true;
    }

    private void ensurePrefs() {
        if (prefs != null) {
            return;
        }
        // Double-checked locking: the volatile field lets later calls skip the lock once prefs is
        // set.
        synchronized (GlobalLock.class) {
            if (prefs == null) {
                String appid = ControllerCenter.getGlobalEnvStruct().getAppid();
                String name = decode(0, 7, 579) + appid.toLowerCase();
                // The file name is the Base64 text of a fixed prefix plus the lower-cased app id;
                // a null app id throws here, and ensurePrefsSafe logs it.
                name = HashEncoder.encodeBase64(name.getBytes());

                prefs = SharedPreferencesUtils.getSharedPreferences(ControllerCenter.getGlobalEnvStruct().mAppContext, name);
                // The listener is registered once, when the prefs object is first created.
                prefs.registerOnSharedPreferenceChangeListener(this);
            }
        }
    }

    void ensurePrefsSafe() {
        try {
            ensurePrefs();
        } catch (Throwable throwable) {
            Log.e(decode(28, 38, 8688), decode(38, 66, 5378), throwable);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // start queues an init message and a delayed refresh message on the manager's worker
        // thread.
        if (!FileLocker.Holder.getInstance().isLocked()) {
            ConfigRefreshManager.getInstance().start();
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Slice 0–7 is the file name prefix, 7–11 and 11–28 the priority and save-time keys, and 28–66
     * the log tag and message.
     */
    private static short[] encodedChars = new short[]{544, 556, 557, 549, 554, 548, 540, 4639, 4618, 4633,
            4622, 139, 134, 148, 147, 184, 149, 130, 129, 149, 130, 148, 143, 184,
            147, 142, 138, 130, 8597, 8598, 8579, 8670, 8595, 8607, 8606, 8598, 8601, 8599,
            5483, 5484, 5483, 5494, 5410, 5489, 5482, 5475, 5488, 5479, 5478,
            5490, 5488, 5479, 5476, 5479, 5488, 5479, 5484, 5473, 5479, 5489, 5410,
            5479, 5488, 5488, 5485, 5488};
}
