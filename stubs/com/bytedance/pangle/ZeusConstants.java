/*
 * Stand-in for the plug-in framework's constants (the framework core is outside this project):
 * the base name and the suffixes of its folders under the app's files dir.
 */
package com.bytedance.pangle;

public class ZeusConstants {
    public static final String BASE_LIB_NAME = "pangle";
    public static final String DOWNLOAD_DIR_SUFFIX = "_download";
    public static final String LIB_DIR_SUFFIX = "_libs";
    public static final String PLUGINS_DIR_SUFFIX = "_plugins";
}
