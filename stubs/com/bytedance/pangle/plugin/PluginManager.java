/*
 * Stand-in for the plug-in framework's plug-in registry (the framework core is outside this
 * project): one record per plug-in package name.
 */
package com.bytedance.pangle.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized Plugin getPlugin(String pkg) {
        Plugin plugin = plugins.get(pkg);
        if (plugin == null) {
            plugin = new Plugin();
            plugins.put(pkg, plugin);
        }
        return plugin;
    }
}
