/*
 * Stand-in for a device vendor's support-service binder interface (part of the device, not
 * rebuilt). The Proxy asks the bound service with transaction 1 and reads a boolean answer.
 */
package app.device.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISupportService extends IInterface {
    boolean isSupported() throws RemoteException;

    class Stub {
        public static class Proxy implements ISupportService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportService.class.getName());
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
