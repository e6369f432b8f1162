/*
 * Stand-in for the plug-in framework's base class of a plug-in's Service (the framework core is
 * outside this project); plug-ins extend it and the host drives its lifecycle.
 */
package com.bytedance.pangle.service;

import android.content.Intent;
import android.os.IBinder;

import com.bytedance.pangle.plugin.Plugin;

public abstract class PluginService {
    protected Plugin mPlugin;

    public void attach(Plugin plugin) {
        mPlugin = plugin;
    }

    public void onCreate() {
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
    }

    public abstract IBinder onBind(Intent intent);

    public void onUnbind(Intent intent) {
    }

    public void onDestroy() {
    }
}
