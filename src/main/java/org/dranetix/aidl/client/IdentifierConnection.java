package org.dranetix.aidl.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.dranetix.aidl.IIdentifierService;

/**
 * The connection IdentifierHelper binds with: it hands the service to the helper and wakes the
 * thread waiting in getOaid.
 */
public class IdentifierConnection implements ServiceConnection {
    private final IdentifierHelper helper;

    public IdentifierConnection(IdentifierHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Set before notify, so the woken thread finds the service.
        helper.service = IIdentifierService.Stub.asInterface(binder);
        // notify wakes a single waiter, which must wait on this same lock.
        synchronized (helper.lock) {
            helper.lock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so that the next getOaid call binds again.
        helper.service = null;
    }
}
