/*
 * Stand-in for the plug-in framework's entry class (the framework core is outside this project).
 * The host application is the one the Android runtime holds; a plug-in counts as loaded once the
 * framework has given it a class loader.
 */
package com.bytedance.pangle;

import android.app.ActivityThread;
import android.app.Application;

import com.bytedance.pangle.plugin.PluginManager;

public class Zeus {
    public static Application getAppApplication() {
        return ActivityThread.currentApplication();
    }

    /**
     * Loads nothing, unlike the real framework's call.
     */
    public static boolean loadPlugin(String pkg) {
        return PluginManager.getInstance().getPlugin(pkg).mClassLoader != null;
    }
}
