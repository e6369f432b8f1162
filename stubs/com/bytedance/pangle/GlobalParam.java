/*
 * Stand-in for the plug-in framework's global settings (the framework core is outside this
 * project). No download folder is configured, so callers use their default one.
 */
package com.bytedance.pangle;

import java.io.File;

public class GlobalParam {
    private static final GlobalParam INSTANCE = new GlobalParam();

    public static GlobalParam getInstance() {
        return INSTANCE;
    }

    public File getDownloadDir() {
        return null;
    }
}
