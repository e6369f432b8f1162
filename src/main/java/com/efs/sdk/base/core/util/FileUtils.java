package com.efs.sdk.base.core.util;

import android.content.Context;

import java.io.File;

/**
 * Where the reporter keeps its files: one root in the app's files folder, a folder per app id
 * under it.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static File getRootDir(Context context) {
        // The layout is files/efs/<appid>/ holding cache, store, limit, config_refresh and config.
        return new File(context.getFilesDir(), "efs");
    }

    private static File getAppDir(Context context, String appid) {
        return new File(getRootDir(context), appid);
    }

    /**
     * The files logs are cached in until they close.
     */
    public static File getCacheDir(Context context, String appid) {
        File dir = new File(getAppDir(context, appid), "cache");
        // The folder is made on every call so callers can write at once. The mkdirs result is
        // ignored.
        dir.mkdirs();
        return dir;
    }

    /**
     * The closed logs, compressed and encrypted, that the sender uploads.
     */
    public static File getStoreDir(Context context, String appid) {
        File dir = new File(getAppDir(context, appid), "store");
        dir.mkdirs();
        return dir;
    }

    /**
     * The upload counts of earlier versions, only deleted.
     */
    public static File getLegacyFile(Context context, String appid) {
        // Only the path is built here; nothing is created.
        return new File(getAppDir(context, appid), "limit");
    }

    /**
     * A marker that asks for the stored config to be fetched again.
     */
    public static File getCacheFile(Context context, String appid) {
        // Only the path is built; the marker's presence is what counts.
        return new File(getAppDir(context, appid), "config_refresh");
    }

    /**
     * A config file of earlier versions, only deleted.
     */
    public static File getOldCacheFile(Context context, String appid) {
        return new File(getAppDir(context, appid), "config");
    }
}
