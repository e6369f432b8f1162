/*
 * Stand-in for the plug-in framework's service-connection callback (an IPC interface of the
 * framework core, outside this project); the framework's service proxy hands it in.
 */
package com.bytedance.pangle;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

public interface PluginCallback {
    long getId() throws RemoteException;

    void onServiceConnected(ComponentName name, IBinder service) throws RemoteException;
}
