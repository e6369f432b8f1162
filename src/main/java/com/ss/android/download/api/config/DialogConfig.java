package com.ss.android.download.api.config;

import org.json.JSONObject;

import java.io.File;

/**
 * Told when a finished download's target file is renamed before install.
 */
public interface DialogConfig {
    /** extra is a copy of the ad's extra JSON, or null when no ad record matches. */
    void onTargetFileResolved(String packageName, String filePath, File targetFile, JSONObject extra);
}
