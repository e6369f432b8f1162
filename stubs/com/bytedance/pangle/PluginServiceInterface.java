/*
 * Stand-in for the plug-in framework's service-manager IPC interface and its binder stub (the
 * framework core is outside this project).
 */
package com.bytedance.pangle;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PluginServiceInterface extends IInterface {
    ComponentName startService(Intent intent, String pluginPkg) throws RemoteException;

    boolean stopService(Intent intent, String pluginPkg) throws RemoteException;

    boolean bindService(Intent intent, PluginCallback callback, int flags, String pluginPkg) throws RemoteException;

    void unbindService(PluginCallback callback) throws RemoteException;

    abstract class PluginServiceStub extends Binder implements PluginServiceInterface {
    }
}
