/*
 * Binder interface by which this process submits a `TaskInfo` together with an `IDownloadCallback`
 * to the download service. `Proxy.submit` writes the interface token, a null flag, the task fields
 * and the callback binder, in that order. `Stub.onTransact` reads them back in the same order and
 * calls `submit`. As in the callback interface, `descriptor` is empty until the first `Proxy`
 * constructor decrypts it from global config, and the stub's checks use its current value.
 */
package com.ss.android.downloadlib.ipc;

import android.annotation.SuppressLint;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.socialbase.appdownloader.util.StringCipher;

import org.json.JSONObject;

public interface IDownloadService extends IInterface {

    void submit(TaskInfo taskInfo, IDownloadCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {

        @Override
        @SuppressLint("WrongConstant")
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // Code 1 is the only method, matching `remote.transact(1, ...)` in the proxy.
                case 1: {
                    data.enforceInterface(descriptor);
                    TaskInfo _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = TaskInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IDownloadCallback _arg1;
                    // A null binder yields a null callback, because `asInterface` returns null for
                    // it.
                    _arg1 = IDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    this.submit(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the local service object when it lives in this process, avoiding parceling.
            IInterface iin = obj.queryLocalInterface(descriptor);
            if (((iin != null) && (iin instanceof IDownloadService))) {
                return ((IDownloadService) iin);
            }
            return new IDownloadService.Stub.Proxy(obj);
        }


        private static class Proxy implements IDownloadService {

            private IBinder remote;

            /**
             * The constructor decodes two one-character slices of this table as JSON keys.
             */
            private static short[] encodedChars = {3789,2852};

            Proxy(IBinder remote) {
                // The interface descriptor comes encrypted in the global config.
                if (TextUtils.isEmpty(descriptor)) {
                    JSONObject json = AdDownloadGlobals.getExtraJson();
                    String signature = json.optString(decode(0,1,3774));
                    descriptor = StringCipher.decrypt(json.optString(decode(1,2,2902)), signature);
                }
                this.remote = remote;
            }

            @Override
            public void submit(TaskInfo taskInfo, IDownloadCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The write order must match the reads in `onTransact` exactly: token, flag,
                    // task, then callback binder.
                    _data.writeInterfaceToken(descriptor);
                    if ((taskInfo != null)) {
                        _data.writeInt(1);
                        taskInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the callback as a binder so the service can call `onTaskResult` back
                    // across processes.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows in the caller any exception the service reported, after the
                    // blocking `transact`.
                    _reply.readException();
                } finally {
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
                // Builds `to - from` characters, each a table entry XORed with `key`.
                char[] chars = new char[to - from];
                for(int i = 0; i < to - from; i++) {
                    chars[i] = (char) (encodedChars[from + i] ^ key);
                }
                return new String(chars);
            }
        }


        private static String descriptor = "";
    }
}
