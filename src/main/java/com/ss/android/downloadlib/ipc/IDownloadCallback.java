/*
 * Binder interface through which another process hands a `TaskInfo` result back to this one.
 * `Stub` unpacks transaction 1 into a `TaskInfo`, or null, and calls `onTaskResult`. `Proxy` packs
 * the same call on the sending side. Both use the static `descriptor`, which stays empty until the
 * first `Proxy` constructor decrypts it from the global extra JSON. Until then, `asInterface` and
 * `onTransact` check against the empty value.
 */
package com.ss.android.downloadlib.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.socialbase.appdownloader.util.StringCipher;

import org.json.JSONObject;

public interface IDownloadCallback extends IInterface {
    void onTaskResult(TaskInfo taskInfo) throws RemoteException;

    /**
     * Extend this in the process that receives results; `onTransact` dispatches incoming calls to
     * `onTaskResult`.
     */
    abstract class Stub extends Binder implements IDownloadCallback {

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a remote caller query the descriptor, answered with whatever `descriptor`
                // currently holds.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case 1: {
                    // Throws `SecurityException` if the caller's interface token differs from
                    // `descriptor`.
                    data.enforceInterface(descriptor);
                    TaskInfo _arg0;
                    // A leading 0 marks a null task and 1 a parceled one, matching what
                    // `Proxy.onTaskResult` writes.
                    if (0 != data.readInt()) {
                        _arg0 = TaskInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTaskResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to `Binder`'s default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static IDownloadCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Same-process binders give back the local object itself, so calls skip parceling.
            IInterface iin = obj.queryLocalInterface(descriptor);
            if (((iin != null) && (iin instanceof IDownloadCallback))) {
                return ((IDownloadCallback) iin);
            }
            return new IDownloadCallback.Stub.Proxy(obj);
        }

        private static class Proxy implements IDownloadCallback {

            /**
             * The constructor reads two one-character slices of this table as JSON keys.
             */
            private static short[] encodedChars = {5902,1636};

            Proxy(IBinder remote) {
                // The interface descriptor comes encrypted in the global config.
                if (TextUtils.isEmpty(descriptor)) {
                    JSONObject json = AdDownloadGlobals.getExtraJson();
                    // The decrypted `signature` value is the key used to decrypt the descriptor.
                    String signature = json.optString(decode(0,1,6013));
                    descriptor = StringCipher.decrypt(json.optString(decode(1,2,1552)), signature);
                }
                this.remote = remote;
            }

            private IBinder remote;

            @Override
            public void onTaskResult(TaskInfo taskInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first, since the receiving `enforceInterface` checks it
                    // before reading anything else.
                    _data.writeInterfaceToken(descriptor);
                    if ((taskInfo != null)) {
                        _data.writeInt(1);
                        taskInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous, and `readException` rethrows any
                    // exception the receiver wrote into the reply.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            // XORs a slice of the encoded table with the given key.
            private static String decode(int from, int to, int key) {
                char[] chars = new char[to - from];
                for(int i = 0; i < to - from; i++) {
                    chars[i] = (char) (encodedChars[from + i] ^ key);
                }
                return new String(chars);
            }
        }

        /**
         * Shared by `Stub` and `Proxy`; once it is set, later `Proxy` constructors leave it alone.
         */
        private static String descriptor = "";
    }
}
