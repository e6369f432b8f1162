/*
 * Defines a binder callback that carries two maps from the remote cache service back to a
 * listener. MapCallbackStub is the receiving side: it turns transaction code 1 into a call to
 * onResult. Its asInterface returns the local object when one is registered in this process and
 * otherwise wraps the binder in MapCallbackProxy. The proxy writes the two maps into a Parcel and
 * transacts code 1. Each class decodes its interface descriptor from its own table, and the
 * proxy's token must match the stub's descriptor for enforceInterface to pass.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IMapCallback extends IInterface {
    /**
     * In DownloadServiceConnection.init, the first map is copied into the download-info array and
     * the second into the chunk array.
     */
    void onResult(Map map, Map map2) throws RemoteException;

    public static abstract class MapCallbackStub extends Binder implements IMapCallback {
        private static short[] encoded = {3845, 3849, 3851, 3912, 3861, 3861, 3912, 3847, 3848, 3842, 3860, 3849, 3855, 3842, 3912, 3861, 3849, 3845, 3855, 3847, 3850, 3844, 3847, 3861, 3843, 3912, 3842, 3849, 3857, 3848, 3850, 3849, 3847, 3842, 3843, 3860, 3912, 3842, 3844, 3912, 3887, 3893, 3863, 3850, 3877, 3847, 3845, 3854, 3843, 3882, 3849, 3847, 3842, 3877, 3849, 3851, 3862, 3850, 3843, 3858, 3843, 3877, 3847, 3850, 3850, 3844, 3847, 3845, 3853, 3879, 3855, 3842, 3850, 791, 795, 793, 858, 775, 775, 858, 789, 794, 784, 774, 795, 797, 784, 858, 775, 795, 791, 797, 789, 792, 790, 789, 775, 785, 858, 784, 795, 771, 794, 792, 795, 789, 784, 785, 774, 858, 784, 790, 858, 829, 807, 773, 792, 823, 789, 791, 796, 785, 824, 795, 789, 784, 823, 795, 793, 772, 792, 785, 768, 785, 823, 789, 792, 792, 790, 789, 791, 799, 821, 797, 784, 792, -15410, -15422, -15424, -15485, -15394, -15394, -15485, -15412, -15421, -15415, -15393, -15422, -15420, -15415, -15485, -15394, -15422, -15410, -15420, -15412, -15423, -15409, -15412, -15394, -15416, -15485, -15415, -15422, -15398, -15421, -15423, -15422, -15412, -15415, -15416, -15393, -15485, -15415, -15409, -15485, -15388, -15362, -15396, -15423, -15378, -15412, -15410, -15419, -15416, -15391, -15422, -15412, -15415, -15378, -15422, -15424, -15395, -15423, -15416, -15399, -15416, -15378, -15412, -15423, -15423, -15409, -15412, -15410, -15418, -15380, -15420, -15415, -15423};

        public MapCallbackStub() {
            // Registers this object under its descriptor so that queryLocalInterface in the same
            // process returns it directly, without a proxy.
            attachInterface(this, decode(0, 73, 3942));
        }

        public static IMapCallback asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(decode(73, 146, 884));
            // Anything that is not a local IMapCallback, including a binder from another process,
            // gets a proxy that marshals calls.
            if (iin == null || !(iin instanceof IMapCallback)) {
                return new MapCallbackProxy(obj);
            }
            return (IMapCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Decoded again on every transaction; it is used both for the token check and for the
            // descriptor reply.
            String desc = decode(146, 219, -15443);
            switch (code) {
                case 1:
                    // Throws if the caller wrote a different interface token, so onResult never
                    // runs for a foreign transaction.
                    data.enforceInterface(desc);
                    // Uses this class's loader so that map values of app-defined Parcelable types
                    // can be read back.
                    ClassLoader loader = getClass().getClassLoader();
                    // Reads the maps in the same order the proxy wrote them: first map first.
                    onResult(data.readHashMap(loader), data.readHashMap(loader));
                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                // This is IBinder.INTERFACE_TRANSACTION; the reply carries the descriptor.
                case 1598968902:
                    reply.writeString(desc);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // XOR-decodes the characters [start, end) of the encoded table with the given key.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }

        private static class MapCallbackProxy implements IMapCallback {
            /**
             * Fallback used only when transact returns false. Nothing in this class assigns it.
             */
            public static IMapCallback defaultImpl;
            private static short[] encoded = {8624, 8636, 8638, 8701, 8608, 8608, 8701, 8626, 8637, 8631, 8609, 8636, 8634, 8631, 8701, 8608, 8636, 8624, 8634, 8626, 8639, 8625, 8626, 8608, 8630, 8701, 8631, 8636, 8612, 8637, 8639, 8636, 8626, 8631, 8630, 8609, 8701, 8631, 8625, 8701, 8602, 8576, 8610, 8639, 8592, 8626, 8624, 8635, 8630, 8607, 8636, 8626, 8631, 8592, 8636, 8638, 8611, 8639, 8630, 8615, 8630, 8592, 8626, 8639, 8639, 8625, 8626, 8624, 8632, 8594, 8634, 8631, 8639};
            private IBinder remote;

            MapCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(Map mapStorage, Map pushMapStorage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must equal the stub's descriptor, or the receiver's enforceInterface rejects
                    // the call.
                    _data.writeInterfaceToken(decode(0, 73, 8659));
                    _data.writeMap(mapStorage);
                    _data.writeMap(pushMapStorage);
                    // transact returning false means the remote did not handle code 1. Only then,
                    // and only if a default implementation exists, is the call made on that
                    // default locally. Otherwise readException rethrows any exception the receiver
                    // wrote.
                    if (this.remote.transact(1, _data, _reply, 0) || MapCallbackStub.getDefault() == null) {
                        _reply.readException();
                        return;
                    }
                    MapCallbackStub.getDefault().onResult(mapStorage, pushMapStorage);
                } finally {
                    // Recycled in finally, so both parcels return to the pool even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // XOR-decodes the characters [start, end) of the encoded table with the given key.
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        }

        public static IMapCallback getDefault() {
            return MapCallbackProxy.defaultImpl;
        }
    }
}
